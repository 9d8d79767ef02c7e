// Stand-in for the interface Realm's annotation processor writes for Auditoria_ (see Realm: Realm
// cannot load on the JVM).
package io.realm;

public interface cl_evravo_autentiamovil_realmObjects_Auditoria_RealmProxyInterface {
    int realmGet$idAuditoria();
    void realmSet$idAuditoria(int value);
    String realmGet$numeroAuditoria();
    void realmSet$numeroAuditoria(String value);
    boolean realmGet$isUsed();
    void realmSet$isUsed(boolean value);
}
