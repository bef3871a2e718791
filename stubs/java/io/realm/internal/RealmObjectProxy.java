// Stand-in for io.realm.internal.RealmObjectProxy of the Realm library (not served for the JVM).
// The in-memory store keeps the app's own objects, so no proxy class implements it here.
package io.realm.internal;

/**
 * Marks a managed proxy of a model class; the models inject the Realm context when they are one.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
