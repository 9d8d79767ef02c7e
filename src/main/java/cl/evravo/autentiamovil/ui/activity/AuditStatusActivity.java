/*
 * Queries a remote service for the registration state of one audit identifier and hands the
 * outcome back to the calling activity as result extras. onCreate reads the AUDITORIA and
 * BACKGROUND extras, shows a blocking progress dialog unless in background mode, and validates the
 * input; onResume then runs the lookup off the main thread through the web-service client. The
 * response callback maps the service status and result code to an audit state. Every exit path
 * ends in setResult(RESULT_OK) with ESTADO, CODIGO_RESPUESTA and DESCRIPCION extras, so callers
 * must read ESTADO rather than the activity result code.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cl.evravo.autentiamovil.data.remote.models.response.GetAuditInfoResponseDto;
import cl.evravo.autentiamovil.databinding.ProgressLayoutBinding;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.helper.DeviceHelper;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.ui.utils.ActivityUtils;
import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

import com.airbnb.lottie.LottieDrawable;
import com.google.gson.Gson;

public class AuditStatusActivity extends AppCompatActivity {
    private static final String TAG = "AuditStatusActivity";
    /**
     * Result code the service returns for a successful lookup; getAudit turns it into
     * "REGISTRADA".
     */
    private static final String SUCCESS_RESULT = "0000";

    private EvravoWSClient mEvravoWSClient;
    private EvravoPreferences mPreferences;
    /**
     * Audit identifier from the AUDITORIA extra; an empty value makes afterExtras finish with
     * PARAMETROS_INVALIDOS.
     */
    String mAudit = "";
    /**
     * The progress dialog currently shown, if any; showDialog replaces it and
     * dismissProgressMessage closes it, both on the UI thread.
     */
    AlertDialog optionDialog;
    /**
     * When true no progress dialog is shown; it comes from the BACKGROUND extra.
     */
    boolean mBackground = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEvravoWSClient = new EvravoWSClient(this);
        mPreferences = new EvravoPreferences(this);

        // Extras must be read before the mBackground check below, otherwise the dialog would be
        // shown even in background mode.
        setExtras(getIntent());

        if(!mBackground)
            showDialog("Consultando auditoria...");

        afterExtras();
    }

    private void setExtras(Intent intent) {
        mBackground = intent.getBooleanExtra("BACKGROUND", false);
        mAudit = ActivityUtils.getStringWithDefaultValue(intent, "AUDITORIA", "");
    }

    /**
     * Validates input before the lookup: an empty audit becomes PARAMETROS_INVALIDOS and no
     * network connection becomes VERIFICATION_SIN_INTERNET, each finishing the activity with an
     * empty audit state.
     */
    void afterExtras() {
        try {
            if(TextUtils.isEmpty(mAudit)) {
                // This generic exception is caught below and mapped to PARAMETROS_INVALIDOS.
                throw new Exception();
            }

            if (DeviceHelper.hasConnection(this)) {

            }
            else {
                throw new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET);
            }
        } catch (EvravoMovilException e) {
            finishActivityWithError(e, "");
        } catch (Exception e) {
            finishActivityWithError(
                    new EvravoMovilException(ResultStatus.ERROR, ReturnCode.PARAMETROS_INVALIDOS), "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {


            // The web-service call runs on a background thread, so UI changes from its callbacks
            // go through runOnUiThread in the dialog helpers; because this sits in onResume, the
            // lookup starts on each resume.
            AsyncTask.execute(() -> {

                getAudit(mAudit);

            });

        } catch (Exception e) {
            finishActivityWithError(
                    new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()), "");
        }
    }

    /**
     * Sends the audit together with the stored INSTITUTION and FINGERPRINT_SERIAL_NUMBER
     * preferences; a success is parsed into an audit state and returned, a service error goes to
     * prepareToFinishProcess.
     */
    void getAudit(String audit) {

        try {
            mEvravoWSClient.getStatusAudit(
                    audit,
                    mPreferences.getString("INSTITUTION"),
                    mPreferences.getString("FINGERPRINT_SERIAL_NUMBER"),
                    new ResponseCallback() {
                        @Override
                        public void onResponseSuccess(Bundle result) {

                            String statusAudit;

                            // The callback bundle carries the JSON body under the "result" key,
                            // which Gson maps onto the response DTO.
                            GetAuditInfoResponseDto getAuditInfoResponseDto = new Gson().fromJson(result.getString("result"), GetAuditInfoResponseDto.class);
                            String resultado = getAuditInfoResponseDto.getResultado();

                            // Statuses 5000 and 5007 are reported as NO_REGISTRADA whatever
                            // resultado holds. For any other status, "0000" becomes REGISTRADA and
                            // any other resultado is passed through unchanged, so a status outside
                            // those two with resultado "0000" yields REGISTRADA.
                            if(getAuditInfoResponseDto.getStatus() == 5000 ||
                                    getAuditInfoResponseDto.getStatus() == 5007){

                                statusAudit = "NO_REGISTRADA";
                            }
                            else{
                                if(resultado.equals(SUCCESS_RESULT)){
                                    resultado = "REGISTRADA";
                                }

                                statusAudit = resultado;
                            }

                            dismissProgressMessage();
                            // Even a NO_REGISTRADA outcome is reported with ESTADO OK and code
                            // EXITO; the audit state travels only in ESTADO_AUDITORIA.
                            finishActivity(ResultStatus.OK.name(),
                                    ReturnCode.EXITO.getCode(),
                                    ReturnCode.EXITO.getDescription(),
                                    statusAudit
                            );
                        }

                        @Override
                        public void onResponseError(EvravoMovilException evravoMovilException) {
                            prepareToFinishProcess(evravoMovilException);
                        }
                    });
        } catch (Exception e) {
            finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR,
                    ReturnCode.ERROR_GENERICO, e.getMessage()), "");
        }
    }


    /**
     * Dismisses the dialog and returns the exception's status and return code, with the given
     * audit state in ESTADO_AUDITORIA.
     */
    private void finishActivityWithError(EvravoMovilException evravoMovilException, String statusAudit) {
        dismissProgressMessage();
        finishActivity(evravoMovilException.getStatus(),
                evravoMovilException.getReturnCode().getCode(),
                evravoMovilException.getReturnCode().getDescription(),
                statusAudit
        );
    }

    /**
     * Builds the single result intent used for both success and failure; the activity result code
     * is RESULT_OK in both cases.
     */
    private void finishActivity(String status, int
            resultCode, String description, String statusAudit) {
        Intent intent = new Intent();
        intent.putExtra("ESTADO", status);
        intent.putExtra("CODIGO_RESPUESTA", resultCode);
        intent.putExtra("DESCRIPCION", description);
        intent.putExtra("ESTADO_AUDITORIA", statusAudit);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Callable from any thread: the work is posted to the UI thread, a visible dialog is dismissed
     * first, and the new one cannot be cancelled by touch or back, so only dismissProgressMessage
     * closes it.
     */
    public void showDialog(String message) {
        this.runOnUiThread(() -> {
            if (this.optionDialog != null && this.optionDialog.isShowing())
                this.optionDialog.dismiss();
            this.optionDialog = (new AlertDialog.Builder(AuditStatusActivity.this)).create();
            ProgressLayoutBinding binding = ProgressLayoutBinding.inflate(getLayoutInflater());
            binding.tvMessage.setText(message);
            try {
                String jsonName="fingerprintlottie.json";
                binding.lottie.setAnimation(getAssets().open(jsonName),"fingerprintlottie");
            }catch (Exception e){
                e.printStackTrace();
            }
            binding.lottie.playAnimation();
            binding.lottie.setScale(10);
            binding.lottie.setRepeatCount(LottieDrawable.INFINITE);
            this.optionDialog.setView(binding.getRoot());
            this.optionDialog.setCanceledOnTouchOutside(false);
            this.optionDialog.setCancelable(false);
            this.optionDialog.show();
        });
    }

    /**
     * Unlike the overload with an audit state, this one adds no ESTADO_AUDITORIA extra and does
     * not touch the dialog, which prepareToFinishProcess dismisses beforehand.
     */
    void finishActivityWithError(EvravoMovilException evravoMovilException) {
        Intent intent = new Intent();
        intent.putExtra("CODIGO_RESPUESTA", evravoMovilException.getReturnCode().getCode());
        intent.putExtra("ESTADO", evravoMovilException.getStatus());
        intent.putExtra("DESCRIPCION", evravoMovilException.getReturnCode().getDescription());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void prepareToFinishProcess(EvravoMovilException evravoMovilException) {

        if(!mBackground)
            dismissProgressMessage();


        // An INVALID_TOKEN error removes the stored fingerprint serial number before the error is
        // reported, so a later lookup starts without it.
        if (evravoMovilException.getReturnCode().getCode() == ReturnCode.INVALID_TOKEN.getCode()) {
            Log.d(TAG, "borrando n\u00famero de serie...");
            mPreferences.deleteKey("FINGERPRINT_SERIAL_NUMBER");
        }
        finishActivityWithError(evravoMovilException);
    }

    /**
     * Posted to the UI thread because it is called from the background lookup and its callbacks;
     * it does nothing to the dialog when none is showing.
     */
    protected void dismissProgressMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                Log.v(TAG, "dialog dismissed");
            }
        });
    }


}
