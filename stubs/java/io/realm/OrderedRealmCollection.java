// Stand-in for io.realm.OrderedRealmCollection of the Realm library (not served for the JVM).
package io.realm;

import java.util.List;

/**
 * An ordered, live collection of stored objects (RealmResults is the one implementation here).
 */
public interface OrderedRealmCollection<E> extends List<E> {
}
