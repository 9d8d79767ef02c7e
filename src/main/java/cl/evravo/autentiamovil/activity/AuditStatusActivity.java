/*
 * Screen that asks the web service whether an audit id is registered and returns the answer to its
 * caller as result extras. A subclass fills mAudit and mBackground from the launch intent and
 * calls afterExtras before onCreate runs. afterExtras rejects an empty audit id or a missing
 * connection. onResume then calls getAudit, which sends the stored institution and fingerprint
 * serial with the id. The response callback maps the reply to REGISTRADA, NO_REGISTRADA or the raw
 * result code, and errors go through errorHandlerMethod. Every exit path calls setResult with
 * RESULT_OK, so callers must read the ESTADO extra to tell success from failure. A single
 * non-cancelable progress dialog, held in optionDialog, is shown while the query runs and is
 * dismissed before each exit.
 */
package cl.evravo.autentiamovil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.helper.DeviceHelper;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.http.parameters.GetInfoAuditResp;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.common.CommonInExtras;
import cl.evravo.common.CommonOutExtras;
import cl.evravo.common.ReturnCode;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;

public class AuditStatusActivity extends AppCompatActivity {

    private static final String TAG = "AuditStatusActivity";
    private static final String SUCCESS_RESULT = "0000";
    /***
     * parametros recibidos
     **/
    String mAudit = "";
    /**
     * When true, no progress dialog is shown in onCreate, and errorHandlerMethod skips dismissing
     * it.
     */
    boolean mBackground = false;
    private EvravoWSClient mEvravoWSClient;
    private EvravoPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEvravoWSClient = new EvravoWSClient(this);
        mPreferences = new EvravoPreferences(this);
        // mBackground is already set from the intent extras at this point, because the subclass
        // injects extras before calling this method.
        if (!mBackground) {
            showDialog("Consultando auditoria...");
        }
    }

    /**
     * Called by the subclass before this class's onCreate, so it must not touch mEvravoWSClient or
     * mPreferences. The empty-id case throws a plain Exception so that it lands in the second
     * catch and is reported as PARAMETROS_INVALIDOS, while a missing connection keeps its own
     * return code.
     */
    void afterExtras(){
        try {
            if (TextUtils.isEmpty(mAudit)) {
                throw new Exception();
            }
            if (!DeviceHelper.hasConnection(this)) {
                throw new EvravoMovilException("ERROR", ReturnCode.VERIFICATION_SIN_INTERNET);
            }
        } catch (EvravoMovilException ame) {
            dismissProgressMessage();
            finishActivity(ame.status, ame.returnCode.getCode(), ame.returnCode.getDescription(), "");
        } catch (Exception e) {
            dismissProgressMessage();
            finishActivity("ERROR", ReturnCode.PARAMETROS_INVALIDOS.getCode(), ReturnCode.PARAMETROS_INVALIDOS.getDescription(), "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
       /*obtener datos de auditoria */
        try {
            getAudit(mAudit);
        } catch (Exception ex) {
            // The ERROR_GENERICO description is used as a format string, with the exception
            // message as its argument.
            finishActivity("ERROR", ReturnCode.ERROR_GENERICO.getCode(), String.format(ReturnCode.ERROR_GENERICO.getDescription(), ex.getMessage()), "");
        }
    }

    void getAudit(String audit) {
        try {
            // Institution and serial number come from stored preferences. An INVALID_TOKEN error
            // deletes the serial key in errorHandlerMethod.
            mEvravoWSClient.getStatusAudit(audit, mPreferences.getString("INSTITUTION"),
                    mPreferences.getString("FINGERPRINT_SERIAL_NUMBER"),
                    new ResponseCallback() {
                        @Override
                        public void onResponseSuccess(Bundle data) {
                            Gson gson = new Gson();
                            //obtengo un obj del bundle
                            GetInfoAuditResp getLoadAuditResp = gson.fromJson(data.getString("result"), GetInfoAuditResp.class);
                            String resultado = getLoadAuditResp.getResultado();
                            // Status 5000 or 5007 means not registered, whatever the result code
                            // says. Otherwise, a result of "0000" becomes REGISTRADA and any other
                            // result code is returned unchanged. For example, a status of 5007
                            // with result "0000" still yields NO_REGISTRADA.
                            if ((getLoadAuditResp.getStatus() == 5000) || (getLoadAuditResp.getStatus() == 5007)) {
                                resultado = "NO_REGISTRADA";

                            } else {
                                if (resultado.equals(SUCCESS_RESULT)) {
                                    resultado = "REGISTRADA";
                                }
                            }
                            dismissProgressMessage();
                            finishActivity("OK", ReturnCode.EXITO.getCode(), ReturnCode.EXITO.getDescription(), resultado);
                        }

                        @Override
                        public void onResponseError(EvravoMovilException e) {
                            // Codes 9000 and 201 pass an empty state, which falls to the default
                            // branch of errorHandlerMethod. There, 9000 is reported as
                            // INVALID_TOKEN and 201 as ERROR_GENERICO, with e.status as the
                            // description. All other codes keep the exception's own code and
                            // description.
                            if (e.returnCode.getCode() == 9000 || e.returnCode.getCode() == 201) {
                                errorHandlerMethod("", e);
                            } else {
                                errorHandlerMethod("ERROR", e);
                            }
                        }
                    });
        } catch (Exception ex) {/*finish activity */
            dismissProgressMessage();
            finishActivity("ERROR", ReturnCode.ERROR_GENERICO.getCode(), String.format(ReturnCode.ERROR_GENERICO.getDescription(), ex.getMessage()), "");
        }
    }

    /**
     * Success and data-level outcomes exit here. estado_auditoria is empty on every error path,
     * and RESULT_OK is set even for errors.
     */
    private void finishActivity(String status, int code, String message, String estado_auditoria) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ESTADO", status);
        returnIntent.putExtra("CODIGO_RESPUESTA", code);
        returnIntent.putExtra("DESCRIPCION", message);
        returnIntent.putExtra(Extras.Out.ESTADO_AUDITORIA, estado_auditoria);
        setResult(Activity.RESULT_OK, returnIntent);
        this.finish();
    }

    ////progress
    AlertDialog optionDialog;


    /**
     * Posted to the UI thread. Any dialog already showing is dismissed before it is replaced, so
     * at most one is on screen. The dialog cannot be cancelled by the user, so it stays up until
     * dismissProgressMessage or finish.
     */
    public void showDialog(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (optionDialog != null) {
                    if (optionDialog.isShowing()) {
                        optionDialog.dismiss();
                    }
                }
                optionDialog = new AlertDialog.Builder(AuditStatusActivity.this).create();
                View chooserCentralLayout = getLayoutInflater().inflate(R.layout.progress_layout, null);
                LottieAnimationView animationView = chooserCentralLayout.findViewById(R.id.lottie);
                TextView messageTextView = chooserCentralLayout.findViewById(R.id.tv_message);
                messageTextView.setText(message);
                try {
                    // A missing or unreadable animation asset is only logged. The dialog is still
                    // built and shown.
                    animationView.setAnimation(getAssets().open("fingerprintlottie.json"), "fingerprintlottie");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                animationView.playAnimation();
                animationView.setScale(10);
                animationView.loop(true);
                optionDialog.setView(chooserCentralLayout);
                optionDialog.setCanceledOnTouchOutside(false);
                optionDialog.setCancelable(false);
                optionDialog.show();
            }
        });
    }

    /**
     * Same result extras as finishActivity, except that ESTADO_AUDITORIA is left out.
     */
    void finishActivityWithError(String status, int code, String message) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("CODIGO_RESPUESTA", code);
        returnIntent.putExtra("ESTADO", status);
        returnIntent.putExtra("DESCRIPCION", message);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Maneja los errores para cerrar o no cerrar la auditoria
     *
     * @param estadoAuditoria estado con el que se cierra la actividad
     * @param e error recibido
     */
    public void errorHandlerMethod(String estadoAuditoria, EvravoMovilException e) {
        // In background mode onCreate never showed a dialog, so there is nothing to dismiss.
        if (!mBackground) {
            dismissProgressMessage();
        }
        // An invalid token clears the stored fingerprint serial, so the next query reads the key
        // without it.
        if (e.returnCode.getCode() == ReturnCode.INVALID_TOKEN.getCode()) {
            Log.d(TAG, "borrando número de serie...");
            mPreferences.deleteKey("FINGERPRINT_SERIAL_NUMBER");
        }
        // Named states reuse the exception's own code and description. Any other value, including
        // the empty string passed from the callback, reaches the default branch.
        switch (estadoAuditoria) {
            case "OK":
                finishActivityWithError("OK", e.returnCode.getCode(), e.returnCode.getDescription());
                break;
            case "NO_OK":
                finishActivityWithError("NO_OK", e.returnCode.getCode(), e.returnCode.getDescription());
                break;
            case "PENDIENTE":
                finishActivityWithError("PENDIENTE", e.returnCode.getCode(), e.returnCode.getDescription());
                break;
            case "CANCELADO":
                finishActivityWithError("CANCELADO", e.returnCode.getCode(), e.returnCode.getDescription());
                break;
            case "ERROR":
                finishActivityWithError("ERROR", e.returnCode.getCode(), e.returnCode.getDescription());
                break;
            default:
                if(e.returnCode.getCode()==9000){
                    finishActivityWithError("ERROR", ReturnCode.INVALID_TOKEN.getCode(), e.status);
                }
                else{
                    finishActivityWithError("ERROR", ReturnCode.ERROR_GENERICO.getCode(), e.status);
                }
                break;
        }
    }

    /**
     * dismiss the progressMessage
     */
    protected void dismissProgressMessage() {
        // Posted to the UI thread so that it can be called from the background task that runs
        // getAudit in the subclass.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (optionDialog != null) {
                    if (optionDialog.isShowing()) {
                        optionDialog.dismiss();
                    }
                }
                Log.v(TAG, "dialog dismissed");
            }
        });
    }

    /**
     * Intent keys. AUDITORIA and BACKGROUND match the extra names the subclass reads, and the
     * Return values match the strings set in the response callback.
     */
    interface Extras {
        interface In extends CommonInExtras {
            String AUDITORIA = "AUDITORIA";
            String BACKGROUND = "BACKGROUND";

            String BARCODE = "BARCODE";
        }

        interface Out extends CommonOutExtras {
            String ESTADO_AUDITORIA = "ESTADO_AUDITORIA";
        }

        interface Return {
            String REGISTRADA = "REGISTRADA";
            String NO_REGISTRADA = "NO_REGISTRADA";
        }

    }

    protected enum InternalState {
        JUST_STARTING,
        WAITING_FOR_PERMISSION,
        READY
    }
}
