// Stand-in for io.realm.OrderedCollectionChangeSet of the Realm library (not served for the JVM).
package io.realm;

/**
 * Handed to change listeners with each change notice. The app reads none of its details, so this
 * stand-in carries none: a notice only says that the collection changed.
 */
public interface OrderedCollectionChangeSet {
}
