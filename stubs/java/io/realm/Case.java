// Stand-in for io.realm.Case of the Realm library (not served for the JVM): string matching mode.
package io.realm;

/**
 * How string conditions of a query treat upper and lower case; the app only asks for INSENSITIVE.
 */
public enum Case {
    /**
     * Realm also has SENSITIVE, which this stub leaves out.
     */
    INSENSITIVE
}
