// Stand-in for io.realm.Case of the Realm library (not served for the JVM): string matching mode.
package io.realm;

/**
 * Whether string conditions of a query tell upper and lower case apart.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
