// Stand-in for io.realm.Sort of the Realm library (not served for the JVM): sort order of a query.
package io.realm;

/**
 * Sort order for RealmQuery.sort.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
