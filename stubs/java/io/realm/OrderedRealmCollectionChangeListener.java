// Stand-in for io.realm.OrderedRealmCollectionChangeListener of the Realm library (not served for
// the JVM).
package io.realm;

/**
 * Told, on the main thread, after a committed transaction changed a collection's content.
 */
public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
