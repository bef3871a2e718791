// Stand-in for io.realm.RealmObject of the Realm library (not served for the JVM): base class of the
// stored models; the in-memory store of Realm keeps the objects themselves.
package io.realm;

/**
 * Base class of the models kept in the in-memory store.
 */
public abstract class RealmObject {

    /**
     * Removes this object from the store. It must be stored (else IllegalArgumentException) and a
     * write transaction must be open (else IllegalStateException).
     */
    public final void deleteFromRealm() {
        Realm.deleteObject(this);
    }
}
