/*
 * Reserves audit numbers from the server ahead of time and stores each one as an Auditoria_
 * record. getAudit asks for a batch and saves the returned numbers. From its success callback it
 * calls itself for the next batch, of at most 10, until the stored count reaches maxQuantity. Each
 * step reports the current count in an "updatequantity" broadcast. Token and reserve errors are
 * reported through a local "com.durga.action.reserve" broadcast carrying the server status.
 */
package cl.evravo.autentiamovil.sync.process;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cl.evravo.autentiamovil.data.remote.models.response.GetAuditOfflineResponseDto;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;
import cl.evravo.common.ReturnCode;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RequestAuditReserve {
   private static final String TAG = "RequestAuditReserve";
   private EvravoWSClient mEvravoWSClient;
   private String mRutInstitucion;
   private String mInstitucion;
   private Context mContext;

   /**
    * Reads the institution name and its RUN once. If construction fails, the exception is only
    * logged and the fields stay unset.
    */
   public RequestAuditReserve(Context context) {
      try {
         mEvravoWSClient = new EvravoWSClient(context);
         EvravoPreferences mEvravoPreferences = new EvravoPreferences(context);
         mRutInstitucion = mEvravoPreferences.getString("RUN_INSTITUTION");
         mInstitucion = mEvravoPreferences.getString("INSTITUTION");
         mContext = context;
      } catch (Exception e) {
         Log.d(TAG, "error: " + e.getMessage());
      }
   }

   /**
    * newQuantity is the batch asked for now; maxQuantity is the target total of stored audit
    * numbers.
    */
   public synchronized void getAudit(final int newQuantity, final int maxQuantity) {
      try {
         mEvravoWSClient.getPreAudit(newQuantity, mInstitucion, mRutInstitucion, new ResponseCallback() {
            @Override
            public void onResponseSuccess(Bundle result) {
               final GetAuditOfflineResponseDto getAuditOfflineResp = new Gson().fromJson(result.getString("result"), GetAuditOfflineResponseDto.class);

               Log.e(TAG, "GetAuditResponse: " + getAuditOfflineResp.getAuditorias());

               // Stops the chain when the server returns no numbers or the target is already met,
               // so an empty reply cannot cause endless requests. The current count is still
               // reported.
               if (getAuditOfflineResp.getAuditorias().isEmpty() || Auditoria_.getAuditCount() >= maxQuantity) {
                  broadcastCaller();
                  return;
               }

               List<String> mJsonAudit = new ArrayList<>(getAuditOfflineResp.getAuditorias());

               for (String auditNumber : mJsonAudit) {
                  final Auditoria_ auditoria = new Auditoria_();
                  auditoria.setNumeroAuditoria(auditNumber);
                  Auditoria_.addAuditoria(auditoria);
               }

               // Counted again after saving, so the next batch follows the stored total rather
               // than the size of the reply.
               int realmQuantity = Auditoria_.getAuditCount();
               // For example, maxQuantity 25 with 13 stored after this batch leaves 12. Progress
               // 13 is reported and the next request asks for min(12, 10) = 10.
               int remaining = maxQuantity - realmQuantity;

               // Keep reserving in batches of at most 10 until the maximum is reached
               if (remaining > 0) {
                  broadcastCallerAudit(realmQuantity);
                  getAudit(Math.min(remaining, 10), maxQuantity);
               } else {
                  broadcastCaller();
               }
            }

            @Override
            public void onResponseError(EvravoMovilException result) {
               // Other error codes are ignored, and the chain simply ends.
               if (result.getReturnCode().getCode() == ReturnCode.INVALID_TOKEN.getCode() || result.getReturnCode().getCode() == ReturnCode.CANT_GET_AUDIT.getCode()) {
                  Intent intent = new Intent("com.durga.action.reserve");
                  intent.putExtra("message", result.getStatus());
                  LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
               }
            }
         });
      } catch (Exception e) {
         Log.d(TAG, "error: " + e.getMessage());
      }
   }

   /**
    * Sends the count read from storage at the time of the call, as a context-wide broadcast rather
    * than a local one.
    */
   private void broadcastCaller() {
      try {
         Intent intent = new Intent();
         intent.putExtra("quantity", Auditoria_.getAuditCount());
         intent.setAction("cl.evravo.android.broadcast.updatequantity");
         mContext.sendBroadcast(intent);
         Log.d(TAG, "Reserva de auditoria ejecutado exitosamente, cantidad:" + Auditoria_.getAuditCount());
      } catch (Exception e) {
         Log.d(TAG, "error: " + e.getMessage());
      }
   }

   /**
    * Same broadcast, but it sends the count given by the caller.
    */
   private void broadcastCallerAudit(int auditcount) {
      try {
         Intent intent = new Intent();
         intent.putExtra("quantity", auditcount);
         intent.setAction("cl.evravo.android.broadcast.updatequantity");
         mContext.sendBroadcast(intent);
         Log.d(TAG, "Reserva de auditoria ejecutado exitosamente, cantidad:" + Auditoria_.getAuditCount());
      } catch (Exception e) {
         Log.d(TAG, e.getMessage());
      }
   }
}
