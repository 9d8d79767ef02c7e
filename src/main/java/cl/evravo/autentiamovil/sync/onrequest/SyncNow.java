/*
 * Runs the same offline synchronization on demand instead of through the sync framework.
 * Constructing SyncNow with a context starts syncNow on a background AsyncTask thread. It first
 * tops up the local pool of reserved audit numbers through RequestAuditReserve, then uploads every
 * stored evidence record through RequestAuditUpdate. Both steps run only when the
 * DATA_CONFIGURATION preference equals "00002". A failure in the reserve step is logged and does
 * not stop the evidence upload. getTyC separately asks the server for the institution's terms and
 * discards the answer.
 */
package cl.evravo.autentiamovil.sync.onrequest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;
import cl.evravo.autentiamovil.realmObjects.Evidence_;
import cl.evravo.autentiamovil.sync.process.RequestAuditReserve;
import cl.evravo.autentiamovil.sync.process.RequestAuditUpdate;

import org.json.JSONObject;

public class SyncNow extends Activity {

   /**
    * Cap on the size of the first reserve request; later batches are capped inside
    * RequestAuditReserve.
    */
   private static final int QUANTITY_INTERVAL = 10;
   public static String TAG = "SyncNow";
   private RequestAuditReserve mRequestAuditReserve;
   private RequestAuditUpdate mRequestAuditUpdate;
   private EvravoPreferences mEvravoPreferences;
   private Context mContext;

   /**
    * Android instantiates activities through this constructor. It starts no sync and leaves
    * mContext unset.
    */
   public SyncNow() {
   }

   /**
    * Starts the background sync as soon as the object is built.
    */
   public SyncNow(Context context) {
      mContext = context;
      syncNow();
   }

   void syncNow() {
      mEvravoPreferences = new EvravoPreferences(mContext);
      AsyncTask.execute(() -> {
         // The "" default means nothing is synced when the preference was never stored.
         String dataConfiguration = mEvravoPreferences.getString("DATA_CONFIGURATION", "");

         if (dataConfiguration.equals("00002")) {
            Log.d(TAG, "Sincronización de Properties desde el servidor asociadas a la Institución");
            Log.d(TAG, "Sincronización de reserva de auditorias 1");
            mRequestAuditReserve = new RequestAuditReserve(mContext);
            try {
               // Integer.parseInt throws on a missing or non-numeric AUDIT_VALUE. The catch below
               // then skips only the reserve step.
               int auditValue = Integer.parseInt(mEvravoPreferences.getString("AUDIT_VALUE"));
               int realmQuantity = Auditoria_.getAuditCount();
               // Shortfall between the configured pool size and the stored audit numbers. For
               // example, AUDIT_VALUE 25 with 3 stored gives 22, and the first request asks for
               // min(22, 10) = 10.
               int quantity = auditValue - realmQuantity;

               Log.d("RequestAuditReserve", "quantity: " + String.valueOf(quantity));

               if (quantity > 0 && mEvravoPreferences.getString("DATA_CONFIGURATION").equals("00002") && mEvravoPreferences.getString("FINGERPRINT_SERIAL_NUMBER") != null
                       && !mEvravoPreferences.getString("FINGERPRINT_SERIAL_NUMBER").isEmpty()) {
                  // RequestAuditReserve keeps requesting further batches from its own callback
                  // until auditValue is reached.
                  mRequestAuditReserve.getAudit(Math.min(quantity, QUANTITY_INTERVAL), auditValue);
               } else if (mEvravoPreferences.getString("FINGERPRINT_SERIAL_NUMBER") == null
                       || mEvravoPreferences.getString("FINGERPRINT_SERIAL_NUMBER").isEmpty()) {
                  // Without a reader serial number, a local close broadcast is sent instead. With
                  // a serial present and no shortfall, nothing is requested.
                  LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.durga.action.close"));
               }
            } catch (Exception e) {
               Log.d(TAG, e.getMessage());
            }

            Log.d(TAG, "Sincronización de evidencias!!");
            mRequestAuditUpdate = new RequestAuditUpdate(mContext);
            try {
               // Same per-record parsing as the sync adapter. Each record's failure is caught on
               // its own, so one bad record does not block the rest.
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
                  String rutPersona = String.format("%s-%s", mJsonObj.getString("rut"), mJsonObj.getString("dv"));
                  String nombre = mJsonObj.getString("nombre");
                  String dedoId = mJsonObj.getString("dedoCodificado");
                  String dedoFecha = mJsonObj.getString("dedoFecha");
                  String ubicacion = mJsonObj.getString("ubicacion");
                  String tipoLector = mJsonObj.getString("tipoLector");
                  // Required field: a missing trackId skips this record
                  mJsonObj.getString("trackId");

                  String archivoBase64 = "";
                  String texto2 = "";

                  // As in the sync adapter, an offline new-cedula verification carries its signature
                  // and portrait.
                  if (tipo.equals("Evidencia")) {
                     archivoBase64 = "indicio";
                     texto2 = "Toma de Evidencia, LA VERIFICACION ES RESPONSABILIDAD DEL CLIENTE";
                  } else if (tipo.equals("Verificacion_contra_Cedula_Nueva_OFFLINE") && evi.getFirma() != null && evi.getRetrato() != null) {
                     archivoBase64 = "data:image/jpeg;base64," + evi.getFirma() + ";" + "data:image/jpeg;base64," + evi.getRetrato();
                  }

                  // Returns before the server responds, so the loop sends all records without
                  // waiting for any result.
                  mRequestAuditUpdate.updateAudit(tipo, evi.realmGet$idVerification(), hash, atributo1, atributo2, atributo3, atributo4, tipoLector, atributo5, resultadoVerificacion, descripcionJsonData, versionApp, rutPersona, nombre, dedoId, dedoFecha, ubicacion, evi.realmGet$fingerprint(), evi.realmGet$fingerprintBmp(), archivoBase64, texto2);
                  } catch (Exception e) {
                     Log.e(TAG, "skipping evidence record in syncNow()... " + e.getCause());
                     Log.d(TAG, String.valueOf(e.getMessage()));
                  }
               }
            } catch (Exception e) {
               Log.e(TAG, "triggering exception in syncNow()... " + e.getCause());
               Log.d(TAG, e.getMessage());
            }
         }
      });
   }

   /**
    * Uses the passed context, not mContext, so it works on an instance built with the no-arg
    * constructor.
    */
   public void getTyC(Context context) {
      mEvravoPreferences = new EvravoPreferences(context);
      AsyncTask.execute(() -> {
         EvravoWSClient mEvravoWSClient = new EvravoWSClient(context);
         mEvravoWSClient.getTyCforApplication(mEvravoPreferences.getString("INSTITUTION"), new ResponseCallback() {
            @Override
            public void onResponseSuccess(Bundle result) {
               // Both callbacks return without action, so the response is not used here.
               return;
            }

            @Override
            public void onResponseError(EvravoMovilException result) {
               return;
            }
         });
      });
   }
}
