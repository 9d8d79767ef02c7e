/*
 * Runs the identity-card enrolment flow. On start it shows terms and conditions from preferences,
 * fetching them if absent, and accepting them launches an external QR scanner. A scanned card QR
 * gives the RUT and check digit, and the card status is checked on a background thread. A state
 * containing "VIGENTE" launches an external fingerprint capture activity, whose fingerprints and
 * JSON are sent through the web-service client, and the outcome goes back to the caller through
 * setResult and finish. Each step shares the progress dialog in optionDialog and dismisses it
 * before showing a new dialog or returning a result.
 */
package cl.evravo.autentiamovil.enrolment;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.activity.BaseActivity;
import cl.evravo.autentiamovil.data.QrData;
import cl.evravo.autentiamovil.enrolment.parameters.EnrolmentResult;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.helper.DeviceHelper;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.HttpUtil;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.http.onErrorMethod;
import cl.evravo.autentiamovil.http.onResponseObject;
import cl.evravo.autentiamovil.http.parameters.GetStatusNECResp;
import cl.evravo.autentiamovil.http.parameters.TerminosParam;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.common.CommonInExtras;
import cl.evravo.common.CommonOutExtras;
import cl.evravo.common.ReturnCode;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.json.JSONObject;

@EActivity(R.layout.activity_enrolment)
public class EnrolmentActivity extends BaseActivity{

    private static final String TAG = "ENROLMENT";
    /**
     * Request codes that route results: 16 for the QR scanner and 17 for fingerprint capture. The
     * subclass's onActivityResult switches on these same literal values, so changing one here
     * means changing it there too.
     */
    private static final int REQUEST_INTENT_CODE = 16;
    private static final int REQUEST_INTENT_CODE_ENROLMENT = 17;

    /**
     * Rut del Usuario
     */
    @Extra("RUT")
    int mRut = 0;

    /**
     * DV del Usuario
     */
    @Extra("DV")
    char mDv = '\0';

    /**
     * Tiempo de espera recibido como extra.
     */
    @Extra("TIMEOUT")
    int mTimeOut = 20;

    /**
     * Static, so the last scanned card data and the serial number outlive this instance and are
     * shared by every instance; afterExtras overwrites mSerialNumber from preferences on each
     * extras injection.
     */
    public static QrData mQRData;
    public static String mSerialNumber = "";

    private EvravoWSClient mEvravoWSClient;
    private String mInstitution;
    private EvravoPreferences mPreferences;

    /**
     * Capture payload returned by the fingerprint activity, with the device IP added before it is
     * sent.
     */
    JSONObject jsonEnrolamiento;
    AlertDialog optionDialog;
    /**
     * Counts terms fetches made by initControlsStart; a second fetch that still leaves the key
     * missing ends the flow.
     */
    int errTerms = 0;

    String barcode;

    /**
     * Only this two-argument overload checks connectivity; the subclass overrides the one-argument
     * onCreate. An offline device gets the no-internet error result.
     */
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        if (HttpUtil.isOffline(this)) {
            returnWithError(ReturnCode.VERIFICATION_SIN_INTERNET.getDescription());
        }
    }

    /**
     * Starts the scanner through an implicit action intent asking for the QR type; the reply
     * arrives in infoResult under request code 16.
     */
    void scanQR(){
        Intent intent = new Intent();
        intent.setAction("cl.evravo.operacion.BARCODE");
        intent.putExtra("PARAMETER_TYPE", "QR");
        startActivityForResult(intent, REQUEST_INTENT_CODE);
    }

    /**
     * Runs after the layout is set, so the lottie view exists. An unreadable animation asset is
     * only logged, and the terms flow still starts.
     */
    @AfterViews
    void afterViews(){
        LottieAnimationView lottie = findViewById(R.id.lottie);
        try {
            lottie.setAnimation(getAssets().open("fingerprintlottie.json"),"fingerprintlottie");
        } catch (Exception e){
            e.printStackTrace();
        }
        lottie.playAnimation();
        lottie.setScale(10f);
        lottie.loop(true);
        initControlsStart();
    }

    /**
     * Called from extras injection, which happens before super.onCreate and before the views, so
     * the client and preferences exist before afterViews runs.
     */
    @AfterExtras
    void afterExtras() {
        mEvravoWSClient = new EvravoWSClient(this);
        mPreferences = new EvravoPreferences(this);
        mInstitution = mPreferences.getString("INSTITUTION");
        mSerialNumber = mPreferences.getString("FINGERPRINT_SERIAL_NUMBER");
    }

    /**
     * Treats a QR as a card only if it is non-empty and contains both "http" and "mrz",
     * case-sensitive; null or empty content fails the first check without throwing.
     */
    private boolean esQRCedula(String contenidoQR) {
        return !TextUtils.isEmpty(contenidoQR) && contenidoQR.contains("http") && contenidoQR.contains("mrz");
    }

    @OnActivityResult(REQUEST_INTENT_CODE)
    void infoResult(int resultCode, Intent extras){
        // A missing intent and an intent without extras both count as a cancelled scan.
        Bundle bundle = extras != null ? extras.getExtras() : null;
        barcode = null;
        if (bundle != null) {
            barcode = bundle.getString("barcode");
        } else {
            returnWithError("Lectura de QR Cancelada");
            return;
        }
        if (esQRCedula(barcode)){
            try {
                mQRData = new QrData(barcode);
                // The run is split on "-": for "1234-5", mRut becomes 1234 and mDv '5'. These are
                // the values gotoEnrolmentActivity later sends to the capture activity.
                mRut = Integer.parseInt(mQRData.getRun().split("-")[0]);
                mDv = mQRData.getRun().split("-")[1].charAt(0);
                verificarVigencia(mQRData.getRun(), mQRData.getSerial());
            } catch (UnsupportedEncodingException e) {
                // An encoding failure from QrData is only logged; no result is set on this path.
                Log.d(TAG,  e.getMessage());
            }
        } else {
            returnWithError("QR desconocido");
        }
    }

    @OnActivityResult(REQUEST_INTENT_CODE_ENROLMENT)
    void enrolmentResult(int resultCode, Intent extras){
        // -1 is Activity.RESULT_OK; any other code, including a cancel, ends with the generic
        // enrolment error.
        if (resultCode  == -1 ) {
            Bundle b = extras.getExtras();

            try{
                // Expects the capture activity to return the fingerprint data as a list under
                // "arrayHuellas" and the form as a JSON string under "jsonData"; a missing or
                // malformed value throws and lands in the catch below.
                @SuppressWarnings("unchecked")
                ArrayList<byte[]> fingerPrintValidated =  (ArrayList<byte[]>)b.get("arrayHuellas");
                jsonEnrolamiento = new JSONObject( (String) b.getString("jsonData") );
                jsonEnrolamiento.put("ip", DeviceHelper.getIPAddress(true));
                // RUT and DV are overwritten from the capture result, so the success result
                // reports what the capture activity returned rather than the scanned values.
                mRut = b.getInt("RUT");
                mDv = b.getChar("DV");
                // showDialog is posted to the main thread and sendEnrolmentData runs on an
                // executor thread, so the upload does not block the UI.
                showDialog("Generando enrolamiento...");
                sendEnrolmentData( jsonEnrolamiento,
                        fingerPrintValidated,
                        mSerialNumber,
                        mInstitution
                );
            } catch (Exception e) {
                e.printStackTrace();
                returnWithError("Error al generar el enrolamiento");
            }

        } else {
            returnWithError("Error al generar el enrolamiento");
        }
    }

    /**
     * Runs off the UI thread. The parameters shadow the fields of the same names, so the values
     * passed in are what is sent. The client calls back with either the response object, which
     * returnResult parses, or an exception whose toString becomes the error text.
     */
    @Background
    void sendEnrolmentData( JSONObject jsonEnrolamiento, ArrayList<byte[]> fingerPrintValidated, String mSerialNumber, String mInstitution ){
        mEvravoWSClient.enrolFingerprints(jsonEnrolamiento, fingerPrintValidated, mSerialNumber, mInstitution, new onResponseObject() {
            @Override
            public void action(Object o) {
                returnResult(o);
            }
        }, new onErrorMethod() {
            @Override
            public void error(Exception exception) {
                returnWithError(exception.toString());
            }
        });
    }

    /**
     * Re-creates the preferences and client that afterExtras already made. Stored terms that parse
     * to non-empty text show a modal accept/cancel dialog. An empty stored value, or empty terms
     * text, returns the no-terms error. A missing key triggers a fetch and then a retry of this
     * method.
     */
    private void initControlsStart() {
        mPreferences = new EvravoPreferences(this);
        mEvravoWSClient = new EvravoWSClient(this);
        if (mPreferences.containsKey("TERMS_AND_CONDITIONS")) {
            if (!mPreferences.getString("TERMS_AND_CONDITIONS").isEmpty()){
                String obj = mPreferences.getString("TERMS_AND_CONDITIONS");
                // The stored value is JSON for TerminosParam, and only its terms text is shown.
                TerminosParam terminosParams = new Gson().fromJson(obj, TerminosParam.class);
                String mTerms = terminosParams.getTerminos();

                if(mTerms.isEmpty()){
                    returnWithError(ReturnCode.VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES.getDescription());
                    return;
                }

                // Crear instancia del Dialogo
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.layout_terms_in, null);
                dialog.setView(dialogView);

                // Referencia a los elementos de la vista
                TextView mTvtextTermns = dialogView.findViewById(R.id.tv_text_terms);
                Button btnAcept = dialogView
                        .findViewById(R.id.btn_acept_terms);
                Button btnCancel = dialogView
                        .findViewById(R.id.btn_cancel_terms);

                // Actualizar elementos con los textos a mostrar
                mTvtextTermns.setText(mTerms);

                // Not cancelable, so the only exits are the two buttons.
                dialog.setCancelable(false);
                dialog.create();

                // Mostrar Dialog
                final AlertDialog mAlertDialog = dialog.show();

                btnAcept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ocultar Dialog
                        mAlertDialog.dismiss();
                        scanQR();
                        mPreferences.setBoolean("FIRST_TRY",false);
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        returnWithError(ReturnCode.VERIFICATION_NO_ACEPTACION_TERMINOS_Y_CONDICIONES.getDescription());
                    }
                });
            } else {
                returnWithError(ReturnCode.VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES.getDescription());
            }
        } else {
            // Trace: on the first pass errTerms becomes 1, and a successful fetch re-runs this
            // method. If the key is still missing, errTerms becomes 2, and after the second fetch
            // the check 2 < 2 fails, so the flow ends with the no-terms error. The retry only
            // reads preferences, so it moves on only if the key is stored by then.
            errTerms += 1;
            showDialog("Obteniendo Términos y Condiciones");
            mEvravoWSClient.getTyCforApplication(mPreferences.getString("INSTITUTION"), new ResponseCallback() {
                @Override
                public void onResponseSuccess(Bundle bundle) {
                    if(errTerms < 2){
                        initControlsStart();
                    } else {
                        returnWithError(ReturnCode.VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES.getDescription());
                    }
                }

                @Override
                public void onResponseError(EvravoMovilException e) {
                    returnWithError(ReturnCode.VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES.getDescription());
                }
            });
        }
    }

    /**
     * Only a state containing "VIGENTE" (case-sensitive substring) moves on to fingerprint
     * capture; any other state is returned as the error text, and so is a parse failure.
     */
    @Background
    void verificarVigencia(String run, String serial){
        if(optionDialog != null && optionDialog.isShowing()){
            optionDialog.dismiss();
        }
        showDialog("Verificando vigencia...");
        try {
            mEvravoWSClient.getStatusNEC(run, serial,
                    mPreferences.getString("FINGERPRINT_SERIAL_NUMBER"),
                    mPreferences.getString("INSTITUTION"),
                    new ResponseCallback() {
                        @Override
                        public void onResponseSuccess(Bundle bundle) {
                            try {
                                // The JSON under "result" is parsed into GetStatusNECResp; a
                                // missing result or a null state throws inside this try and
                                // becomes the generic status error.
                                GetStatusNECResp getStatusNECResp = new Gson().fromJson(bundle.getString("result"), GetStatusNECResp.class);
                                String estadoEnrolamiento = getStatusNECResp.getEstado();
                                if (estadoEnrolamiento.contains("VIGENTE")) {
                                    gotoEnrolmentActivity();
                                } else {
                                    returnWithError(estadoEnrolamiento);
                                }
                            } catch (Exception e) {
                                Log.e("Status", e.getLocalizedMessage());
                                returnWithError("Error al obtener Estado Cedula");
                            }
                        }

                        @Override
                        public void onResponseError(EvravoMovilException e) {
                            returnWithError("Error al obtener Estado Cedula");
                        }
                    });
        } catch (Exception e){
            // Exceptions thrown while issuing the request are only logged; no result is set here.
            e.printStackTrace();
        }
    }

    /**
     * Launches the identity-verification action in enrolment mode with 4 attempts and the terms
     * skipped, since they were accepted here. The raw barcode, RUT and DV go along, and
     * enrolmentResult handles the reply under code 17.
     */
    private void gotoEnrolmentActivity(){
        Intent intent = new Intent();
        intent.setAction("cl.evravo.operacion.VERIFICAR_IDENTIDAD");
        intent.putExtra("INTENTOS", 4);
        intent.putExtra("SKIP_TERMS", true);
        intent.putExtra("TITLE", "Enrolamiento");
        intent.putExtra("BARCODE", barcode);
        intent.putExtra("RUT", mRut);
        intent.putExtra("DV", mDv);
        intent.putExtra("ENROLAR", true);
        startActivityForResult(intent, REQUEST_INTENT_CODE_ENROLMENT);
    }

    /**
     * Dismisses any progress dialog, then returns code 1010, state "Error" and the given text with
     * RESULT_CANCELED and finishes. Every failure in this class goes through here.
     */
    private void returnWithError(String errorMessage) {
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
        Intent intent = new Intent();
        intent.putExtra("CODIGO_RESPUESTA", 1010);
        intent.putExtra("ESTADO", "Error");
        intent.putExtra("DESCRIPCION", errorMessage);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * The response's string form must be JSON matching EnrolmentResult. Its audit code is returned
     * under "codigoAuditoria" with code 200, and RUT and DV go under the keys "RUT" and "DV".
     */
    private void returnResult(Object result) {
        EnrolmentResult enrolmentResult = new Gson().fromJson(result.toString(), EnrolmentResult.class);

        if(optionDialog != null && optionDialog.isShowing()){
            optionDialog.dismiss();
        }

        // Éxito
        Intent intent = new Intent();
        intent.putExtra("CODIGO_RESPUESTA", 200);
        intent.putExtra("ESTADO", ReturnCode.EXITO.getDescription());
        intent.putExtra("DESCRIPCION", "OK");
        intent.putExtra("RUT", mRut);
        intent.putExtra("DV", mDv);
        intent.putExtra(Extras.Out.CODIGO_AUDITORIA, enrolmentResult.getAuditoria());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Replaces any open progress dialog with a new non-cancelable one showing the message; the
     * subclass moves calls from other threads onto the main thread. A finishing activity gets the
     * dialog built but not shown, and an asset failure is logged and also leaves it unshown.
     */
    @UiThread
    public void showDialog(String message){
        if(optionDialog != null && optionDialog.isShowing()){
            optionDialog.dismiss();
        }
        optionDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.progress_layout, null);
        LottieAnimationView lottie = dialogView.findViewById(R.id.lottie);
        TextView mTextMessage = dialogView.findViewById(R.id.tv_message);
        mTextMessage.setText(message);
        try{
            lottie.setAnimation(getAssets().open("fingerprintlottie.json"),"fingerprintlottie");
            lottie.playAnimation();
            lottie.setScale(10f);
            lottie.loop(true);
            optionDialog.setView(dialogView);
            optionDialog.setCanceledOnTouchOutside(false);
            optionDialog.setCancelable(false);
            if(!isFinishing()){
                optionDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    interface Extras {

        interface In extends CommonInExtras {
            String RUT = "RUT";
            String DV  = "DV";
            String TIMEOUT  = "TIMEOUT";
        }

        interface Out extends CommonOutExtras {
            String RUT  = "rut";
            String DV  = "dv";
            String CODIGO_AUDITORIA = "codigoAuditoria";
        }
    }
}
