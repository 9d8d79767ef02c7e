/*
 * Stores audit numbers in the default Realm, each with an integer primary key and a used flag, and
 * offers static helpers to add, count, list, read and delete them. Writes and deletes run in
 * background AsyncTasks inside a transaction and return before the change is made, so a count or
 * read issued right after may not see it yet. Reads run on the calling thread, and each opens its
 * own default Realm instance. The realmGet$ and realmSet$ methods back the public getters and
 * setters and implement the proxy interface Realm needs for this class.
 */
package cl.evravo.autentiamovil.realmObjects;

import android.os.AsyncTask;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.cl_evravo_autentiamovil_realmObjects_Auditoria_RealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

/**
 * Clase Realm para controlar las Auditorias
 */
public class Auditoria_ extends RealmObject
        implements cl_evravo_autentiamovil_realmObjects_Auditoria_RealmProxyInterface {

    @PrimaryKey
    public int idAuditoria;
    public String numeroAuditoria;
    public boolean isUsed;

    public Auditoria_(){
        // When Realm creates this class as its managed proxy, the object context is injected
        // before use.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The next key is the highest stored idAuditoria plus one, or 0 when the table is empty;
     * stored ids 0, 1 and 4 give 5.
     */
    private static int calculateIndex(){
        int index = 0;
        Realm realm = Realm.getDefaultInstance();
        Number currentId = realm.where(Auditoria_.class).max("idAuditoria");
        if (currentId != null) {
            index = currentId.intValue() + 1;
        }
        realm.close();
        return index;
    }

    public static void addAuditoria(final Auditoria_ auditoria_) {
        AsyncTask.execute(() -> {
            try {
                Realm database = Realm.getDefaultInstance();
                database.executeTransaction(realm -> {
                    // Only the audit number is copied from the argument; the key comes from
                    // calculateIndex, and the new entry always starts unused.
                    Auditoria_ auxAudit = realm.createObject(Auditoria_.class, calculateIndex());
                    auxAudit.setNumeroAuditoria(auditoria_.getNumeroAuditoria());
                    auxAudit.setUsed(false);
                });
                database.close();
            } catch (IllegalStateException e) {
                Log.e("Realm", "error addAuditoria database: +" + e.getMessage());
            }
        });
    }

    public static List<Auditoria_> getAudits() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Auditoria_> result = realm
                .where(Auditoria_.class)
                .sort("idAuditoria", Sort.ASCENDING)
                .findAll();

        // The sublist spans as many rows as getAuditCount reports, counted through a separate
        // Realm instance; the instance opened here is left open for the returned results.
        return result.subList(0, getAuditCount());
    }

    public static int getAuditCount() {
        // Returned as 0 when opening or querying the Realm throws IllegalStateException.
        int auditCount = 0;
        try {
            Realm realm = Realm.getDefaultInstance();

            RealmResults<Auditoria_> result = realm
                    .where(Auditoria_.class)
                    .findAll();

            auditCount = result.size();
            realm.close();
        }catch (IllegalStateException e){
            Log.e("Realm","error accessing getAuditCount in database: +"+e.getMessage());
        }
        return auditCount;
    }

    public static String getAudit() {
        Realm realm = Realm.getDefaultInstance();
        // findFirst applies no sort, so which audit number comes back depends on Realm's stored
        // order; the result is null when none is stored.
        Auditoria_ result = realm
                .where(Auditoria_.class)
                .findFirst();

        String auditNumber = result != null ? result.getNumeroAuditoria() : null;
        realm.close();
        return auditNumber;
    }

    public static void deleteAudit(final String auditNumber){
        AsyncTask.execute(() -> {
            Realm database = Realm.getDefaultInstance();
            database.executeTransaction(realm -> {
                // Every entry with this number is removed, so duplicates go together; no match
                // deletes nothing.
                RealmResults<Auditoria_> auxList = realm.where(Auditoria_.class)
                        .equalTo("numeroAuditoria", auditNumber)
                        .findAll();
                auxList.deleteAllFromRealm();
            });
            database.close();
        });

    }

    public static void deleteAllAudit(){
        AsyncTask.execute(() -> {
            Realm database = Realm.getDefaultInstance();
            database.executeTransaction(realm -> {
                RealmResults<Auditoria_> auxList = realm
                        .where(Auditoria_.class)
                        .findAll();
                auxList.deleteAllFromRealm();
            });
            database.close();
        });

    }

    public boolean isUsed() {
        return realmGet$isUsed();
    }

    public void setUsed(boolean used) {
        realmSet$isUsed(used);
    }

    public int getIdAuditoria() {
        return realmGet$idAuditoria();
    }

    public void setIdAuditoria(int idAuditoria) {
        realmSet$idAuditoria(idAuditoria);
    }

    public String getNumeroAuditoria() {
        return realmGet$numeroAuditoria();
    }

    public void setNumeroAuditoria(String numeroAuditoria) {
        realmSet$numeroAuditoria(numeroAuditoria);
    }

    /*------------------ RealmProxyInterface: ------------------ */

    @Override
    public int realmGet$idAuditoria() {
        return idAuditoria;
    }

    @Override
    public boolean realmGet$isUsed() {
        return isUsed;
    }

    @Override
    public String realmGet$numeroAuditoria() {
        return numeroAuditoria;
    }

    @Override
    public void realmSet$idAuditoria(int idAuditoria) {
        this.idAuditoria = idAuditoria;

    }

    @Override
    public void realmSet$isUsed(boolean isUsed) {
        this.isUsed = isUsed;

    }

    @Override
    public void realmSet$numeroAuditoria(String numeroAuditoria) {
        this.numeroAuditoria = numeroAuditoria;

    }
}
