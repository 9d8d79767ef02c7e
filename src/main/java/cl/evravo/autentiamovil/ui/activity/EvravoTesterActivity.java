/*
 * Runs manual checks of the app's dependencies from one screen: a barcode scan through an implicit
 * intent, a reachability check of the configured server URL, a fingerprint capture through a USB
 * reader, and a chain that scans a barcode, reads the identity card chip in InfoNFCActivity and
 * then posts an audit to the web service. Each button handler starts its check and the result
 * comes back through onActivityResult, reader callbacks or a ResponseCallback. Results appear
 * either as AlertDialogs or in a TestResultFragment whose secondary button copies the audit code
 * or the reader serial. The fingerprint check is a small state machine in mFingerprintCurrentState
 * that is saved across recreation, and both the connection test and the capture share the
 * mProgressDialog field.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.data.remote.models.response.GenAuditResponseDto;
import cl.evravo.autentiamovil.databinding.ActivityTesterBinding;
import cl.evravo.autentiamovil.databinding.ProgressLayoutBinding;
import cl.evravo.autentiamovil.helper.AppHelper;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.helper.DeviceHelper;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.reader.FingerprintGrantReceiver;
import cl.evravo.autentiamovil.reader.FingerprintImage;
import cl.evravo.autentiamovil.reader.FingerprintInfo;
import cl.evravo.autentiamovil.reader.FingerprintManager;
import cl.evravo.autentiamovil.reader.FingerprintReader;
import cl.evravo.autentiamovil.ui.fragment.FragmentTag;
import cl.evravo.autentiamovil.ui.fragment.TestResultFragment;
import cl.evravo.autentiamovil.ui.utils.InternalState;
import cl.evravo.autentiamovil.utils.Utils;
import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Pantalla que permite visualizar y testear algunas funciones del SDK.
 * (connectivity, barcodes, biometria)
 * basicamente un test para ver si estan funcionando todas las dependencias
 */
public class EvravoTesterActivity extends BaseActivity
        implements FingerprintReader.ScanCallback, FingerprintReader.InfoCallback,
        FingerprintGrantReceiver, TestResultFragment.TestResultFragmentListener {
    /**
     * Log tag for every Log call in this activity.
     */
    private static final String TAG = "EvravoMovilTest";
    private static final String EMPTY_STRING = "";
    /**
     * Keys read from the result extras of InfoNFCActivity in onInfoCedulaResult;
     * RUN_NFC_MODIFIED_KEY is read with getInt, the image keys with getByteArray.
     */
    public static final String RUN_NFC_MODIFIED_KEY = "mRut";
    public static final String NAMES_NFC_KEY = "nombres";
    public static final String SURNAMES_NFC_KEY = "apellidos";
    public static final String DOB_NFC_KEY = "fechaNac";
    public static final String GENDER_NFC_KEY = "sexo";
    public static final String EXPIRATION_DATE_NFC_KEY = "fecha_vencimiento";
    private static final String NATIONALITY_NFC_KEY = "nacionalidad";
    public static final String FACE_NFC_KEY = "retrato";
    public static final String SIGN_NFC_KEY = "firma";

    /**
     * Prefixed to each Base64 image when facePhotoSign is built, so the face and the signature
     * each become a JPEG data URI.
     */
    public static final String URI_STANDARD = "data:image/jpeg;base64,";
    private static final String AUDIT_SOURCE = "ANDROID";
    private static final String BASE_64_TYPE = "Base64";

    /**
     * Keys and fixed values of the JSON object built in onInfoCedulaResult and sent to genAudit as
     * procesoFirma.
     */
    private static final String TYPE = "LECTURA_CHIP_CEDULA";
    private static final String RESULT_KEY = "resultado";
    private static final String TYPE_KEY = "type";
    private static final String RUT_KEY = "rut";
    private static final String NAME_KEY = "nombre";
    private static final String WIDTH_KEY = "muestraWidth";
    private static final String HEIGHT_KEY = "muestraHeight";
    private static final String SERIAL_NUMBER_KEY = "numeroSerieLector";
    private static final String FINGERPRINT_TYPE_KEY = "tipoLector";
    private static final String OPERATOR_RUT_KEY = "rutOperador";
    private static final String INSTITUTION_KEY = "institucion";
    private static final String APP_VERSION_KEY = "versionApp";
    private static final String DEVICE_OPERATOR_KEY = "operadorMovil";
    private static final String IP_KEY = "ip";
    private static final String ANDROID_ID_KEY = "androidId";
    private static final String GPS_KEY = "ubicacion";
    private static final String OPERATION_KEY = "operacion";
    private static final String OPERATION = "LECTURA";
    private static final String ORIGIN_KEY = "origen";
    /**
     * Sent both as the JSON result and as the resultCode argument of genAudit, whatever the chip
     * read returned.
     */
    private static final String SUCCESS_RESULT = "0000";
    private static final String PURPOSE_KEY = "proposito";
    private static final int PURPOSE = 25;
    private static final String RESPONSE_CODE_KEY = "CODIGO_RESPUESTA";
    private static final String DOB_KEY = "fechaNac";
    private static final String DOE_KEY = "fechaVenc";
    private static final String GENDER_KEY = "sexo";
    private static final String NATIONALITY_KEY = "nacionalidad";
    /**
     * Holds the last value found under an extra named "barcode" (any case) from either barcode
     * flow; onBarcodeCedulaResult forwards it to InfoNFCActivity.
     */
    private String mBarcode = EMPTY_STRING;
    /**
     * Built as "names surnames" from the chip result; it is shown in the NFC result fragment and
     * sent in the audit.
     */
    private String mName = EMPTY_STRING;


    /**
     * Request codes that onActivityResult switches on; they must stay distinct from each other and
     * from REQUEST_FINGERPRINT_ACCESS.
     */
    private static final int REQUEST_INTENT_BARCODE = 1;
    private static final int REQUEST_INTENT_BARCODE_CEDULA = 2;
    private static final int REQUEST_INTENT_INFO_CEDULA = 3;
    private ActivityTesterBinding activityTesterBinding;
    private EvravoPreferences mEvravoPreferences;
    private FingerprintManager mFingerprintManager;
    private FingerprintReader mFingerprintReader;
    /**
     * Set by infoResult before the capture starts, and read later by drawFingerPrintImageFragment
     * and copySerialToClipboard, so it is null until the first info result arrives.
     */
    private FingerprintInfo mFingerprintInfo;

    /**
     * Loading dialog shown by showDialog during the audit call; the genAudit callbacks dismiss it.
     */
    AlertDialog optionDialog;

    public UsbManager usbManager;

    /**
     * Replaced with a new dialog by every connectionTest and startCaptureFingerprint, so it always
     * refers to the most recent progress dialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Audit number from the last successful genAudit response; the NFC result fragment's secondary
     * button copies it, and it stays empty until then.
     */
    private String auditoria = EMPTY_STRING;

    private EvravoWSClient evravoWSClient;

    private static final String FINGERPRINT_STATE = "FINGER_PRINT_STATE";
    /**
     * Starts at JUST_STARTING; testHuella moves it to READY or WAITING_FOR_PERMISSION, and
     * initialize restores it from the saved state.
     */
    InternalState mFingerprintCurrentState = InternalState.JUST_STARTING;

    /**
     * Passed to requestAccess; the matching result comes back through onActivityResult and
     * onRequestFingerprintAccessResult.
     */
    private static final int REQUEST_FINGERPRINT_ACCESS = 49;
    Button finger_button;

    /**
     * Raw bytes from the last chip read; both must be present for the audit path in
     * onInfoCedulaResult to run.
     */
    private byte[] faceImage = null;
    private byte[] signImage = null;

    /**
     * Constant names are used as dialog titles through name(), with ":" appended by showMessage.
     */
    enum MessageTitle{Error, Resultado}

    /**
     * Reached once access to the reader is granted. The state is set to READY so that a later tap
     * goes straight to capture in testHuella, and the button is disabled until getInfo enables it
     * again.
     */
    @Override
    public void onFingerprintAccessGranted() {
        //Se intenta leer la huella de nuevo
        mFingerprintCurrentState = InternalState.READY;
        finger_button.setClickable(false);
        mFingerprintReader = mFingerprintManager.getReader(this);
        startCaptureFingerprint();
    }

    @Override
    public void onFingerprintAccessDenied() {
        showMessage(MessageTitle.Error.name(), getString(R.string.fingerprint_access_denied));
    }

    @Override
    public void onFingerprintAccessError() {
        showMessage(MessageTitle.Error.name(), getString(R.string.fingerprint_permission_error));
    }

    /**
     * Last step of the capture chain: getInfo, then infoResult, then capture, then this method.
     * The chain starts on an AsyncTask worker, so the UI work is posted to the main thread.
     */
    @Override
    public void scanResult(FingerprintImage fingerprintImage) {
        runOnUiThread(() -> {
            mProgressDialog.dismiss();
            drawFingerPrintImageFragment(fingerprintImage);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The state is saved by its enum name so initialize can restore it with valueOf; this keeps,
     * for example, WAITING_FOR_PERMISSION across a rotation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(FINGERPRINT_STATE, mFingerprintCurrentState.name());
        super.onSaveInstanceState(outState);
    }

    /**
     * Called with the reader info; it stores the info and only then starts the capture with this
     * activity as ScanCallback, so mFingerprintInfo is set before scanResult needs it.
     */
    @Override
    public void infoResult(FingerprintInfo fingerprintInfo) {
        try {
            mFingerprintInfo = fingerprintInfo;
            mFingerprintReader.capture(this);
        }catch(Exception e) {
            // showMessage also dismisses the capture progress dialog, so a failure here does not
            // leave the spinner on screen.
            showMessage(MessageTitle.Error.name(), (e.getMessage() != null) ? e.getMessage() :
                    getString(R.string.fingerprint_not_working_correctly));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(savedInstanceState);

    }



    /**
     * The order matters: usbManager must exist before it is passed to the manager factory, and the
     * binding must be inflated before attachView reads the button from it.
     */
    private void initialize(Bundle savedInstanceState){
        if(usbManager == null)
            usbManager = (UsbManager) getSystemService (Context.USB_SERVICE);

        if (savedInstanceState != null) {
            mFingerprintCurrentState = InternalState.valueOf(savedInstanceState.getString(FINGERPRINT_STATE));
        }
        activityTesterBinding = ActivityTesterBinding.inflate(getLayoutInflater());
        setContentView(activityTesterBinding.getRoot());

        try{
            // The second assignment replaces the first, so the vendor-id manager is the one kept;
            // if either call throws, the error is shown and the field keeps whatever was assigned
            // before the failure.
            mFingerprintManager = FingerprintManager.getInstance(this);
            mFingerprintManager = FingerprintManager.getFingerprintManagerInstanceFromVendorId(usbManager, this);
        }catch (Exception e){
            showMessage(MessageTitle.Error.name(), (e.getMessage() != null) ? e.getMessage() :
                    getString(R.string.fingerprint_not_working_correctly));
        }
        mEvravoPreferences = new EvravoPreferences(this);
        evravoWSClient = new EvravoWSClient(this);

        attachView();
    }

    /**
     * True only when both stored preference values equal the expected strings exactly;
     * Objects.equals yields false, not an exception, when a preference is missing and returns
     * null.
     */
    private boolean isAppConfiguredAlready() {
        final String IS_FIRST_START_UP_KEY = "FIRST_START";
        final String DATA_CONFIGURATION_KEY = "DATA_CONFIGURATION";
        final String DATA_CONFIG_CODE_OK = "00002";
        final String FALSE_VALUE = "false";

        return java.util.Objects.equals(mEvravoPreferences.getString(IS_FIRST_START_UP_KEY), FALSE_VALUE) &&
                java.util.Objects.equals(mEvravoPreferences.getString(DATA_CONFIGURATION_KEY), DATA_CONFIG_CODE_OK);
    }

    private void attachView(){
        finger_button = activityTesterBinding.btFingerprint;
    }

    /**
     * Starts the chip flow: a barcode scan whose result goes to onBarcodeCedulaResult. If the app
     * is not configured, or no activity handles the action (startActivityForResult then throws),
     * only an error dialog is shown.
     */
    public void cedulaNuevaTest(View v) {
        try{
            if(!isAppConfiguredAlready())
                showMessageAndCloseActivity(MessageTitle.Error.name(), getString(R.string.test_activity_no_fingerprint_reader_error_message));
            else{
                Intent intent = new Intent();
                intent.setAction("cl.evravo.operacion.BARCODE");
                intent.putExtra("REVERSE", false);
                startActivityForResult(intent, REQUEST_INTENT_BARCODE_CEDULA);
            }
        }catch (Exception e){
            showMessageAndCloseActivity(MessageTitle.Error.name(), getString(R.string.test_activity_no_fingerprint_reader_error_message));
        }
    }

    /**
     * Same barcode intent as the chip flow, but it has no configuration check and no try block,
     * and its result is only displayed by onBarcodeResult.
     */
    public void barcodeTest(View v) {
        Intent intent = new Intent();
        intent.setAction("cl.evravo.operacion.BARCODE");
        intent.putExtra("REVERSE", false);

        startActivityForResult(intent, REQUEST_INTENT_BARCODE);
    }

    /**
     * The progress dialog is shown before the background check starts; getConnectionStatus
     * dismisses it in a finally block once the check ends.
     */
    public void connectionTest(View v){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getString(R.string.connection_test_title));
        mProgressDialog.setMessage(getString(R.string.connection_test_message));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        getConnectionStatus();
    }
    /**
     * The button is disabled first to block repeated taps; testHuella or getInfo enables it again
     * on every path.
     */
    public void huellerosTest(View v){
        finger_button.setClickable(false);
        testHuella();
    }
    /**
     * Chooses the next step from mFingerprintCurrentState. JUST_STARTING with no USB device raises
     * a "not connected" error; with access it goes READY and captures; otherwise it asks for
     * permission. WAITING_FOR_PERMISSION asks again. READY reopens the reader and captures.
     */
    private void testHuella() {

        try {
            if (mFingerprintCurrentState.equals(InternalState.JUST_STARTING)) {
                // This exception is thrown inside the try, so the EvravoMovilException catch below
                // turns it into an error dialog.
                if (!mFingerprintManager.isUsbPresent()) {
                    enableButton();
                    throw new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_DISPOSITIVO_NO_CONECTADO);
                } else if (mFingerprintManager.isUsbAccessible()) {
                    mFingerprintCurrentState = InternalState.READY;
                    mFingerprintReader = mFingerprintManager.getReader(this);
                    startCaptureFingerprint();
                } else {
                    enableButton();
                    // The grant arrives later through onActivityResult, processAccessGrant and one
                    // of the FingerprintGrantReceiver callbacks, not as a return value here.
                    mFingerprintCurrentState = InternalState.WAITING_FOR_PERMISSION;
                    //FingerprintGrantReceiver
                    mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
                }
            } else if (mFingerprintCurrentState.equals(InternalState.WAITING_FOR_PERMISSION)) {
                enableButton();
                mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
            } else if (mFingerprintCurrentState.equals(InternalState.READY)) {
                // A reader left open by an earlier test is closed before a new one is taken from
                // the manager.
                if (mFingerprintReader != null && mFingerprintReader.isOpen)
                    mFingerprintReader.close();
                mFingerprintReader = mFingerprintManager.getReader(this);
                startCaptureFingerprint();
            }
        }catch (EvravoMovilException e) {
            enableButton();
            showMessageAndCloseActivity(MessageTitle.Error.name(), e.getMessage());

        }catch (Exception e) {
            enableButton();
            showMessageAndCloseActivity(MessageTitle.Error.name(),
                    getString(R.string.test_activity_no_fingerprint_reader_error_message));
        }
    }


    /**
     * Needs mFingerprintReader to be set, because the cancel listener uses it. Cancelling the
     * dialog stops the capture, closes the reader and finishes the activity.
     */
    private void startCaptureFingerprint(){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.captura_huella_test);
        mProgressDialog.setMessage(getText(R.string.espera_huella));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mFingerprintReader.cancelCapture();
                mFingerprintReader.close();
                finish();
            }
        });
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        getInfo();
    }

    /**
     * The reader call runs on the AsyncTask serial executor, so enableButton runs at once on the
     * calling thread without waiting for the info or the scan.
     */
    void getInfo() {

        AsyncTask.execute(() -> {
            try {
                mFingerprintReader.getInfo(this);
            } catch (Exception e) {
                showMessage(MessageTitle.Error.name(), (e.getMessage() != null) ? e.getMessage() :
                        getString(R.string.fingerprint_not_working_correctly));
            }
        });
        enableButton();
    }

    /**
     * The title embeds mFingerprintInfo.serialNumber, and the image is the captured bitmap turned
     * into bytes; no audit code is passed for this flow.
     */
    private void drawFingerPrintImageFragment(FingerprintImage fingerprintImage){
        TestResultFragment testResultFragment = new TestResultFragment();
        Bundle bundle = getBundleForFragment(
                "Resultado: " + "\n" +
                        "Nro Serie: " + "\n" +
                        mFingerprintInfo.serialNumber + "\n" +
                        " Huella:",
                        "Aceptar",
                        "Copiar Nro. Serie",
                Utils.bitmapToByteArray(fingerprintImage.getBitmap()),
                null,
                TestResultFragment.TestResultFragmentFlow.FINGERPRINT
                );
        testResultFragment.setArguments(bundle);
        testResultFragment.show(getSupportFragmentManager(), FragmentTag.TEST_RESULT.name());
    }
    /**
     * The image is the chip's face photo, and the title uses mName as set in onInfoCedulaResult.
     */
    private void drawNFCDataFragment(byte[] byteArrayImage, String codAuditoria){
        TestResultFragment testResultFragment = new TestResultFragment();
        Bundle bundle = getBundleForFragment(
                "Resultado: " + "\n" +
                        "Titular: " + mName + "\n" +
                        " Retrato:",
                "Finalizar",
                getString(R.string.test_result_fragment_copy_audit),
                byteArrayImage,
                "Auditoría: " + codAuditoria,
                TestResultFragment.TestResultFragmentFlow.NFC
        );
        testResultFragment.setArguments(bundle);
        testResultFragment.show(getSupportFragmentManager(), FragmentTag.TEST_RESULT.name());
    }

    /**
     * Packs every argument under fixed string keys; the flow goes in by its enum name, and
     * codigoAuditoria may be null, as in the fingerprint flow.
     */
    private Bundle getBundleForFragment(String fragmentTitle,
                                        String primaryButtonLabel,
                                        String secondaryButtonLabel,
                                        byte[] image, String codigoAuditoria,
                                        TestResultFragment.TestResultFragmentFlow fragmentFlow){
        Bundle bundle = new Bundle();
        bundle.putString("FRAGMENT_TITLE", fragmentTitle);
        bundle.putString("TYPE", fragmentFlow.name());
        bundle.putString("PRIMARY_BUTTON_TEXT", primaryButtonLabel);
        bundle.putString("SECONDARY_BUTTON_TEXT", secondaryButtonLabel);
        bundle.putByteArray("BYTE_ARRAY_IMAGE", image);
        bundle.putString("codigoAuditoria", codigoAuditoria);

        return bundle;
    }

    /**
     * Posts the dismiss, so it can be called from the background thread of getConnectionStatus.
     */
    void dismissProgress(){
        runOnUiThread(() -> mProgressDialog.dismiss());
    }

    /**
     * Runs the check off the main thread. Only the three listed exceptions set a specific message;
     * any other failure reaches the result as connected false with an empty messageError, which
     * falls back to message_no_internet. If URL_BASE is not stored, DEFAULT_URL_BASE is tested.
     */
    void getConnectionStatus(){

        AsyncTask.execute(() -> {
            try {
                String messageError = EMPTY_STRING;
                boolean connected = false;
                String url = mEvravoPreferences.getString("URL_BASE", EvravoWSClient.DEFAULT_URL_BASE);
                try{
                    connected = isConnectedToServer(url);
                }catch (SocketTimeoutException e){ messageError = getString(R.string.inet_connection_error_no_internet);
                }catch (UnknownHostException e){ messageError = getString(R.string.inet_conenction_error_url_not_recognized);
                }catch (MalformedURLException e){ messageError = getString(R.string.inet_connection_error_wrong_url);}
                if(!connected){
                    showMessage(MessageTitle.Resultado.name(), getString(R.string.inet_connection_falied_test_message)
                            + (TextUtils.isEmpty(messageError) ? getString(R.string.message_no_internet) : messageError));
                }else{
                    showMessage(MessageTitle.Resultado.name(), getString(R.string.inet_connection_success_message) + url);
                }
            } finally {
                dismissProgress();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Closes an open reader before finishing, so the USB reader is not left open after the screen
     * closes.
     */
    public void onFinish(View v){
        if(mFingerprintReader != null && mFingerprintReader.isOpen)
            mFingerprintReader.close();
        finish();
    }
    /**
     * Returns true once a connection opens within 5000 ms; it sends no request and reads no
     * response code. Timeout, unknown host and malformed URL are rethrown for getConnectionStatus
     * to tell apart, and every other exception yields false.
     */
    public static boolean isConnectedToServer(String url) throws SocketTimeoutException, UnknownHostException, MalformedURLException {
        URLConnection connection = null;
        try {
            URL myUrl = new URL(url);
            connection = myUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.connect();
            return true;
        }catch (SocketTimeoutException e){
            throw e;
        }catch (UnknownHostException e){
            throw e;
        }catch (MalformedURLException e){
            throw e;
        }catch (Exception e) {
            return false;
        } finally {
            // HttpsURLConnection extends HttpURLConnection, so both are disconnected; when new URL
            // throws, connection is still null and the instanceof test skips it.
            if (connection instanceof java.net.HttpURLConnection)
                ((java.net.HttpURLConnection) connection).disconnect();
        }
    }
    /**
     * The title gets ":" appended, and the positive button has no listener, so pressing it only
     * closes the dialog.
     */
    void showMessage(String tittle, String message){
        // mProgressDialog exists only after connectionTest or startCaptureFingerprint. The dismiss
        // is posted to the UI thread, so callers may run on any thread.
        if(mProgressDialog != null && mProgressDialog.isShowing())
            dismissProgress();

        runOnUiThread(() -> new AlertDialog.Builder(EvravoTesterActivity.this)
                .setMessage(message)
                .setTitle(tittle + ":")
                .setCancelable(false)
                .setPositiveButton(R.string.accept, null)
                .create()
                .show());
    }
    /**
     * Builds the same non-cancelable dialog as showMessage but leaves any progress dialog as it
     * is.
     */
    void showMessageAndCloseActivity(String tittle, String message){
        runOnUiThread(() -> new AlertDialog.Builder(EvravoTesterActivity.this)
                .setMessage(message)
                .setTitle(tittle + ":")
                .setCancelable(false)
                .setPositiveButton(R.string.accept, null)
                .create()
                .show());
    }

    /**
     * Sends each request code to its handler; codes not listed are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_INTENT_BARCODE:
                onBarcodeResult(resultCode, data);
                break;
            case REQUEST_INTENT_BARCODE_CEDULA:
                onBarcodeCedulaResult(data);
                break;
            case REQUEST_INTENT_INFO_CEDULA:
                onInfoCedulaResult(resultCode, data);
                break;
            case REQUEST_FINGERPRINT_ACCESS:
                onRequestFingerprintAccessResult(resultCode, data);
        }
    }

    /**
     * resultCode is only logged, so a cancelled scan that still carries extras is displayed too.
     * Each extra adds "key : value" and a blank line; for example extras {barcode=123} give
     * "barcode : 123" and also store "123" in mBarcode.
     */
    void onBarcodeResult(int resultCode, Intent data){
        String resultDesc = EMPTY_STRING;
        try {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "RESULT_OK");
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "RESULT_CANCELED");
            }

            if (data == null) {
                Log.d(TAG, "Intent result null");
                throw new  Exception("Intent result null");
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                Log.d(TAG, "Bundle result null");
                throw new  Exception("Bundle result null");
            }
            for (String key : data.getExtras().keySet()) {
                Object value = bundle.get(key);
                if(key.equalsIgnoreCase("barcode")){
                    mBarcode  = value.toString();
                }
                resultDesc += String.format("%s : %s\n\n", key, value);
                Log.d(TAG, String.format("%s : %s", key, value));
            }
            showMessage(MessageTitle.Resultado.name(), resultDesc);
        }catch(Exception e){
            showMessage(MessageTitle.Error.name(), (e.getMessage() != null) ? e.getMessage() :
                    getString(R.string.fingerprint_not_working_correctly));

        }
    }

    /**
     * The result code is ignored, and a result without extras ends the flow silently. Otherwise
     * the barcode is forwarded to InfoNFCActivity with extended info and a TIMEOUT extra of 30; if
     * no "barcode" key exists, mBarcode keeps its earlier value.
     */
    void onBarcodeCedulaResult(Intent data){
        Bundle bundle = data != null ? data.getExtras() : null;
        if (bundle == null) {
            return;
        }
        for (String key : data.getExtras().keySet()) {
            Object value = bundle.get(key);
            if(key.equalsIgnoreCase("barcode")){
                mBarcode  = value.toString();
            }
        }
        Intent intent = new Intent(this, InfoNFCActivity.class);
        intent.putExtra("BARCODE", mBarcode);
        intent.putExtra("READ_EXTENDED_INFO", true);
        intent.putExtra("TIMEOUT", 30);

        startActivityForResult(intent, REQUEST_INTENT_INFO_CEDULA);

    }
    
    /**
     * Three outcomes: a face photo key leads to the audit, a response code equal to
     * DISPOSITIVO_SIN_NFC shows that code's description, and anything else shows the
     * photo-not-found error. Any exception on the way ends in an error dialog.
     */
    void onInfoCedulaResult(int resultCode, Intent data){
        try {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "RESULT_OK");
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "RESULT_CANCELED");
            }

            if (data == null) {
                Log.d(TAG, "Intent result null");
                throw new Exception("Intent result null");
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                Log.d(TAG, "Bundle result null");
                throw new Exception("Bundle result null");
            }
            if(bundle.containsKey(FACE_NFC_KEY)){
                faceImage = bundle.getByteArray(FACE_NFC_KEY);
                signImage = bundle.getByteArray(SIGN_NFC_KEY);
                mName = String.format("%s %s", bundle.get(NAMES_NFC_KEY), bundle.get(SURNAMES_NFC_KEY));
                // Both images are needed, since the signature is also encoded into facePhotoSign
                // below.
                if(faceImage == null || signImage == null){
                    showMessage(MessageTitle.Error.name(), getString(R.string.face_photo_not_found_error_message));
                    return;
                }

                // The bitmap is decoded only for its size; bytes that BitmapFactory cannot decode
                // give null, and the getWidth call then throws into the catch.
                Bitmap bm = BitmapFactory.decodeByteArray(faceImage, 0, faceImage.length);

                JSONObject object = new JSONObject();
                object.put(TYPE_KEY, TYPE);
                // Bundle.getInt returns 0 when the key is missing, so the JSON then carries 0 as
                // the rut.
                object.put(RUT_KEY, bundle.getInt(RUN_NFC_MODIFIED_KEY));
                object.put(NAME_KEY, mName);
                object.put(WIDTH_KEY, bm.getWidth());
                object.put(HEIGHT_KEY, bm.getHeight());
                object.put(SERIAL_NUMBER_KEY, mEvravoPreferences.getString("FINGERPRINT_SERIAL_NUMBER"));
                object.put(FINGERPRINT_TYPE_KEY, mEvravoPreferences.getString("mReaderType"));
                object.put(OPERATOR_RUT_KEY, mEvravoPreferences.getString("RUN_INSTITUTION"));
                object.put(INSTITUTION_KEY, mEvravoPreferences.getString("INSTITUTION"));
                object.put(APP_VERSION_KEY, AppHelper.getCurrentVersion(this));
                object.put(DEVICE_OPERATOR_KEY, DeviceHelper.getOperator(this));
                object.put(IP_KEY, DeviceHelper.getIPAddress(true));
                object.put(ANDROID_ID_KEY, DeviceHelper.getAndroidId(this));
                // getCoordinates always returns {0,0}, which Arrays.toString renders as "[0.0,
                // 0.0]".
                object.put(GPS_KEY, Arrays.toString(getCoordinates()));
                object.put(OPERATION_KEY, OPERATION);
                object.put(ORIGIN_KEY, AUDIT_SOURCE);
                object.put(RESULT_KEY, SUCCESS_RESULT);
                object.put(DOB_KEY, bundle.getString(DOB_NFC_KEY));
                object.put(DOE_KEY, bundle.getString(EXPIRATION_DATE_NFC_KEY));
                object.put(GENDER_KEY, bundle.getString(GENDER_NFC_KEY));
                object.put(NATIONALITY_KEY, bundle.getString(NATIONALITY_NFC_KEY));
                object.put(PURPOSE_KEY, PURPOSE);

                // Form: prefix, face Base64, ";", prefix, signature Base64; Base64.DEFAULT inserts
                // line breaks into each encoded part.
                String facePhotoSign = URI_STANDARD + Base64.encodeToString(faceImage, Base64.DEFAULT) + ";" +
                        URI_STANDARD +  Base64.encodeToString(signImage, Base64.DEFAULT);

                // runFingerprint is the same int as the JSON rut, turned into a string, and
                // procesoFirma is the whole JSON object as text.
                createNFCAudit(
                        faceImage,
                        BASE_64_TYPE,
                        String.valueOf(bundle.getInt(RUN_NFC_MODIFIED_KEY)),
                        mEvravoPreferences.getString("mReaderType"),
                        mEvravoPreferences.getString("FINGERPRINT_SERIAL_NUMBER"),
                        SUCCESS_RESULT,
                        mName,
                        object.toString(),
                        mEvravoPreferences.getString("RUN_INSTITUTION"),
                        AppHelper.getCurrentVersion(this),
                        Arrays.toString(getCoordinates()),
                        facePhotoSign,
                        mEvravoPreferences.getString("INSTITUTION")
                );
            }else if(bundle.containsKey(RESPONSE_CODE_KEY)
                    && bundle.getInt(RESPONSE_CODE_KEY) == ReturnCode.DISPOSITIVO_SIN_NFC.getCode() ){
                showMessage(MessageTitle.Error.name(), ReturnCode.DISPOSITIVO_SIN_NFC.getDescription());
            }else{
                showMessage(MessageTitle.Error.name(), getString(R.string.face_photo_not_found_error_message));
            }

        }catch(Exception e){
            showMessage(MessageTitle.Error.name(), (e.getMessage() != null) ? e.getMessage() :
                    getString(R.string.fingerprint_not_working_correctly));

        }
    }
    /**
     * Gives the grant result to the manager with this activity as receiver; the manager then calls
     * one of the onFingerprintAccess callbacks.
     */
    protected void onRequestFingerprintAccessResult(int resultCode, Intent data){
        mFingerprintManager.processAccessGrant(resultCode, data, this);
    }

    /**
     * Called from the UI thread in every shown path, since setClickable touches a view.
     */
    void enableButton(){
        finger_button.setClickable(true);
    }

    @Override
    public void onPrimaryButtonClick() {
        Log.i(TAG,"onPrimaryButtonClick");
    }

    /**
     * The flow of the fragment decides what is copied: the audit code for NFC, the reader serial
     * for FINGERPRINT.
     */
    @Override
    public void onSecondaryButtonClick(TestResultFragment.TestResultFragmentFlow typeFragment) {
        Log.i(TAG,"onSecondaryButtonClick");
        switch (typeFragment){
            case NFC:
                copyAuditToClipboard();
                break;
            case FINGERPRINT:
                copySerialToClipboard();
                break;
        }

    }

    /**
     * Depends on mFingerprintInfo, which infoResult sets before any fingerprint result fragment
     * can be shown.
     */
    private void copySerialToClipboard(){
        String copiedText = mFingerprintInfo.serialNumber;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", copiedText);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this,
                getString(R.string.test_activity_serial_number_copied_message), Toast.LENGTH_SHORT).show();
    }
    /**
     * Copies whatever auditoria holds, which is the empty string until a successful audit.
     */
    private void copyAuditToClipboard(){
        String copiedText = auditoria;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", copiedText);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this,
                getString(R.string.test_activity_audit_copied_message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only logs the return code's description; the user sees no dialog.
     */
    @Override
    public void onError(EvravoMovilException e) {
        Log.e(TAG, MessageTitle.Error.name() +": "+ e.getReturnCode().getDescription());
    }

    /**
     * Shows the loading dialog and then sends the audit. Fields this screen does not collect are
     * sent as fixed values: "-1", an empty byte array, empty strings and false. Because this runs
     * on the UI thread, runOnUiThread in showDialog runs at once, so optionDialog is assigned
     * before either callback can use it.
     */
    private void createNFCAudit(final byte[] facePhoto,
                                final String facePhotoType,
                                final String runFingerprint,
                                final String fingerprintReaderType,
                                final String fingerprintReaderSerialNumber,
                                final String resultCode,
                                final String nombre,
                                final String procesoFirma,
                                final String rutEmpresa,
                                final String appVersion,
                                final String gpsCoordinates,
                                final String facePhotoSign,
                                final String institucion) throws Exception {
        showDialog("Cargando...");
        evravoWSClient.genAudit(facePhoto,
                facePhotoType,
                runFingerprint,
                "-1",
                fingerprintReaderType,
                fingerprintReaderSerialNumber,
                new byte[]{},
                resultCode,
                nombre,
                procesoFirma,
                rutEmpresa,
                appVersion,
                gpsCoordinates,
                "",
                facePhotoSign,
                "",
                "",
                "",
                institucion,
                false,
                new ResponseCallback() {
                    @Override
                    public void onResponseSuccess(Bundle bundle) {
                        // The "result" string is parsed as JSON into GenAuditResponseDto; a status
                        // of 0 counts as success, and any other status shows the response's glosa.
                        GenAuditResponseDto genAuditResponseDto = new Gson().fromJson(bundle.getString("result"), GenAuditResponseDto.class);
                        String codigoAuditoria = genAuditResponseDto.getNroAuditoria();
                        if (optionDialog.isShowing())
                            optionDialog.dismiss();
                        if(genAuditResponseDto.getStatus() == 0){
                            auditoria =  codigoAuditoria;
                            // Uses the faceImage field, which onInfoCedulaResult set to the same
                            // array that was passed as facePhoto.
                            drawNFCDataFragment(faceImage, codigoAuditoria);
                        }else{
                            showMessage(MessageTitle.Error.name(), genAuditResponseDto.getGlosa());
                        }
                    }

                    @Override
                    public void onResponseError(EvravoMovilException evravoMovilException) {
                        if (optionDialog.isShowing())
                            optionDialog.dismiss();
                        // The error's return code description is appended to the generic chip-info
                        // error text.
                        showMessage(MessageTitle.Error.name(), getString(R.string.ci_no_info_error)
                                + evravoMovilException.returnCode.getDescription());
                    }
                }
        );
    }
    public double[] getCoordinates() {
        //Esta pantalla no tiene ubicación..
        return new double[]{0,0};
    }


    /**
     * Any visible loading dialog is dismissed first, so at most one is on screen. The dialog
     * cannot be cancelled, so only the genAudit callbacks close it.
     */
    public void showDialog(final String message) {
        runOnUiThread(() -> {

            if (optionDialog != null && optionDialog.isShowing())
                optionDialog.dismiss();

            optionDialog = new AlertDialog.Builder(this).create();
            // create view
            ProgressLayoutBinding progressLayoutBinding = ProgressLayoutBinding.inflate(getLayoutInflater());

            progressLayoutBinding.tvMessage.setText(message);

            try {
                // If the animation asset cannot be opened, the error is printed and the dialog is
                // still shown with its message.
                progressLayoutBinding.lottie.setAnimation(getAssets().open("fingerprintlottie.json"), "fingerprintlottie");
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressLayoutBinding.lottie.playAnimation();
            progressLayoutBinding.lottie.setScale(10.0f);
            // A repeat count of -1 is the animator's infinite value, so the animation loops until
            // the dialog is dismissed.
            progressLayoutBinding.lottie.setRepeatCount(-1);
            optionDialog.setView(progressLayoutBinding.getRoot());
            optionDialog.setCanceledOnTouchOutside(false);
            optionDialog.setCancelable(false);
            optionDialog.show();
        });
    }
}
