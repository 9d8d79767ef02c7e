/*
 * Keeps verification evidence in the default Realm: a JSON payload, the audit number it belongs
 * to, a type, fingerprint and bitmap bytes, attachments, a creation date, and optional firma and
 * retrato strings. Static helpers add a copy of a given object, count and list all rows, and
 * delete either everything or the rows for one audit number. Additions and deletions run in an
 * AsyncTask transaction, so a query made just after the call returns may not see them yet. Reads
 * open a default Realm on the calling thread. The realmGet$ and realmSet$ methods hold the field
 * access behind the public getters and setters.
 */
package cl.evravo.autentiamovil.realmObjects;

import android.os.AsyncTask;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.cl_evravo_autentiamovil_realmObjects_Evidence_RealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;
import java.util.Random;

/**
 * Clase Realm para controlar las Evidencias
 */
public class Evidence_ extends RealmObject
        implements cl_evravo_autentiamovil_realmObjects_Evidence_RealmProxyInterface {

    /**
     * Key assigned by calculateIndex when a copy is stored.
     */
    @PrimaryKey
    public int idVerification;
    /**
     * JSON text that PullFromRealm parses to build the export file for this evidence.
     */
    public String jsonData;
    /**
     * Audit number that deleteEvidence uses to select rows.
     */
    public String audit;
    public String type;
    /**
     * Raw sample bytes; PullFromRealm Base64-encodes this and fingerprintBmp for export.
     */
    public byte[] fingerprint;
    public byte[] fingerprintBmp;
    public byte[] attachments;
    public String createDate;
    public String firma;
    public String retrato;

    public Evidence_() {
        // Realm's managed proxy subclass gets its object context injected at construction.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * With rows present, the key is the current maximum plus one, so 41 gives 42; int arithmetic
     * wraps, so a maximum of Integer.MAX_VALUE yields Integer.MIN_VALUE.
     */
    private static int calculateIndex(){
        int index = 0;
        try (Realm database = Realm.getDefaultInstance()) {
            Number currentId = database.where(Evidence_.class).max("idVerification");
            if (currentId == null) {
                // An empty table starts from a random int, which may be negative or any other
                // value in the int range.
                Random random = new Random();
                index = random.nextInt();
            } else {
                index = currentId.intValue() + 1;
            }
        }
        return index;
    }

    /**
     * Copies each field of the argument into a new row with a fresh key in the background; the
     * argument itself is never added to the Realm.
     */
    public static void addAuditoria(final Evidence_ evidence){
        AsyncTask.execute(() -> {
            Realm database = Realm.getDefaultInstance();
            database.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                        Evidence_ auxEvi = realm.createObject(Evidence_.class,calculateIndex());
                        auxEvi.setJsonData(evidence.getJsonData());
                        auxEvi.setAudit(evidence.getAudit());
                        auxEvi.setType(evidence.getType());
                        auxEvi.setFingerprint(evidence.getFingerprint());
                        auxEvi.setFingerprintBmp(evidence.getFingerprintBmp());
                        auxEvi.setAttachments(evidence.getAttachments());
                        auxEvi.setCreateDate(evidence.getCreateDate());
                        // Firma and retrato are set only when present, so a null leaves the new
                        // row's field at its default.
                        if(evidence.getFirma()!=null){
                            auxEvi.setFirma(evidence.getFirma());
                        }
                        if(evidence.getRetrato()!=null){
                            auxEvi.setRetrato(evidence.getRetrato());
                        }
                }
            });
            database.close();
        });
    }

    public static int getEvicenceCount(){
        // try-with-resources closes the instance once the size has been read.
        try (Realm database = Realm.getDefaultInstance()) {
            RealmResults<Evidence_> result = database
                    .where(Evidence_.class)
                    .findAll();
            return result.size();
        }
    }

    public static List<Evidence_> getAllEvicences() {
        Realm database = Realm.getDefaultInstance();
        RealmResults<Evidence_> result = database
                .where(Evidence_.class)
                .findAll();
        // The upper bound comes from getEvicenceCount, which counts through its own Realm
        // instance; the instance opened here stays open for the returned list.
        return result.subList(0, getEvicenceCount());
    }

    /**
     * Empties the table in a background transaction; the call returns before the rows are gone.
     */
    public static void deleteAllEvidences(){
        AsyncTask.execute(() -> {
            Realm database = Realm.getDefaultInstance();
            database.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<Evidence_> auxList = realm
                            .where(Evidence_.class)
                            .findAll();
                    auxList.deleteAllFromRealm();
                }
            });
            database.close();
        });

    }

    /**
     * Removes all evidence whose audit field equals the given number, in a background transaction;
     * no match deletes nothing.
     */
    public static void deleteEvidence(final String auditNumber){
        AsyncTask.execute(() -> {
            Realm database = Realm.getDefaultInstance();
            database.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<Evidence_> auxList = realm
                            .where(Evidence_.class)
                            .equalTo("audit", auditNumber)
                            .findAll();
                    auxList.deleteAllFromRealm();
                }
            });
            database.close();
        });
    }



    public int getIdVerification() {
        return realmGet$idVerification();
    }

    public void setIdVerification(int idVerification) {
        realmSet$idVerification(idVerification);
    }

    public String getJsonData() {
        return realmGet$jsonData();
    }

    public void setJsonData(String jsonData) {
        realmSet$jsonData(jsonData);
    }

    public String getAudit() {
        return realmGet$audit();
    }

    public void setAudit(String audit) {
        realmSet$audit(audit);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public byte[] getFingerprint() {
        return realmGet$fingerprint();
    }

    public void setFingerprint(byte[] fingerprint) {
        realmSet$fingerprint(fingerprint);
    }

    public byte[] getAttachments() {
        return realmGet$attachments();
    }

    public void setAttachments(byte[] attachments) {
        realmSet$attachments(attachments);
    }

    public String getCreateDate() {
        return realmGet$createDate();
    }

    public void setCreateDate(String createDate) {
        realmSet$createDate(createDate);
    }

    public byte[] getFingerprintBmp() {
        return realmGet$fingerprintBmp();
    }

    public void setFingerprintBmp(byte[] fingerprintBmp) {
        realmSet$fingerprintBmp(fingerprintBmp);
    }

    public String getFirma() {
        return realmGet$firma();
    }

    public void setFirma(String firma) {
        realmSet$firma(firma);
    }

    public String getRetrato() {
        return realmGet$retrato();
    }

    public void setRetrato(String retrato) {
        realmSet$retrato(retrato);
    }

    @Override
    public byte[] realmGet$attachments() {
        return attachments;
    }

    @Override
    public String realmGet$audit() {
        return audit;
    }

    @Override
    public String realmGet$createDate() {
        return createDate;
    }

    @Override
    public byte[] realmGet$fingerprint() {
        return fingerprint;
    }

    @Override
    public byte[] realmGet$fingerprintBmp() {
        return fingerprintBmp;
    }

    @Override
    public String realmGet$firma() {
        return firma;
    }

    @Override
    public int realmGet$idVerification() {
        return idVerification;
    }

    @Override
    public String realmGet$jsonData() {
        return jsonData;
    }

    @Override
    public String realmGet$retrato() {
        return retrato;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$attachments(byte[] attachments) {
        this.attachments = attachments;
    }

    @Override
    public void realmSet$audit(String audit) {
        this.audit = audit;
    }

    @Override
    public void realmSet$createDate(String createDate) {
        this.createDate = createDate;
    }

    @Override
    public void realmSet$fingerprint(byte[] fingerprint) {
        this.fingerprint = fingerprint;
    }

    @Override
    public void realmSet$fingerprintBmp(byte[] fingerprintBmp) {
        this.fingerprintBmp = fingerprintBmp;
    }

    @Override
    public void realmSet$firma(String firma) {
        this.firma = firma;
    }

    @Override
    public void realmSet$idVerification(int idVerification) {
        this.idVerification = idVerification;
    }

    @Override
    public void realmSet$jsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    @Override
    public void realmSet$retrato(String retrato) {
        this.retrato = retrato;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

}
