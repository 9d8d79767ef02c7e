/*
 * Uploads stored offline evidence records to the server whenever the Android sync framework runs
 * this adapter. Each run reads every stored evidence record, parses its JSON payload into the
 * fields the server expects and passes them to RequestAuditUpdate, which sends them
 * asynchronously. The static helpers set up the sync side: getSyncAccount adds the app's account
 * on first use, and onAccountCreated then schedules periodic sync, enables automatic sync and
 * requests an immediate run. Both configurePeriodicSync and syncImmediately get their account
 * through getSyncAccount.
 */
package cl.evravo.autentiamovil.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncRequest;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.realmObjects.Evidence_;
import cl.evravo.autentiamovil.sync.process.RequestAuditUpdate;

import org.json.JSONObject;

public class MyServiceSyncAdapter extends AbstractThreadedSyncAdapter {
  private static final String TAG = "MyServiceSyncAdapter";
  /**
   * SyncRequest.Builder.syncPeriodic takes seconds, so this asks for a run about every 10 seconds,
   * and integer division gives a flex time of 10 / 3 = 3 seconds.
   */
  public static final int SYNC_INTERVAL = 10;
  public static final int SYNC_FLEXTIME = SYNC_INTERVAL / 3;

  private final Context mContext;

  public MyServiceSyncAdapter(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
    mContext = context;
  }

  /**
   * The upload only starts requests. The stored record is removed later by RequestAuditUpdate, and
   * only after the server confirms it, so the record is kept until then.
   */
  private void syncAuditOffline() {
    RequestAuditUpdate mRequestAuditUpdate = new RequestAuditUpdate(mContext);
    // Each record has its own try. A record missing any required JSON key makes getString throw,
    // and only that record waits for the next sync.
    try {
      for (Evidence_ evi : Evidence_.getAllEvicences()) {
        try {
        JSONObject mJsonObj = new JSONObject(evi.realmGet$jsonData());
        String tipo = mJsonObj.getString("type");
        String hash = mJsonObj.getString("codigoAuditoria");
        String atributo1 = mJsonObj.getString("institucion"); //institucion
        String atributo2 = mJsonObj.getString("origen"); //origen
        String atributo3 = mJsonObj.getString("operacion"); //operacion
        String atributo4 = mJsonObj.getString("numeroSerieLector"); //numeroSerieLector
        String atributo5 = mJsonObj.getString("rutOperador"); //rutOperador
        String resultadoVerificacion = mJsonObj.getString("resultado");
        String descripcionJsonData = mJsonObj.toString();
        String versionApp = mJsonObj.getString("versionApp");
        // The person's id is sent as "rut-dv", for example rut "12345678" and dv "9" give
        // "12345678-9".
        String rutPersona = String.format("%s-%s", mJsonObj.getString("rut"), mJsonObj.getString("dv"));
        String nombre = mJsonObj.getString("nombre");
        String dedoId = mJsonObj.getString("dedoCodificado");
        String dedoFecha = mJsonObj.getString("dedoFecha");
        String ubicacion = mJsonObj.getString("ubicacion");
        String tipoLector = mJsonObj.getString("tipoLector");

        // Stay empty for any type other than the two handled below.
        String archivoBase64 = "";
        String texto2 = "";

        // In case we have a signature
        if(tipo.equals("Evidencia")) {
          archivoBase64 = "indicio";
          texto2 = "Toma de Evidencia, LA VERIFICACION ES RESPONSABILIDAD DEL CLIENTE";
        } else if (tipo.equals("Verificacion_contra_Cedula_Nueva_OFFLINE") && evi.getFirma() != null && evi.getRetrato() != null) {
          // Signature and portrait are joined as two JPEG data URIs separated by ";". If either
          // image is null, nothing is attached.
          archivoBase64 = "data:image/jpeg;base64," + evi.getFirma() + ";" + "data:image/jpeg;base64," + evi.getRetrato();
        }

        // Returns before the server answers. Result handling and deletion of the record happen in
        // RequestAuditUpdate's callbacks.
        mRequestAuditUpdate.updateAudit(tipo, evi.realmGet$idVerification(), hash, atributo1, atributo2, atributo3, atributo4, tipoLector, atributo5, resultadoVerificacion, descripcionJsonData, versionApp, rutPersona, nombre, dedoId, dedoFecha, ubicacion, evi.realmGet$fingerprint(), evi.realmGet$fingerprintBmp(), archivoBase64, texto2);
        } catch (Exception e) {
          Log.d(TAG, String.valueOf(e.getMessage()));
        }
      }
    } catch (Exception e) {
      Log.d(TAG, e.getMessage());
    }
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
    syncAuditOffline();
  }

  public static void configurePeriodicSync(Context context, int syncInterval, int flexTime) {
    Account account = getSyncAccount(context);
    String authority = context.getString(R.string.content_authority);

    // Periodic request built for the app account and content authority, with an empty extras
    // bundle.
    SyncRequest request = new SyncRequest.Builder()
            .syncPeriodic(syncInterval, flexTime)
            .setSyncAdapter(account, authority)
            .setExtras(new Bundle())
            .build();
    ContentResolver.requestSync(request);
  }

  /**
   * The expedited and manual flags ask the sync manager to run this one request promptly rather
   * than wait for the periodic schedule.
   */
  public static void syncImmediately(Context context) {
    Log.i(TAG, "syncImmediately");
    Bundle bundle = new Bundle();
    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
    ContentResolver.requestSync(getSyncAccount(context), context.getString(R.string.content_authority), bundle);
  }

  /**
   * The account is named from app_name with the type from the account string. Returns null when
   * the account manager refuses to add it.
   */
  public static Account getSyncAccount(Context context) {
    AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    Account newAccount = new Account(
            context.getString(R.string.app_name), context.getString(R.string.account));

    // If the password doesn't exist, the account doesn't exist
    if (accountManager.getPassword(newAccount) == null) {
      // Added with an empty password and no user data.
      if (!accountManager.addAccountExplicitly(newAccount, "", null))
        return null;
      onAccountCreated(newAccount, context);
    }
    return newAccount;
  }

  /**
   * Reached only right after the account is added, so scheduling and the first sync are set up
   * once for each new account.
   */
  private static void onAccountCreated(Account newAccount, Context context) {
    Log.i(TAG, "onAccountCreated");
    configurePeriodicSync(context, SYNC_INTERVAL, SYNC_FLEXTIME);
    ContentResolver.setSyncAutomatically(newAccount, context.getString(R.string.content_authority), true);
    syncImmediately(context);
  }
}
