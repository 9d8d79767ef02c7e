// Stand-in for Realm's model base class (see Realm: Realm cannot load on the JVM).
package io.realm;

public abstract class RealmObject {
}
