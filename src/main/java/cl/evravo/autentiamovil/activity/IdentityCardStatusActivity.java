/*
 * Queries a web service for the status of an identity document and returns the outcome to the
 * activity that started it. The RUT and serial come either from a scanned barcode (QR text or a
 * Base64 PDF417 payload, parsed in afterExtras) or from the RUT and SERIE extras. onResume derives
 * that pair. prepareFingerprintReader then opens the USB fingerprint reader, possibly after an
 * access prompt, and getInfo asks the reader for its details. infoResult stores the reader serial
 * and calls getStatusNEC, which maps the returned state string to a return code. Outcomes are
 * reported by finishActivity or errorHandlerMethod, which set RESULT_OK with status, code and
 * description extras and finish.
 */
package cl.evravo.autentiamovil.activity;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.data.Pdf417Data;
import cl.evravo.autentiamovil.data.QrData;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.helper.DeviceHelper;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.http.parameters.GetStatusNECResp;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.reader.FingerprintInfo;
import cl.evravo.autentiamovil.reader.FingerprintManager;
import cl.evravo.autentiamovil.reader.FingerprintReader;
import cl.evravo.common.CommonInExtras;
import cl.evravo.common.CommonOutExtras;
import cl.evravo.common.ReturnCode;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * Implements the reader's info callback, so infoResult resumes the flow once the reader reports
 * its serial number.
 */
public class IdentityCardStatusActivity extends AppCompatActivity
        implements FingerprintReader.InfoCallback {

    /**
     * Of these keys, the shown code writes only Out.ESTADO_CEDULA directly; the subclass reads the
     * BARCODE, RUT and SERIE inputs through its own constants holding the same strings.
     */
    interface Extras {
        interface In extends CommonInExtras {
            String BARCODE = "BARCODE";
            String RUT = "RUT";
            String SERIE = "SERIE";
            String URL_DOCUMENT = "URL_DOCUMENT";
            String COD_DOC = "COD_DOCUMENTO";
            String DV = "DV";
            String ORIENTACION = "ORIENTACION";
            String SKIP_TERMS = "SKIP_TERMS";
            String HIDE_RUT = "HIDE_RUT";
            String TIMEOUT = "TIMEOUT";
            String INTENTOS = "INTENTOS";
            String PREVIRED = "PREVIRED";
            String TRASPASO = "TRASPASO";
            String OFFLINE_MODE = "OFFLINE_MODE";
            String INSTITUCION_DEC = "INSTITUCION_DEC";
        }

        interface Out extends CommonOutExtras {
            String NUMERO_SERIE_HUELLERO = "serialNumber";
            String CODIGO_AUDITORIA = "codigoAuditoria";
            String DV = "dv";
            String RUT = "rut";

            String IDENTIDAD_VERIFICADA = "identidadVerificada";
            String NOMBRE = "nombre";
            String APELLIDOS = "apellidos";
            String ENROLADO = "enrolado";
            String FECHA_NACIMIENTO = "fechaNac";
            String FECHA_VENCIMIENTO = "fechaVencimiento";
            String TRANSACTION_ID = "idtx";
            String ESTADO_CEDULA = "estado_cedula";
            String TIPO_LECTOR = "tipoLector";
        }
    }

    private static final String TAG = "EstadoCedula";
    /**
     * Request code handed to FingerprintManager.requestAccess when USB permission has to be asked
     * for.
     */
    private static final int REQUEST_FINGERPRINT_ACCESS = 0x31;

    /**
     * Tracks USB access across onResume calls, so the resume that follows an access prompt takes
     * the WAITING_FOR_PERMISSION branch instead of asking again.
     */
    protected enum InternalState {
        JUST_STARTING, WAITING_FOR_PERMISSION, READY,
    }

    /**
     * Raw scanned text from the BARCODE extra; it is read only when mSerie is empty.
     */
    String mBarcode;

    /**
     * Empty selects barcode mode; any other value is used directly as the serial, together with
     * mRut_.
     */
    String mSerie = "";

    /**
     * RUT supplied alongside SERIE; an empty value with a non-empty mSerie ends the activity with
     * RUT_INVALIDO.
     */
    String mRut_ = "";

    /**
     * Starts at JUST_STARTING and only moves forward, to WAITING_FOR_PERMISSION or READY; it never
     * goes back.
     */
    InternalState mFingerprintCurrentState = InternalState.JUST_STARTING;

    private FingerprintManager mFingerprintManager;
    private FingerprintReader mFingerprintReader;
    private EvravoPreferences mPreferences;


    /**
     * Reader serial reported through infoResult and sent with the status query.
     */
    private String mSerialNumber;
    private QrData mQRData;
    private Pdf417Data mPdf417Data;

    /**
     * RUT and serial chosen in onResume; infoResult reads them later, so they must be set before
     * prepareFingerprintReader runs.
     */
    String mRut;
    String mNs;

    private EvravoWSClient mEvravoWSClient;
    /**
     * The single tracked progress dialog; showDialog replaces it and dismissProgressMessage hides
     * it, both on the UI thread.
     */
    AlertDialog optionDialog;
    UsbManager usbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fingerprint manager below is built from this UsbManager, so it has to be obtained
        // first.
        if (usbManager == null) {
            usbManager = (UsbManager) getSystemService(USB_SERVICE);
        }
        mEvravoWSClient = new EvravoWSClient(this);
        mFingerprintManager = FingerprintManager.getFingerprintManagerInstanceFromVendorId(usbManager, this);
        mPreferences = new EvravoPreferences(this);

        // The dialog stays up until an outcome dismisses it or showDialog replaces it.
        showDialog("Obteniendo estado cédula...");
    }

    /**
     * Runs from the subclass's extra injection before this class's onCreate body, so usbManager,
     * mEvravoWSClient and mPreferences are still null here. An empty barcode, an undecodable
     * Base64 string or a failed parse all end as CODIGO_BARRAS_INVALIDO.
     */
    void afterExtras() {
        try {

            // A non-empty SERIE skips barcode parsing entirely; onResume then uses mRut_ and
            // mSerie instead.
            if (mSerie.equals("")) {
                // Validar y formatear datos código de barras, si existe
                if (TextUtils.isEmpty(mBarcode)) {
                    // Thrown only to reach the catch, which reports an invalid barcode.
                    throw new Exception();
                }
                    /* Si es QR de cedula */
                if (esQRCedula(mBarcode)) {
                    // Reached when the text contains both "http" and "mrz"; anything else has to
                    // be Base64 PDF417.
                    mQRData = new QrData(mBarcode);
                } else /* PDF417 en Base64 */ {
                    // Base64.decode throws IllegalArgumentException on malformed input, and the
                    // generic catch turns that into CODIGO_BARRAS_INVALIDO as well.
                    byte[] mAllBytes = Base64.decode(mBarcode, Base64.DEFAULT);

                    if (mAllBytes == null) {
                        throw new UnsupportedEncodingException();
                    }

                    mPdf417Data = new Pdf417Data(mAllBytes);
                }
            }
        } catch (Exception e) {
            // The result carries an empty card state. Control still returns to the subclass's
            // onCreate, which goes on to run the base onCreate.
            finishActivity("ERROR", ReturnCode.CODIGO_BARRAS_INVALIDO.getCode(), ReturnCode.CODIGO_BARRAS_INVALIDO.getDescription(), "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Barcode mode: RUT and serial come from whichever parsed form afterExtras left.
        if (mSerie.equals("")) {
            try {
                String rut;
                String ns;

                if (mQRData != null) {
                    rut = mQRData.getRun();
                    ns = mQRData.getSerial();

                } else /* PDF417 */ {
                    // Rebuilds the RUT with its check digit, e.g. rut "12345678" and dv "9" give
                    // "12345678-9". With neither form parsed, the resulting exception lands in the
                    // generic catch as ERROR_GENERICO.
                    rut = String.format("%s-%s", mPdf417Data.rut, mPdf417Data.dv);
                    ns = mPdf417Data.numeroSerie;
                }

                // Checked after extraction and before any reader work, since the status query
                // needs the network.
                if (!DeviceHelper.hasConnection(this)) {
                    throw new EvravoMovilException("ERROR", ReturnCode.VERIFICATION_SIN_INTERNET);
                }

                this.mRut = rut;
                this.mNs = ns;

                prepareFingerprintReader();
                return;
            } catch (EvravoMovilException e) {
                // Passes the exception's own status and return code into the result.
                finishActivity(e.status, e.returnCode.getCode(), e.returnCode.getDescription(), "");
            } catch (Exception e) {
                // ERROR_GENERICO's description is a format string, filled here with the exception
                // message.
                finishActivity("ERROR", ReturnCode.ERROR_GENERICO.getCode(), String.format(ReturnCode.ERROR_GENERICO.getDescription(), e.getMessage()), "");
            }
        } else {
            // Manual mode needs a RUT alongside the serial.
            if (mRut_.equals("")) {
                finishActivity("ERROR", ReturnCode.RUT_INVALIDO.getCode(), ReturnCode.RUT_INVALIDO.getDescription(), "");
                return;
            }
            this.mRut = mRut_;
            this.mNs  = mSerie;

            prepareFingerprintReader();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the dialog before the window goes away, and releases the reader if one was opened.
        dismissProgressMessage();
        if (mFingerprintReader != null) {
            mFingerprintReader.close();
        }
        if (mFingerprintManager != null) {
            mFingerprintManager = null;
        }
        super.onDestroy();
    }

    /* ********************************************************************************************* */
    /* WEB SERVICE */
    /* ********************************************************************************************* */


    void getStatusNEC(String rut, String serie) {
        try {
            // The result arrives through the callback. The stored "INSTITUTION" preference and the
            // reader serial from infoResult are sent along with the RUT and serial.
            mEvravoWSClient.getStatusNEC(rut, serie, mSerialNumber, mPreferences.getString("INSTITUTION"), new ResponseCallback() {
                @Override
                public void onResponseSuccess(Bundle result) {
                    try {
                        // The service's JSON sits in the "result" entry and is mapped onto
                        // GetStatusNECResp.
                        String resultJson = result.getString("result");

                        GetStatusNECResp response = new Gson().fromJson(resultJson, GetStatusNECResp.class);
                        String estado = response.getEstado();

                        // Known states map to fixed outcomes: VIGENTE and DOCUMENTO VIGENTE end as
                        // OK with EXITO, and the others end as ERROR with their own code, e.g.
                        // "BLOQUEO: TEMPORAL" gives ERROR_CEDULA_BLOQUEADA_TEMPORAL. Each of these
                        // branches returns the raw state string in ESTADO_CEDULA.
                        if (estado.equals("VIGENTE")) {
                            finishActivity("OK", ReturnCode.EXITO.getCode(), ReturnCode.EXITO.getDescription(), estado);
                            return;
                        } else if (estado.equals("NO VIGENTE")) {
                            finishActivity("ERROR", ReturnCode.ERROR_CEDULA_NO_VIGENTE.getCode(), ReturnCode.ERROR_CEDULA_NO_VIGENTE.getDescription(), estado);
                            return;
                        } else if (estado.equals("BLOQUEO: DEFINITIVO")) {
                            finishActivity("ERROR", ReturnCode.ERROR_CEDULA_BLOQUEADA.getCode(), ReturnCode.ERROR_CEDULA_BLOQUEADA.getDescription(), estado);
                            return;
                        } else if (estado.equals("BLOQUEO: TEMPORAL")) {
                            finishActivity("ERROR", ReturnCode.ERROR_CEDULA_BLOQUEADA_TEMPORAL.getCode(), ReturnCode.ERROR_CEDULA_BLOQUEADA_TEMPORAL.getDescription(), estado);
                            return;
                        } else if (estado.equals("CONTINGENCIA")) {
                            finishActivity("ERROR", ReturnCode.ERROR_SERVICIO_EN_CONTINGENCIA.getCode(), ReturnCode.ERROR_SERVICIO_EN_CONTINGENCIA.getDescription(), estado);
                            return;
                        } else if (estado.equals("DOCUMENTO VIGENTE")) {
                            finishActivity("OK", ReturnCode.EXITO.getCode(), ReturnCode.EXITO.getDescription(), estado);
                            return;
                        }

                        // Any other state ends as ERROR_GENERICO, with the service's own glosa as
                        // the description.
                        finishActivity("ERROR", ReturnCode.ERROR_GENERICO.getCode(), response.getGlosa(), estado);

                    } catch (Exception e) {
                        // A null state or a null parsed response lands here, with an empty card
                        // state.
                        finishActivity("ERROR", ReturnCode.ERROR_GENERICO.getCode(), String.format(ReturnCode.ERROR_GENERICO.getDescription(), e.getMessage()), "");
                    } finally {
                        // Runs after finishActivity in every branch, so the dialog is closed as
                        // the activity finishes.
                        dismissProgressMessage();
                    }

                }

                @Override
                public void onResponseError(EvravoMovilException e) {
                    // Codes 9000 and 201 take errorHandlerMethod's default branch, which uses the
                    // exception's status text as the description; 9000 is reported there under
                    // INVALID_TOKEN's code. Any other code ends as ERROR with the return code's
                    // own code and description.
                    if (e.returnCode.getCode() == 9000 || e.returnCode.getCode() == 201)
                        errorHandlerMethod("", e);
                    else
                        errorHandlerMethod("ERROR", e);
                }
            });
        } catch (Exception e) {
            // Failures while sending the request, before any callback runs, end as a generic
            // error.
            e.printStackTrace();
            errorHandlerMethod("ERROR", new EvravoMovilException("ERROR", ReturnCode.ERROR_GENERICO));
        }
    }

    /* ********************************************************************************************* */


    private boolean esQRCedula(String barcode) {
        // Empty or null text is never treated as a QR.
        return !TextUtils.isEmpty(barcode) && barcode.contains("http") && barcode.contains("mrz");
    }

    /**
     * Always returns RESULT_OK, so the caller has to read ESTADO and CODIGO_RESPUESTA to tell
     * outcomes apart.
     */
    private void finishActivity(String status, int response_code, String response_glosa, String estado) {
        Intent intent = new Intent();
        intent.putExtra("ESTADO", status);
        intent.putExtra("CODIGO_RESPUESTA", response_code);
        intent.putExtra("DESCRIPCION", response_glosa);
        intent.putExtra(Extras.Out.ESTADO_CEDULA, estado);

        setResult(RESULT_OK, intent);
        finish();
    }


    /* *************************************************************************************
     * FINGERPRINT METHODS
     * ************************************************************************************* */

    /*
     * InfoCallback
     */
    @Override
    public void infoResult(FingerprintInfo info) {
        // The serial is cached in preferences; errorHandlerMethod deletes it again on an
        // INVALID_TOKEN error.
        this.mSerialNumber = info.serialNumber;
        mPreferences.setString("FINGERPRINT_SERIAL_NUMBER", this.mSerialNumber);

        // Continues with the pair stored by onResume; the subclass runs this query on a background
        // executor.
        getStatusNEC(mRut, mNs);
    }

    void getInfo() {
        // The reader query runs off the calling thread; showDialog posts its UI work back with
        // runOnUiThread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    showDialog("Cargando...");
                    // The answer comes back through infoResult, because this activity is passed as
                    // the callback.
                    mFingerprintReader.getInfo(IdentityCardStatusActivity.this);

                } catch (Exception e) {
                    // The empty status routes to errorHandlerMethod's default branch, with the
                    // exception message as the description.
                    errorHandlerMethod("", new EvravoMovilException(e.getMessage(), ReturnCode.ERROR_GENERICO));
                }
            }
        });

    }

    /*
     * Handles the fingerprint reader communication state machine
     * If this method is called from an Activity.onResume(), there will be 3 cases possible:
     *  1 - There are no USB devices attached: error
     *  2 - There are USB devices attached, but we have no permission to access them (we will present
     *      the dialog asking for permission)
     *  3 - There are USB devices attached and we have permission to access them
     */
    private void prepareFingerprintReader() {

        try {
            if (mFingerprintCurrentState.equals(InternalState.JUST_STARTING)) {
                // No attached device ends the flow as VERIFICATION_DISPOSITIVO_NO_CONECTADO.
                if (!mFingerprintManager.isUsbPresent()) {
                    throw new EvravoMovilException("ERROR", ReturnCode.VERIFICATION_DISPOSITIVO_NO_CONECTADO);
                }
                if (mFingerprintManager.isUsbAccessible()) {
                    mFingerprintCurrentState = InternalState.READY;

                    mFingerprintReader = mFingerprintManager.getReader(this);
                    getInfo();

                } else {
                    // The state is set before asking, so the onResume after the prompt checks the
                    // grant instead of requesting again.
                    mFingerprintCurrentState = InternalState.WAITING_FOR_PERMISSION;
                    mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
                }
            } else if (mFingerprintCurrentState.equals(InternalState.WAITING_FOR_PERMISSION)) {


                // On the resume after the access prompt, a granted reader is opened and a denied
                // one ends the activity with an error.
                if (!mFingerprintManager.isUsbAccessible()) {
                    throw new EvravoMovilException("ERROR", ReturnCode.ACCESO_HUELLERO_DENEGADO);
                }
                mFingerprintCurrentState = InternalState.READY;

                mFingerprintReader = mFingerprintManager.getReader(this);
                getInfo();
            } else if (mFingerprintCurrentState.equals(InternalState.READY)) {
                // Later resumes reopen the reader and query its info again, which repeats the
                // status request.
                mFingerprintReader = mFingerprintManager.getReader(this);
                getInfo();
            }
        } catch (EvravoMovilException e) {
            // Rewrapped so that the return code's description becomes the status text, while the
            // original status, e.g. "ERROR", picks the errorHandlerMethod branch.
            errorHandlerMethod(e.status, new EvravoMovilException(e.returnCode.getDescription(), e.returnCode));
        } catch (Exception ex) {
            errorHandlerMethod("", new EvravoMovilException(ex.getMessage(), ReturnCode.ERROR_GENERICO));
        }
    }

    public void showDialog(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one dialog is tracked, so a showing one is closed before it is replaced.
                if (optionDialog != null && optionDialog.isShowing())
                    optionDialog.dismiss();
                optionDialog = new AlertDialog.Builder(IdentityCardStatusActivity.this).create();
                View view = getLayoutInflater().inflate(R.layout.progress_layout, null);

                final LottieAnimationView lottieAnimationView = view.findViewById(R.id.lottie);
                TextView textView = view.findViewById(R.id.tv_message);

                textView.setText(msg);
                try {
                    // A missing or unreadable animation asset is only logged; the dialog is still
                    // shown.
                    lottieAnimationView.setAnimation(getAssets().open("fingerprintlottie.json"), "fingerprintlottie");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lottieAnimationView.playAnimation();
                lottieAnimationView.setScale(10f);
                lottieAnimationView.loop(true);

                optionDialog.setView(view);
                // Neither outside touches nor back can dismiss it; only code closes it.
                optionDialog.setCanceledOnTouchOutside(false);
                optionDialog.setCancelable(false);
                optionDialog.show();
            }
        });
    }

    /**
     * Like finishActivity but without the card-state extra; it also returns RESULT_OK.
     */
    void finishActivityWithError(String estado, int responseCode, String glosa) {
        Intent result = new Intent();

        result.putExtra("CODIGO_RESPUESTA", responseCode);
        result.putExtra("ESTADO", estado);
        result.putExtra("DESCRIPCION", glosa);
        setResult(RESULT_OK, result);
        finish();
    }

    public void errorHandlerMethod(String estado, EvravoMovilException e) {
        dismissProgressMessage();
        // An invalid token clears the cached reader serial before the result is chosen.
        if (e.returnCode.getCode() == ReturnCode.INVALID_TOKEN.getCode()) {
            Log.d(TAG, "borrando número de serie...");
            mPreferences.deleteKey("FINGERPRINT_SERIAL_NUMBER");
        }

        // A known status is passed through with the return code's code and description, e.g.
        // "ERROR" with ACCESO_HUELLERO_DENEGADO returns that code and its description.
        switch (estado) {
            case "OK":
                finishActivityWithError("OK", e.returnCode.getCode(), e.returnCode.getDescription());
                break;

            case "PENDIENTE":
                finishActivityWithError("PENDIENTE", e.returnCode.getCode(), e.returnCode.getDescription());
                break;

            case "CANCELADO":
                finishActivityWithError("CANCELADO", e.returnCode.getCode(), e.returnCode.getDescription());
                break;

            case "NO_OK":
                finishActivityWithError("NO_OK", e.returnCode.getCode(), e.returnCode.getDescription());
                break;

            case "ERROR":
                finishActivityWithError("ERROR", e.returnCode.getCode(), e.returnCode.getDescription());
                break;

            default:

                // An empty or unknown status: code 9000 is reported as INVALID_TOKEN and any other
                // as ERROR_GENERICO, each with the exception's status text as the description.
                if (e.returnCode.getCode() == 9000)
                    finishActivityWithError("ERROR", ReturnCode.INVALID_TOKEN.getCode(), e.status);
                else
                    finishActivityWithError("ERROR", ReturnCode.ERROR_GENERICO.getCode(), e.status);

        }
    }

    /**
     * Posted to the UI thread so it can be called from background work such as getInfo's task.
     */
    protected void dismissProgressMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (optionDialog != null && optionDialog.isShowing())
                    optionDialog.dismiss();

                Log.v(TAG, "dialog dismissed");
            }
        });
    }
}
