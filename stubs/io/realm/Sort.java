// Stand-in for Realm's sort order (see Realm: Realm cannot load on the JVM).
package io.realm;

public enum Sort {
    ASCENDING
}
