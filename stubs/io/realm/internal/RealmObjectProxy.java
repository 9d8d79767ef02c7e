// Stand-in for Realm's generated-proxy interface (see io.realm.Realm: Realm cannot load on the
// JVM). The stand-in makes no proxies, so nothing implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
