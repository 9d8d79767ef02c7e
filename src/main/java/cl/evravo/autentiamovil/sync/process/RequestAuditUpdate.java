/*
 * Sends one evidence record to the server and removes the local copy once the server confirms it.
 * updateAudit posts the fields. If the reply's err is 0 or 5007, it asks for the audit's status by
 * hash, institution (atributo1) and reader serial (atributo4). A status result of "0000", "0002"
 * or "0003" deletes the stored evidence by hash, sends a "processevidence" broadcast and shows a
 * notification. Any other err, any other status, or an error callback leaves the record stored, so
 * a later sync sends it again.
 */
package cl.evravo.autentiamovil.sync.process;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cl.evravo.autentiamovil.data.remote.models.response.GetAuditInfoResponseDto;
import cl.evravo.autentiamovil.data.remote.models.response.UpdateAuditResponseDto;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.helper.NotificationHelper;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.realmObjects.Evidence_;

import com.google.gson.Gson;

public class RequestAuditUpdate {
   private static final String TAG = "RequestAuditUpdate";
   private EvravoWSClient mEvravoWSClient;
   private Context mContext;

   /**
    * If the client cannot be built, the exception is only logged.
    */
   public RequestAuditUpdate(Context context) {
      try {
         mEvravoWSClient = new EvravoWSClient(context);
         mContext = context;
      } catch (Exception e) {
         Log.d(TAG, e.getMessage());
      }
   }

   /**
    * tipo and idEvidencia are not sent. They are used only for the notification text and id.
    * Exceptions raised while issuing the request reach the caller, whose per-record catch logs
    * them.
    */
   public void updateAudit(String tipo, int idEvidencia, String hash, String atributo1, String atributo2, String atributo3, String atributo4, String tipoLector, String atributo5, String resultadoVerificacion, String descripcionJsonData, String versionApp, String rutPersona, String nombre, String dedoId, String dedoFecha, String ubicacion, byte[] huellaBiometrica, byte[] imagenHuella, String archivoBase64, String texto2) throws Exception {
      mEvravoWSClient.updateAudit(hash, atributo1, atributo2, atributo3, atributo4, tipoLector, atributo5, resultadoVerificacion, descripcionJsonData, versionApp, rutPersona, nombre, dedoId, dedoFecha, ubicacion, huellaBiometrica, imagenHuella, archivoBase64, texto2, new ResponseCallback() {
         @Override
         public void onResponseSuccess(Bundle result) {
            final UpdateAuditResponseDto updateAuditRespon = new Gson().fromJson(result.getString("result"), UpdateAuditResponseDto.class);

            // err 0 is the plain acceptance path and the only one that logs success below.
            if (updateAuditRespon.getErr() == 0) {
               try {
                  // The status check confirms the audit on the server before the local record is
                  // deleted.
                  mEvravoWSClient.getStatusAudit(hash, atributo1, atributo4, new ResponseCallback() {
                     @Override
                     public void onResponseSuccess(Bundle result) {
                        String resultadoNumber = new Gson().fromJson(result.getString("result"), GetAuditInfoResponseDto.class).getResultado();

                        // Only these three status codes count as confirmed. Any other result keeps
                        // the record.
                        if (resultadoNumber.equals("0000") || resultadoNumber.equals("0002") || resultadoNumber.equals("0003")) {
                           try {
                              // If deletion fails, the update reply's glosa is printed, and the
                              // broadcast and notification still follow.
                              Evidence_.deleteEvidence(hash);
                           } catch (Exception e) {
                              try {
                                 throw new Exception(updateAuditRespon.getGlosa());
                              } catch (Exception e2) {
                                 e2.printStackTrace();
                              }
                           }

                           // Tells listeners that the set of stored evidence may have changed.
                           Intent intent = new Intent();
                           intent.setAction("cl.evravo.android.broadcast.processevidence");
                           mContext.sendBroadcast(intent);

                           // The record's id is passed to NotificationHelper together with the
                           // type and audit hash.
                           NotificationHelper.showNotification(mContext, String.format("%s %s", tipo, "registrada en Servidor"), String.format("Auditoria: %s", hash), idEvidencia);
                        }
                     }

                     @Override
                     public void onResponseError(EvravoMovilException result) {

                     }
                  });
               } catch (Exception e) {
                  e.printStackTrace();
               }
               // Logged as soon as the status request is issued, before its result arrives.
               Log.d(TAG, "Actualización de auditoria ejecutada exitosamente");

            } else if (updateAuditRespon.getErr() == 5007) {
               try {
                  mEvravoWSClient.getStatusAudit(hash, atributo1, atributo4, new ResponseCallback() {
                     @Override
                     public void onResponseSuccess(Bundle result) {
                        String resultadoNumber = new Gson().fromJson(result.getString("result"), GetAuditInfoResponseDto.class).getResultado();

                        if (resultadoNumber.equals("0000") || resultadoNumber.equals("0002") || resultadoNumber.equals("0003")) {
                           try {
                              Evidence_.deleteEvidence(hash);
                           } catch (Exception e) {
                              try {
                                 throw new Exception(updateAuditRespon.getGlosa());
                              } catch (Exception e2) {
                                 e2.printStackTrace();
                              }
                           }

                           Intent intent = new Intent();
                           intent.setAction("cl.evravo.android.broadcast.processevidence");
                           mContext.sendBroadcast(intent);

                           NotificationHelper.showNotification(mContext, String.format("%s %s", tipo, "registrada en Servidor"), String.format("Auditoria: %s", hash), idEvidencia);
                        }
                     }

                     @Override
                     public void onResponseError(EvravoMovilException result) {

                     }
                  });
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               try {
                  // Any other err code only prints the server's glosa and keeps the record for a
                  // later sync.
                  throw new Exception(updateAuditRespon.getGlosa());
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

         @Override
         public void onResponseError(EvravoMovilException result) {
            // A transport or server error is ignored, and the record stays stored.
            return;
         }
      });
   }
}
