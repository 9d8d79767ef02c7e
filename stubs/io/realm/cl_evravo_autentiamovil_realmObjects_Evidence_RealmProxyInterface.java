// Stand-in for the interface Realm's annotation processor writes for Evidence_ (see Realm: Realm
// cannot load on the JVM).
package io.realm;

public interface cl_evravo_autentiamovil_realmObjects_Evidence_RealmProxyInterface {
    int realmGet$idVerification();
    void realmSet$idVerification(int value);
    String realmGet$jsonData();
    void realmSet$jsonData(String value);
    String realmGet$audit();
    void realmSet$audit(String value);
    String realmGet$type();
    void realmSet$type(String value);
    byte[] realmGet$fingerprint();
    void realmSet$fingerprint(byte[] value);
    byte[] realmGet$fingerprintBmp();
    void realmSet$fingerprintBmp(byte[] value);
    byte[] realmGet$attachments();
    void realmSet$attachments(byte[] value);
    String realmGet$createDate();
    void realmSet$createDate(String value);
    String realmGet$firma();
    void realmSet$firma(String value);
    String realmGet$retrato();
    void realmSet$retrato(String value);
}
