/*
 * Confirms an identity, given as a RUT and check digit, by capturing a fingerprint on a USB reader
 * and matching it in one of three ways: against the server's enrolled prints, against images named
 * by an older card's PDF417 barcode, or on the chip of a newer card reached over NFC after its QR
 * code is read. Accepting the terms leads through onAceptDisclamer and startProcess to the NFC and
 * USB permission state machines, then getInfo, infoResult and captureFingerprint. Each capture
 * returns through scanResult into validateFingerprint and ends in showValidationResponse, which
 * retries until mMaxAttempts. Failures funnel through createAudit or errorHandlerMethod into
 * finishActivityWithError.
 */
package cl.evravo.autentiamovil.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.adapter.ViewPagerAdapter;
import cl.evravo.autentiamovil.configuration.ConfigurationHandler;
import cl.evravo.autentiamovil.data.Pdf417Data;
import cl.evravo.autentiamovil.data.QrData;
import cl.evravo.autentiamovil.helper.AppHelper;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.helper.DeviceHelper;
import cl.evravo.autentiamovil.helper.LocationHelper;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.HttpUtil;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.http.parameters.GenAuditResp;
import cl.evravo.autentiamovil.http.parameters.GetStatusNECResp;
import cl.evravo.autentiamovil.http.parameters.TerminosParam;
import cl.evravo.autentiamovil.nfc.NFCAccessGrantReceiver;
import cl.evravo.autentiamovil.nfc.NFCManager;
import cl.evravo.autentiamovil.nfc.NFCReader;
import cl.evravo.autentiamovil.pdfUtils.RemotePDFViewPager;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.reader.FingerprintGrantReceiver;
import cl.evravo.autentiamovil.reader.FingerprintImage;
import cl.evravo.autentiamovil.reader.FingerprintInfo;
import cl.evravo.autentiamovil.reader.FingerprintManager;
import cl.evravo.autentiamovil.reader.FingerprintReader;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;
import cl.evravo.autentiamovil.realmObjects.Evidence_;
import cl.evravo.autentiamovil.sync.MyServiceSyncAdapter;
import cl.evravo.autentiamovil.sync.onrequest.SyncNow;
import cl.evravo.autentiamovil.utils.Utils;
import cl.evravo.autentiamovil.utils.eid.EID;
import cl.evravo.autentiamovil.utils.eid.EIDError;
import cl.evravo.autentiamovil.utils.iso19794_2.ISO19794_2;
import cl.evravo.autentiamovil.utils.iso19794_2.ISOError;
import cl.evravo.autentiamovil.utils.iso19794_2.ISOFMR;
import cl.evravo.autentiamovil.utils.smartcardio.SmartCardConnection;
import cl.evravo.autentiamovil.utils.smartcardio.SmartCardError;
import cl.evravo.autentiamovil.utils.wsq.ImageUtil;
import cl.evravo.common.CommonInExtras;
import cl.evravo.common.CommonOutExtras;
import cl.evravo.common.ReturnCode;

import com.airbnb.lottie.LottieAnimationView;
import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG1File;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the NFC reader and access callbacks, the fingerprint scan, info and access callbacks,
 * and the PDF download listener, so each device or network event re-enters this activity through
 * one of those overrides. The two InternalState fields and flags such as mSkipReadingNFC,
 * mPendingCaptureFingerprint, skipReadNFC and mAcceptTermsAndConditions carry progress between
 * those asynchronous callbacks, so code that reorders the callbacks must keep these flags in step.
 */
public class VerificationActivity extends BaseActivity implements NFCReader.ReaderCallback, NFCAccessGrantReceiver, FingerprintReader.ScanCallback, FingerprintReader.InfoCallback, FingerprintGrantReceiver, DownloadFile.Listener {
    private static final String TAG = "VerificationActivity";
    /**
     * Cut-off applied to Utils.simpleScore of a raw matcher score, both when an enrolment capture
     * is compared with the first validated one and when a capture is compared with an old card's
     * images; a processed score of 5 or more counts as a match.
     */
    private static final int DEFAULT_MIN_SCORE = 5;
    /**
     * Request codes handed to requestAccess of the NFC and fingerprint managers when permission
     * must be asked for; the answer comes back through the granted, denied or error callbacks.
     */
    private static final int REQUEST_NFC_ACCESS = 48;
    private static final int REQUEST_FINGERPRINT_ACCESS = 49;

    /**
     * Bundle keys under which onSaveInstanceState stores the enum name of each reader's
     * InternalState.
     */
    private static final String FINGERPRINT_STATE = "FINGER_PRINT_STATE";
    private static final String NFC_STATE = "NFC_STATE";
    /**
     * captureFingerprint looks for this text inside the exception's string form to report
     * ERROR_HUELLERO_DESCONECTADO instead of a generic error.
     */
    public static final String NOT_WORKING_PROPERLY = "The reader is not working properly";
    /**
     * Values written as resultado in evidence and audit data: SUCCESS_RESULT for a match,
     * NOT_SUCCESS_RESULT_QR for a failed new-card match and NOT_SUCCESS_RESULT_PDF417 for a failed
     * old-card match.
     */
    private static final String SUCCESS_RESULT = "0000";
    private static final String NOT_SUCCESS_RESULT_QR = "0002";

    private static final String NOT_SUCCESS_RESULT_PDF417 = "0003";
    /**
     * AUDIT_TYPE tags the operacion of stored offline evidence, while createAudit picks
     * AUDIT_TYPE_REJECT or AUDIT_TYPE_ERROR by its rechazo flag; AUDIT_SOURCE is the origen of
     * every evidence and audit record.
     */
    private static final String AUDIT_TYPE = "VALIDACION";
    private static final String AUDIT_TYPE_ERROR = "ERROR";
    private static final String AUDIT_SOURCE = "ANDROID";
    /**
     * Hand selectors for generateHandsWithFinger; setCombinedHandImageNFC picks MANO_DERECHA for
     * finger ids below 6 and MANO_IZQUIERDA otherwise.
     */
    private static final int MANO_DERECHA = 0;
    private static final int MANO_IZQUIERDA = 1;
    /**
     * Data-URI prefix placed before the base64 portrait and before the signature read from the
     * card when mMocExtendedInfo is set; the two URIs are joined with ';' into the value sent to
     * genAudit.
     */
    public static final String URI_STANDARD = "data:image/jpeg;base64,";
    private static final String AUDIT_TYPE_REJECT = "RECHAZO";
    private static final String LOG_TAG = "CheckNetworkStatus";
    /**
     * Suffix used when mTraspaso is set, making the value sent to ValidFingerprintBitmap
     * "1:traspaso" instead of the plain "0" or "1" taken from mPrevired.
     */
    private static final String CLAVE_TRASPASO = "traspaso";
    /**
     * Only an exact match of the ORIENTACION extra with this text selects the landscape layout in
     * onCreate, and only when no document is to be shown.
     */
    private static final String HORIZONTAL_ORIENTACION = "HORIZONTAL";

    // Extra keys
    interface Extras {
        /**
         * Keys of the incoming intent extras that configure a verification; their values land in
         * the verification parameter fields below.
         */
        interface In extends CommonInExtras {
            String CODE = "code";
            String DV = "DV";
            String RUT = "RUT";
            String VIGENCIA = "VIGENCIA";
            String INTENTOS = "INTENTOS";
            String PREVIRED = "PREVIRED";

            // Modo offline
            String OFFLINE_MODE = "OFFLINE_MODE";

            String BARCODE = "BARCODE";

            String TIMEOUT = "TIMEOUT";

            // Habilitar o deshabilitar la muestra de terminos y condiciones
            String SKIP_TERMS = "SKIP_TERMS";

            String HIDE_RUT = "HIDE_RUT";
            String PROPOSITO = "PROPOSITO";
            String OTI = "OTI";
            String TRASPASO = "TRASPASO";
            String URL_DOCUMENT = "URL_DOCUMENT";
            String URL_TIMEOUT = "URL_TIMEOUT";
            String ORIENTACION = "ORIENTACION";

            String COD_DOC = "COD_DOCUMENTO";
            String INSTITUCION_DEC = "INSTITUCION_DEC";

            // clave transacción
            String TRACK_ID = "trackId";

            String ADICIONAL = "ADICIONAL";
            String EXTENDED_MOC = "EXTENDED_MOC";
        }

        /**
         * Keys of the result intent extras; showValidationResponse and finishActivityWithError
         * write results under these same literal strings.
         */
        interface Out extends CommonOutExtras {
            // identificador del rut principal
            String RUT = "rut";

            // digito verificador del rut principal
            String DV = "dv";

            // descripción del tipo de lector usado
            String TIPO_LECTOR = "tipoLector";

            // número de serie del huellero usado
            String NUMERO_SERIE_HUELLERO = "serialNumber";

            // con el valor true o false se informa el resultado de la verificación
            String IDENTIDAD_VERIFICADA = "identidadVerificada";

            // trasaction Id usado en el login del rut principal
            String TRANSACTION_ID = "idtx";

            // en caso de haberse usado carnet con NFC se devolverán los nombres
            String NOMBRE = "nombre";

            // en caso de haberse usado carnet con NFC se devolverán los apellidos
            String APELLIDOS = "apellidos";

            // en caso de haberse usado carnet con NFC se devolverá la fecha de nacimiento
            String FECHA_NACIMIENTO = "fechaNac";

            // en caso de haberse usado carnet con NFC se devolverá la fecha de vencimiento
            String FECHA_VENCIMIENTO = "fechaVencimiento";

            // en caso de haberse usado carnet con NFC se devolverá la nacionalidad del titular
            String NACIONALIDAD = "nacionalidad";

            // en caso de haberse usado carnet con NFC se devolverá el sexo del titular
            String SEXO = "sexo";

            // Si se enrola un nuevo carnet con NFC
            String ENROLADO = "enrolado";
            // codigo de auditoría
            String CODIGO_AUDITORIA = "codigoAuditoria";

            // clave transacción
            String TRACK_ID = "trackId";
        }
    }

    /*Verification Parameters*/
    int mCode = 0;
    /**
     * mRut and mDv start at 0, which afterViews treats as missing; afterViews also turns a
     * lowercase 'k' check digit into 'K' before validating the pair with Utils.validaRutDV.
     */
    int mRut = 0;
    char mDv = 0;
    String mBarcode = null; // Optional
    boolean mOffline = false; // Optional
    /**
     * Seconds given to the NFC countdown in startReadSmartCard; when it runs out the activity
     * reports NFC_TIMEOUT.
     */
    int mTimeOut = 20; // Optional
    boolean mSkipTerms = false;
    /**
     * Number of attempt icons drawn by addIntentos, the count of failed matches after which
     * showValidationResponse gives up, and the cap on reserved audit numbers copied by
     * afterExtras.
     */
    int mMaxAttempts = 3; // Optional
    /**
     * Raw image bytes; when non-empty, initVerification decodes them into the fingerprint image
     * view and the toolbar or menu icon.
     */
    byte[] mIcon = new byte[0]; // Optional
    String mTitle = ""; // Optional
    String mSubtitle = ""; // Optional
    String mColorTitle = ""; // Optional
    String mColorSubtitle = ""; // Optional
    String mColorPrimary = ""; // Optional
    String mColorPrimaryDark = ""; // Optional
    // Whether to hide the rut to show or not in the toolbar [Default to show it]
    boolean mHideRut = false; // Optional
    // Perform firm consent and show previred terms [PREVIRED]
    boolean mPrevired = false; // Optional
    /**
     * When true, the traspaso value sent with a server verification becomes "1:traspaso"
     * regardless of mPrevired.
     */
    boolean mTraspaso = false;
    /**
     * When mUrlDocument is set, or both mCodigoDocDec and mInstitucionDec are, onCreate picks the
     * mini layout and onAceptDisclamer downloads and shows a PDF; mUrlTimeout is the number of
     * seconds after which the process starts even if the PDF has not loaded.
     */
    String mUrlDocument = null;
    int mUrlTimeout = 5;
    String mOrientacion = ""; //Optional
    String mCodigoDocDec = null; //Optional
    String mInstitucionDec = null; //Optional
    /**
     * Empty means the default purpose is sent: "4" in verification and evidence data, "3" in
     * createAudit.
     */
    String mProposito = ""; // Optional
    boolean mOti = false; // Optional
    boolean mOperador = false; // Optional
    /*Verification Parameters*/

    boolean mEnrolment = false;
    /**
     * mEnrolment switches the new-card flow to collecting prints: rawValidated holds the raw image
     * of the first capture the card accepts, with rawWidth and rawHeight, and later captures are
     * compared against it locally in validateFingerprint instead of on the card.
     */
    byte[] rawValidated = null; // nueva cedula validated
    /**
     * WSQ images gathered during enrolment and returned under arrayHuellas by returnResult.
     */
    private ArrayList<byte[]> fingerPrintValidated = new ArrayList<>();


    // adicional a rut-dv : RUT ADICIONAL-DV ADICIONAL
    String mAdicional = ""; // Optional
    /**
     * When mVigencia is set and a barcode exists, onAceptDisclamer asks the server for the card
     * status before starting; estadoCedula then travels as vigencia in audits and as estado_cedula
     * in the result, and it stays empty otherwise.
     */
    boolean mVigencia = false; // Optional
    private String estadoCedula = ""; // Optional
    /**
     * When mMocExtendedInfo is set, onNewConnection also reads extendedInfo, a JSON string whose
     * retrato and firma fields feed mRetrato, mFirma and the result bundle.
     */
    boolean mMocExtendedInfo = false;
    String extendedInfo = null;

    /**
     * Transaction tracking id; empty means none was supplied, and it is then generated with
     * Utils.getTrackID the first time a verification or evidence record needs it. A non-empty
     * value at afterViews makes the terms screen be skipped.
     */
    String trackID = "";
    /**
     * Set from EID.selectMOC on each card read; true selects the per-hand pager and the
     * single-record verifyBIR path with remaining-attempt handling.
     */
    private boolean mNewIdent = false;

    /**
     * References to this activity captured for the ConectionStatus task, which builds the
     * RemotePDFViewPager with this activity as its download listener.
     */
    Context ctx = this;
    DownloadFile.Listener listener = this;

    LinearLayout _contentView;

    LinearLayout _contentViewPDF;

    LinearLayout _placeSmartcard;

    Toolbar _toolbar;

    Button _btnAceptTerms;

    Button _btnCancel;

    ImageView _ivFingerPrint;

    ImageView _ivHands;

    TextView _tvRut;

    TextView _tvHelpVerification;

    Button _btnCancelar;

    TextView _btnTermsAndConditions;

    LinearLayout _linearLayoutVerification;

    LinearLayout _linearLayoutTermsAndConditions;

    LinearLayout _layoutIntentos;

    LinearLayout _disclamerButtons;

    TextView _tvNfcAttempts;

    WebView _disclamer;

    ProgressDialog mProgressWebView;

    /**
     * Set when the document timeout fires and starts the process, so updateLayout does not call
     * startProcess a second time once the PDF does load.
     */
    private boolean processAlreadyStarted = false;

    /*NFC Variables*/
    private NFCManager mNfcManager;
    /**
     * mEidInfo stays null until the first successful card read; onNewConnection uses that null to
     * tell a data-reading tap from a later tap that verifies a fingerprint on the card.
     */
    private EID mEid;
    private String mEidInfo;
    /**
     * One timer field is shared by the NFC countdown and the document timeout; both dismiss
     * methods cancel whichever is current, so starting a fingerprint capture also stops a pending
     * NFC timeout.
     */
    private CountDownTimer mCountDownTimer;
    private ProgressDialog mProgressDialog;
    private String mInstitution;
    private String mRunInstitution;
    private Pdf417Data mPDF417Data;
    private QrData mQRData;
    private String mSerialNumber;
    private String mReaderType;
    private String mNombre;
    private String mNombre1;
    private String mNombre2;
    private String mApellido;
    private String mApellidoP;
    private String mApellidoM;
    private String nombreMRZ;
    private String mFechaNac;
    private String mFechaVencimiento;
    private String mNacionalidad;
    private String mSexo;
    private String nroSerieCI;
    private String mTransactionId;
    private String mAmbiente;

    String mFirma;
    String mRetrato;

    /**
     * Fields two, three and four of a PDF417 barcode string: two image file paths for the old
     * card's fingerprints and their common side length, read by validatePDF417Finger.
     */
    private String mPathFingerprintPDF417One;
    private String mPathFingerprintPDF417Two;
    private String mSizeFingerprintPDF417;
    /**
     * One flag per finger index, expected to have at least 11 entries because
     * generateBitmapWithFingersToShow reads indices 0 to 10; index 0 set means the whole hands
     * image is shown.
     */
    private boolean[] mAvalaibleFinderprints;
    private Drawable mDrawableIcon;
    /*NFC Variables*/

    /*Management objects*/
    private EvravoPreferences mPreferences;
    private EvravoWSClient mEvravoWSClient;
    private LocationHelper mLocationHelper;
    /*Management objects*/

    /*Verification variables*/
    private boolean mSuccessVerification;
    private Engine mEngine;
    private NFCReader mNfcReader;
    private FingerprintManager mFingerprintManager;
    private FingerprintReader mFingerprintReader;
    private FingerprintImage mFingerprintImage;
    /**
     * Bytes kept as the barcode attachment of offline evidence: the raw QR text for a new card, or
     * the base64-decoded first field for an old card.
     */
    private byte[] mBarcodeBytes;
    /**
     * Template built from the latest capture in the QR branch; null when template creation failed,
     * which makes compareFingerprintWithSmartCard return false.
     */
    private Fmd mFmdFinger;
    private boolean mAcceptTermsAndConditions;
    private boolean mAcceptMandate;
    /**
     * Zero-based attempt counter; it indexes auditList for offline audit numbers and, plus 10,
     * finds the attempt icon made by addIntentos.
     */
    private int mIntentoActual;
    public UsbManager usbManager;
    private String fechaExp;

    private SharedPreferences sharedPreferences;
    String RUT;

    /**
     * Last answer from verifyBIR on a newer card; anything other than "true" is parsed as an
     * integer by compareFingerprintWithSmartCard and createAudit.
     */
    String respBIR="";

    /**
     * Reserved audit numbers copied by afterExtras in offline mode; each attempt consumes the one
     * at mIntentoActual.
     */
    private List<String> auditList = new ArrayList<>();

    /**
     * Keeps onResume from touching NFC until startProcess clears it for a QR card, which happens
     * only after the terms step.
     */
    private boolean mSkipReadingNFC = true;

    private boolean pdfError;
    private ViewPager pager;
    PDFPagerAdapter adapter;

    RemotePDFViewPager remotePDFViewPager;

    private int rawHeight;
    private int rawWidth;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    AlertDialog optionDialog;

    /**
     * While true, a card tap after the first does not trigger validateQRFinger, and
     * onNewConnection closes the fingerprint dialog before reading; it is cleared when the QR
     * branch builds a template and set again after a failed match.
     */
    private boolean mPendingCaptureFingerprint = true;
    /**
     * Finger positions decoded from the card's two BIT records; compareFingerprintWithSmartCard
     * maps the matching record to one of these to set the QR data's finger code.
     */
    private int[] mFingerISOQR = new int[2];

    /**
     * Set in afterViews when the layout has a visible cancel button; it hides the menu logo, puts
     * the icon in the navigation slot and stops menu items from acting as back.
     */
    private boolean mIsTablet = false;
    private boolean pdfLoadedSuccesuful = false;
    private boolean isConnected = false;

    /**
     * Set after an enrolment capture matches on a newer card, so later NFC connections are ignored
     * while the remaining prints are collected.
     */
    private boolean skipReadNFC = false;

    private NetworkChangeReceiver receiver;

    /**
     * Each reader moves from JUST_STARTING to READY when access already exists, or to
     * WAITING_FOR_PERMISSION while a request is pending; a READY reader is only reopened.
     */
    InternalState mNFCCurrentState = InternalState.JUST_STARTING;
    InternalState mFingerprintCurrentState = InternalState.JUST_STARTING;

    /**
     * Picks the layout, creates the service client, preferences and helpers, and stops at once
     * when offline mode has no reserved audits or online mode has no network. Any failure in that
     * block finishes the activity through errorHandlerMethod with an empty status, which reports
     * the generic error code. It ends by triggering configuration loads and registering the
     * connectivity receiver that onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The USB manager must exist before the fingerprint manager is built from it below.
        if (usbManager == null) {
            usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        }

        // Necesario para inicializar en tamaño normal o mini
        if (!TextUtils.isEmpty(mUrlDocument) || (!TextUtils.isEmpty(mCodigoDocDec) && !TextUtils.isEmpty(mInstitucionDec))) {
            // The mini layout is used when a document URL is given or both document code and
            // institution are, the same test onAceptDisclamer uses to decide whether to load a
            // PDF.
            setContentView(R.layout.activity_capture_fingerprint_mini);
        } else if (!mOrientacion.isEmpty() && mOrientacion.equals(HORIZONTAL_ORIENTACION)) {
            // Landscape is also forced on the activity so the landscape layout is not rotated
            // back.
            setContentView(R.layout.activity_capture_fingerprint_land);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setContentView(R.layout.activity_capture_fingerprint);
        }

        try {
            mEvravoWSClient = new EvravoWSClient(this);
            mPreferences = new EvravoPreferences(this);
            sharedPreferences = this.getSharedPreferences("cl.evravo.autentiamovil", Context.MODE_PRIVATE);
            mLocationHelper = new LocationHelper(this);
            mInstitution = mPreferences.getString("INSTITUTION");
            mRunInstitution = mPreferences.getString("RUN_INSTITUTION");
            mAmbiente = mPreferences.getString("ENVIROMENT_CODE");
            mFingerprintManager = FingerprintManager.getFingerprintManagerInstanceFromVendorId(usbManager, this);
            mEngine = UareUGlobal.GetEngine();
            // verificación en modo offline
            if (mOffline) {
                // The thrown exception is caught just below and re-wrapped, so the caller receives
                // the generic error code with this exception's message rather than
                // SIN_AUDITORIAS_RESERVADAS.
                if (Auditoria_.getAuditCount() < 1) {
                    EvravoMovilException evravoMovilException = new EvravoMovilException("ERROR", ReturnCode.SIN_AUDITORIAS_RESERVADAS);
                    throw evravoMovilException;
                }
            } else {
                // Online verification needs network from the start; the return skips the
                // configuration and receiver steps below.
                if (HttpUtil.isOffline(this)) {
                    errorHandlerMethod("NO_OK", new EvravoMovilException(ReturnCode.VERIFICATION_SIN_INTERNET));
                    return;
                }
            }
        } catch (Exception e) {
            errorHandlerMethod("", new EvravoMovilException(e.getMessage(), ReturnCode.ERROR_GENERICO));
            return;
        }

        String dataConfiguration = mPreferences.getString("DATA_CONFIGURATION");
        // checkForDevices returns false when at least one USB device is attached, so the
        // configuration is reloaded only with a device present, stored configuration data and
        // FIRST_START equal to "false".
        boolean check = checkForDevices();
        if (check == false && dataConfiguration != null && mPreferences.getString("FIRST_START").equals("false")) {
            new ConfigurationHandler(this).loadConfiguration(false);
        }

        // A stored NFC_CONFIGURATION of "0" triggers a check for an NFC device through
        // ConfigurationHandler.
        if (mPreferences.getString("NFC_CONFIGURATION").equals("0")) {
            new ConfigurationHandler(this).checkForNFCDevice();
        }
        // Connectivity broadcasts let NetworkChangeReceiver start a sync when the network comes
        // back.
        IntentFilter intentFilter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        receiver = new NetworkChangeReceiver();
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Returns true when no USB device is attached and false otherwise.
     */
    public boolean checkForDevices() {
        return usbManager.getDeviceList().isEmpty();
    }

    /**
     * Builds the two-page hand chooser for a newer card: page 0 shows rightImage and page 1
     * leftImage, and onNewConnection passes the hand for bit2 as rightImage and the hand for bit1
     * as leftImage. The pager opens on page 1, and compareFingerprintWithSmartCard later reads the
     * current page to choose which card record to match.
     */
    private void init(final Bitmap leftImage, final Bitmap rightImage) {
        List<Bitmap> imageBitmaps = new ArrayList<>();
        pager = findViewById(R.id.hand_pager);
        final ViewPagerAdapter adapter = new ViewPagerAdapter(this, imageBitmaps, pager);

        imageBitmaps.add(rightImage);
        imageBitmaps.add(leftImage);
        pager.setAdapter(adapter);
        arrowLeft = findViewById(R.id.arrow_left);
        arrowRight = findViewById(R.id.arrow_right);
        // Each arrow jumps to its page and swaps the arrows, so only the arrow toward the other
        // page shows.
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0, true);
                arrowRight.setVisibility(View.VISIBLE);
                arrowLeft.setVisibility(View.INVISIBLE);
            }
        });

        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1, true);
                arrowRight.setVisibility(View.INVISIBLE);
                arrowLeft.setVisibility(View.VISIBLE);
            }
        });

        pager.setCurrentItem(1);

        // View changes are posted to the UI thread because init runs from the NFC connection
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _ivHands.setVisibility(View.GONE);
                findViewById(R.id.ll_select_hand).setVisibility(View.VISIBLE);
                adapter.moveHands();
            }
        });


    }

    /**
     * Public helpers that put the arrows in the page-0 state (hideLeftArrow) or the page-1 state
     * (hideRightArrow) from any thread.
     */
    public void hideLeftArrow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arrowLeft.setVisibility(View.INVISIBLE);
                arrowRight.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideRightArrow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arrowRight.setVisibility(View.INVISIBLE);
                arrowLeft.setVisibility(View.VISIBLE);
            }
        });
    }


    void loadConfiguration() {
        new ConfigurationHandler(this);
    }

    /**
     * Shows the caller's icon in the menu only when one was decoded and the device is not a
     * tablet; on tablets initVerification places it in the navigation slot instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_icon);

        if (mDrawableIcon != null) {
            item.setIcon(mDrawableIcon);
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        // En tabletas se oculta el logo.
        if (mIsTablet) {
            item.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drives the NFC state machine on each resume once mSkipReadingNFC is cleared: a missing
     * adapter ends with an audit and an error, an accessible one becomes READY and starts reading,
     * and otherwise access is requested and the grant arrives through onNFCAccessGranted.
     * startProcess calls this method directly to start the first read.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DeviceHelper.hideKeyboard(this, _toolbar);

        if (!mSkipReadingNFC) {
            if (mNFCCurrentState.equals(InternalState.JUST_STARTING)) {
                if (mNfcManager.isAdapterMissing()) {
                    createAudit(new byte[0], ReturnCode.DISPOSITIVO_SIN_NFC.getDescription(), ReturnCode.DISPOSITIVO_SIN_NFC.getCode(), false);
                    errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.DISPOSITIVO_SIN_NFC));
                } else if (mNfcManager.isAdapterAccessible()) {
                    mNFCCurrentState = InternalState.READY;
                    mNfcReader = mNfcManager.getReader(this);
                    startReadSmartCard();
                } else {
                    mNFCCurrentState = InternalState.WAITING_FOR_PERMISSION;
                    mNfcManager.requestAccess(REQUEST_NFC_ACCESS);
                }
            } else if (mNFCCurrentState.equals(InternalState.WAITING_FOR_PERMISSION)) {
                // No se debe hacer nada aun.
            } else if (mNFCCurrentState.equals(InternalState.READY)) {
                mNfcReader = mNfcManager.getReader(this);
                startReadSmartCard();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        b.putString(NFC_STATE, mNFCCurrentState.name());
        b.putString(FINGERPRINT_STATE, mFingerprintCurrentState.name());
        super.onSaveInstanceState(b);
    }

    /**
     * In offline mode copies at most mMaxAttempts reserved audit numbers in stored order; with 5
     * stored and 3 attempts the first 3 are kept, with 2 stored only 2, so a third attempt then
     * finds no audit number and ends with SIN_AUDITORIAS_RESERVADAS.
     */
    void afterExtras() {
        if (mOffline) {
            List<Auditoria_> audits = Auditoria_.getAudits();
            if (audits.size() < mMaxAttempts) {
                for (int i = 0; i < audits.size(); i++) {
                    auditList.add(audits.get(i).getNumeroAuditoria());
                }
            } else {
                for (int i = 0; i < mMaxAttempts; i++) {
                    auditList.add(audits.get(i).getNumeroAuditoria());
                }
            }
        }

        // Empty title and colors fall back to defaults from resources; the color strings must be
        // parseable by Color.parseColor in initVerification.
        mTitle = TextUtils.isEmpty(mTitle) ? "Verificaci\u00f3n de Identidad" : mTitle;
        mSubtitle = TextUtils.isEmpty(mSubtitle) ? "" : mSubtitle;
        mColorTitle = TextUtils.isEmpty(mColorTitle) ? getResources().getString(R.color.white) : mColorTitle;
        mColorSubtitle = TextUtils.isEmpty(mColorSubtitle) ? getResources().getString(R.color.white) : mColorSubtitle;
        mColorPrimary = TextUtils.isEmpty(mColorPrimary) ? getResources().getString(R.color.colorPrimary) : mColorPrimary;
        mColorPrimaryDark = TextUtils.isEmpty(mColorPrimaryDark) ? getResources().getString(R.color.colorPrimaryDark) : mColorPrimaryDark;
        // Offline runs never use the mPrevired mode.
        mPrevired = !mOffline ? mPrevired : false;
    }

    /**
     * Sets up the toolbar, checks the RUT and starts the verification; an EvravoMovilException
     * finishes with its own status and code, anything else with the generic code.
     */
    void afterViews() {
        try {
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

            // A visible cancel button marks the tablet layout, which keeps the plain action bar
            // without the white back arrow.
            View btn_cancelar = findViewById(R.id.btn_cancelar);
            if (btn_cancelar.getVisibility() == View.GONE) {
                super.setToolbarWithWhiteArrowBack(_toolbar);
            } else {
                mIsTablet = true;
                setSupportActionBar(_toolbar);
            }
            DeviceHelper.hideKeyboard(this, _toolbar);

            if (mDv == 'k') {
                mDv = 'K';
            }

            // A zero RUT, an unset check digit or a failing Utils.validaRutDV stops the flow with
            // RUT_INVALIDO before any reader is touched.
            if (mRut == 0 || mDv == 0 || !Utils.validaRutDV(mRut, mDv)) {
                throw new EvravoMovilException("NO_OK", ReturnCode.RUT_INVALIDO);
            }

            // A caller-supplied track id makes the terms step be skipped.
            if(!trackID.isEmpty()) {
                mSkipTerms = true;
            }

            initVerification();
        } catch (EvravoMovilException evravoMovilException) {
            errorHandlerMethod(evravoMovilException.status, new EvravoMovilException(evravoMovilException.returnCode.getDescription(), evravoMovilException.returnCode));
        } catch (Exception e) {
            errorHandlerMethod("", new EvravoMovilException(e.getMessage(), ReturnCode.ERROR_GENERICO));
        }
    }

    /**
     * On phones any item other than the logo acts as back; the method returns false in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.action_icon) {
            if (!mIsTablet) {
                onBackPressed();
            }
        }

        return false;
    }

    /**
     * Fingerprint reader counterpart of the NFC state machine: with no USB reader it ends with
     * VERIFICATION_DISPOSITIVO_NO_CONECTADO, with access it becomes READY and asks the reader for
     * its info, otherwise it requests access. A call while WAITING_FOR_PERMISSION asks again, and
     * a call while READY reopens the reader.
     */
    private void prepareCaptureFingerprint() {
        try {
            if (mFingerprintCurrentState.equals(InternalState.JUST_STARTING)) {
                if (!mFingerprintManager.isUsbPresent()) {
                    throw new EvravoMovilException("ERROR", ReturnCode.VERIFICATION_DISPOSITIVO_NO_CONECTADO);
                }

                if (mFingerprintManager.isUsbAccessible()) {
                    mFingerprintCurrentState = InternalState.READY;
                    mFingerprintReader = mFingerprintManager.getReader(this);
                    getInfo();
                } else {
                    mFingerprintCurrentState = InternalState.WAITING_FOR_PERMISSION;
                    mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
                }
            } else if (mFingerprintCurrentState.equals(InternalState.WAITING_FOR_PERMISSION)) {
                mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
            } else if (mFingerprintCurrentState.equals(InternalState.READY)) {
                mFingerprintReader = mFingerprintManager.getReader(this);
                getInfo();
            }
        } catch (EvravoMovilException evravoMovilException) {
            errorHandlerMethod(evravoMovilException.status, new EvravoMovilException(evravoMovilException.returnCode.getDescription(), evravoMovilException.returnCode));
        } catch (Exception e) {
            errorHandlerMethod("", new EvravoMovilException(e.getMessage(), ReturnCode.ERROR_GENERICO));
        }
    }

    /**
     * Asks the server which fingers are enrolled for this RUT and stores the returned name and
     * birth date. When every flag in muestras is false, or the server answers 904 or 901, an
     * online run records a reject audit with the matching code and lets createAudit finish, while
     * an offline run finishes with that error; otherwise the hand image is drawn and capture
     * starts.
     */
    void consultaHuellasDisponibles() {
        try {
            showDialog("Obteniendo huellas disponibles...");
            String rut = String.format("%s-%s", mRut, mDv);
            mEvravoWSClient.checkAvalaibleFingerprint(rut, mInstitution, mSerialNumber, new ResponseCallback() {
                @Override
                public void onResponseSuccess(Bundle bundle) {
                    try {
                        mNombre = bundle.getString("nombre", "").trim();
                        mFechaNac = bundle.getString("fechaNac", "").trim();
                        mAvalaibleFinderprints = bundle.getBooleanArray("muestras");

                        boolean empty = true;
                        for (boolean b : mAvalaibleFinderprints) {
                            if (b) {
                                empty = false;
                            }
                        }

                        if (empty) {
                            if (!mOffline) {
                                createAudit(new byte[0], ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES.getDescription(), ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES.getCode(), true);
                            } else {
                                EvravoMovilException evravo = new EvravoMovilException(ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES);
                                errorHandlerMethod("ERROR", evravo);
                            }
                            return;
                        }

                        setCombinedHandImage(_ivHands);
                        startFingerprintCapture();
                    } catch (Exception e) {
                        errorHandlerMethod("", new EvravoMovilException(String.format(ReturnCode.ERROR_GENERICO.getDescription(), e.getMessage()), ReturnCode.ERROR_GENERICO));
                    }
                }

                @Override
                public void onResponseError(EvravoMovilException e) {
                    switch (e.returnCode.getCode()) {
                        case 904:
                            if (!mOffline) {
                                createAudit(new byte[0], ReturnCode.VERIFICATION_RUT_NO_ENROLADO.getDescription(), ReturnCode.VERIFICATION_RUT_NO_ENROLADO.getCode(), true);
                            } else {
                                errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.VERIFICATION_RUT_NO_ENROLADO));
                            }
                            break;
                        case 901:
                            if (!mOffline) {
                                createAudit(new byte[0], ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES.getDescription(), ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES.getCode(), true);
                            } else {
                                errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES));
                            }
                            break;
                        // Codes 9000 and 201 go through the empty-status path of
                        // errorHandlerMethod, which reports the exception's status text; other
                        // codes finish with ERROR.
                        case 9000:
                        case 201:
                            errorHandlerMethod("", e);
                            break;
                        default:
                            errorHandlerMethod("ERROR", e);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            errorHandlerMethod("", new EvravoMovilException(String.format(ReturnCode.ERROR_GENERICO.getDescription(), e.getMessage()), ReturnCode.ERROR_GENERICO));
        }
    }

    /**
     * Closes both progress dialogs and the shared timer before each capture, then starts one.
     */
    void startFingerprintCapture() {
        dismissProgressMessage();
        dismissProgressMessageNFC();

        captureFingerprint();
    }

    /**
     * Accepts the terms without showing them; onAceptDisclamer does not use its view argument, so
     * null is passed.
     */
    void skipTerms() {
        onAceptDisclamer(null);
    }

    /**
     * Permission results are handed to the managers, which answer through the access granted,
     * denied or error callbacks.
     */
    protected void onRequestNfcAccessResult(int resultCode, Intent data) {
        mNfcManager.processAccessGrant(resultCode, data, this);
    }

    protected void onRequestFingerprintAccessResult(int requestCode, Intent data) {
        mFingerprintManager.processAccessGrant(requestCode, data, this);
    }

    /**
     * Parses the optional barcode, applies branding, draws attempt icons and shows or skips the
     * terms. A barcode containing both "http" and "mrz" is treated as a newer card's QR; anything
     * else is read as a PDF417 string of four '|'-separated fields: base64 card data, two image
     * paths and a size. Exceptions thrown here reach afterViews, which finishes the activity.
     */
    void initVerification() throws Exception {

        if (!TextUtils.isEmpty(mBarcode)) {
            // Si la cédula es QR
            if (esQRCedula(mBarcode)) {
                try {
                    // A QR card is checked on its chip, so a missing NFC manager ends the flow
                    // with DISPOSITIVO_SIN_NFC.
                    mNfcManager = NFCManager.getInstance(this);
                } catch (Exception e) {
                    throw new EvravoMovilException("ERROR", ReturnCode.DISPOSITIVO_SIN_NFC);
                }
                try {
                    mQRData = new QrData(mBarcode);
                    // mSkipReadingNFC stays true so onResume waits for startProcess, which runs
                    // only after the terms step.
                    mSkipReadingNFC = true;
                } catch (UnsupportedEncodingException e) {
                    throw new EvravoMovilException("ERROR", ReturnCode.CODIGO_BARRAS_INVALIDO);
                } catch (Exception e) {
                    throw new EvravoMovilException("ERROR", ReturnCode.ERROR_GENERICO);
                }
                mBarcodeBytes = mBarcode.getBytes();
            } else { // Si la cédula es PDF417
                String[] sp;
                try {
                    sp = mBarcode.split("\\|");
                } catch (Exception e) {
                    throw new EvravoMovilException("ERROR", ReturnCode.CODIGO_BARRAS_INVALIDO);
                }
                byte[] barcode;
                try {
                    barcode = Base64.decode(sp[0], Base64.DEFAULT);
                    if (barcode == null) {
                        throw new UnsupportedEncodingException();
                    }
                    // For "AAA=|/p1|/p2|250" the fields are the base64 data, both image paths and
                    // "250"; with fewer than four fields this indexing throws an
                    // IndexOutOfBoundsException, reported as
                    // VERIFICATION_ERROR_OBTENCION_DEDO_DESDE_CODIGO_BARRAS.
                    mPathFingerprintPDF417One = sp[1];
                    mPathFingerprintPDF417Two = sp[2];
                    mSizeFingerprintPDF417 = sp[3];
                    mPDF417Data = new Pdf417Data(barcode);
                    // The RUT passed in must equal the one in the card data; the shared
                    // description is formatted with both values so afterViews can report them.
                    if (esDistintoRutParametro(mRut, mDv, mPDF417Data.rut, mPDF417Data.dv)) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("Rut ingresado: ").append(mRut).append("-").append(mDv).append(" Es distinto al Rut obtenido de la Cedula de Identidad: ").append(mPDF417Data.rut).append("-").append(mPDF417Data.dv);
                        ReturnCode.VERIFICATION_RUT_CAPTURADO_NO_COINCIDE_CON_CEDULA
                                .setDescription(String.format(ReturnCode.VERIFICATION_RUT_CAPTURADO_NO_COINCIDE_CON_CEDULA.getDescription(), builder));
                        throw new EvravoMovilException("NO_OK", ReturnCode.VERIFICATION_RUT_CAPTURADO_NO_COINCIDE_CON_CEDULA);
                    }
                    mApellido = mPDF417Data.apPaterno;
                    mFechaVencimiento = mPDF417Data.fechaVencimiento;
                    mNacionalidad = mPDF417Data.codigoPais;

                    // Only the finger encoded in the card is marked; the 11 slots match the
                    // indices generateBitmapWithFingersToShow reads.
                    boolean[] data = new boolean[11];
                    data[mPDF417Data.dedoCodificado] = true;
                    mAvalaibleFinderprints = data;

                    setCombinedHandImage(_ivHands);
                } catch (UnsupportedEncodingException ex) {
                    throw new EvravoMovilException("ERROR", ReturnCode.CODIGO_BARRAS_INVALIDO);
                } catch (IndexOutOfBoundsException ex) {
                    throw new EvravoMovilException("ERROR", ReturnCode.VERIFICATION_ERROR_OBTENCION_DEDO_DESDE_CODIGO_BARRAS);
                } catch (Exception ex) {
                    throw ex;
                }
                mBarcodeBytes = barcode;
            }
        }
        // Si se envia un icono se muestra
        if (mIcon.length > 0) {
            // The decoded icon also becomes mDrawableIcon; on phones invalidateOptionsMenu makes
            // onCreateOptionsMenu show it.
            Bitmap icon = BitmapFactory.decodeByteArray(mIcon, 0, mIcon.length);
            _ivFingerPrint.setImageBitmap(icon);
            mDrawableIcon = new BitmapDrawable(getResources(), icon);

            if (mIsTablet) {
                _toolbar.setNavigationIcon((BitmapDrawable) mDrawableIcon);
            } else {
                invalidateOptionsMenu();
            }
        }

        _toolbar.setTitle(mTitle);
        _toolbar.setSubtitle(mSubtitle);
        // Color.parseColor throws IllegalArgumentException on an unparsable value, which
        // afterViews turns into a generic error.
        _toolbar.setTitleTextColor(Color.parseColor(mColorTitle));
        _toolbar.setSubtitleTextColor(Color.parseColor(mColorSubtitle));
        _toolbar.setBackgroundColor(Color.parseColor(mColorPrimary));
        _btnCancelar.setBackgroundColor(Color.parseColor(mColorPrimary));
        super.setColorNotificationBar(Color.parseColor(mColorPrimaryDark));

        _btnTermsAndConditions.setText(getResources().getText(R.string.terms_text));

        // Attempt icons and the RUT label are set up before the terms appear, so they are in place
        // when verification starts.
        addIntentos();
        addData();

        if (mSkipTerms) {
            skipTerms();
        } else {
            initControlsStart();
        }

    }

    /**
     * A text counts as a QR card only when it is non-empty and contains both "http" and "mrz"
     * anywhere.
     */
    private boolean esQRCedula(String code) {
        return !TextUtils.isEmpty(code) && code.contains("http") && code.contains("mrz");
    }

    private void addData() {
        String rut = String.format("RUT : %s-%s", mRut, mDv);
        _tvRut.setText(rut);

        if (mHideRut) {
            _tvRut.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one stand-by icon per allowed attempt with view id i + 10; with three attempts the ids
     * are 10, 11 and 12, which showValidationResponse and endingProcessCompareFinger find through
     * mIntentoActual + 10.
     */
    private void addIntentos() {
        for (int i = 0; i < mMaxAttempts; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(2, 2, 2, 2);

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.verification_stand_by);
            imageView.setLayoutParams(params);
            imageView.setId(i + 10);

            _layoutIntentos.addView(imageView);
        }
    }

    /**
     * Shows the timed NFC prompt and opens the reader with this activity as the callback, so a
     * card tap arrives in onNewConnection; a failed open finishes with FALLO_APERTURA_NFC.
     */
    void startReadSmartCard() {
        showProgressMessage("Acerque la c\u00e9dula al NFC", mTimeOut);
        try {
            mNfcReader.open(this);
        } catch (IOException e) {
            errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.FALLO_APERTURA_NFC));
        }
    }

    /**
     * Shows one non-cancelable progress dialog with a looping animation, replacing any dialog
     * already held in optionDialog; a missing animation asset is only logged.
     */
    public void showDialog(String message) {
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
        optionDialog =
                new AlertDialog.Builder(this).create();
        final View layout = getLayoutInflater().inflate(R.layout.progress_layout, null);
        final LottieAnimationView lottie = layout.findViewById(R.id.lottie);
        final TextView tvMessage = layout.findViewById(R.id.tv_message);
        tvMessage.setText(message);

        /*se carga el asset correspondiente a la animación*/
        try {
            lottie.setAnimation(getAssets().open("fingerprintlottie.json"), "fingerprintlottie");
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*se inicia la animación*/
        lottie.playAnimation();
        lottie.setScale(10);
        lottie.loop(true);

        optionDialog.setView(layout);
        optionDialog.setCanceledOnTouchOutside(false);
        optionDialog.setCancelable(false);
        optionDialog.show();
    }


    /**
     * Shows a horizontal progress dialog that counts seconds down from timeOut and starts the
     * shared timer; closing both dialogs first leaves only one timer running. When it finishes, a
     * timeout audit is recorded and the activity ends with NFC_TIMEOUT.
     */
    protected void showProgressMessage(String message, final int timeOut) {

        dismissProgressMessage();
        dismissProgressMessageNFC();

        Log.v(TAG, String.format("starting progress: message=%s, timeOut=%d", message, timeOut));
        // For example, a timeOut of 20 gives 20000 ms.
        long totalCountdownTime = TimeUnit.MILLISECONDS.convert(timeOut, TimeUnit.SECONDS);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(timeOut);
        mProgressDialog.setProgress(timeOut);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressNumberFormat("%1d seg");
        mProgressDialog.setProgressPercentFormat(null);
        mProgressDialog.setTitle(message);
        mProgressDialog.setMessage(String.format("\nQuedan %s seg.", timeOut));
        mProgressDialog.show();
        Log.v(TAG, "progress dialog should be visible");

        mCountDownTimer = new CountDownTimer(totalCountdownTime, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // Rounds to the nearest second: 19600 ms left gives (19600 + 500) / 1000 = 20, and
                // 1499 ms gives 1.
                final int secondsLeft = (int) ((millisUntilFinished + 500) / 1000);
                Log.v(TAG, "countdown: " + millisUntilFinished + " ms left");
                updateProgressMessage(String.format("Quedan %s seg.", secondsLeft), secondsLeft);
            }

            @Override
            public void onFinish() {
                createAudit(new byte[0], ReturnCode.NFC_TIMEOUT.getDescription(), ReturnCode.NFC_TIMEOUT.getCode(), false);
                errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.NFC_TIMEOUT));
            }
        }.start();
        Log.v(TAG, "CountDownTimer started");
    }

    /**
     * Runs on the UI thread so timer ticks can update the dialog.
     */
    protected void updateProgressMessage(final String message, final int secondsLeft) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setProgress(secondsLeft);
                mProgressDialog.setMessage(message);
            }
        });
    }

    /**
     * dismissProgressMessage closes optionDialog and dismissProgressMessageNFC closes
     * mProgressDialog; both cancel the shared timer, so either one stops an NFC timeout or a
     * document timeout.
     */
    protected void dismissProgressMessage() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
        Log.v(TAG, "dialog dismissed");
    }

    protected void dismissProgressMessageNFC() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Log.v(TAG, "dialog dismissed");
    }

    /**
     * Switches to the authorization view by hiding the card prompt and showing the terms layout
     * and link.
     */
    void setVisibleTermsAndConditions() {
        _toolbar.setTitle("Autorizaci\u00f3n");
        _toolbar.setSubtitle("");
        _placeSmartcard.setVisibility(View.GONE);
        _toolbar.setVisibility(View.VISIBLE);
        _btnTermsAndConditions.setVisibility(View.VISIBLE);
        _linearLayoutTermsAndConditions.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the hands picture with every finger flagged in mAvalaibleFinderprints highlighted.
     */
    void setCombinedHandImage(ImageView imageView) {
        imageView.setImageBitmap(generateBitmapWithFingersToShow(mAvalaibleFinderprints));
    }

    /**
     * Finger ids below 6 are drawn on the right hand and others on the left; id 7, for example,
     * uses the left-hand image with its overlay.
     */
    private Bitmap setCombinedHandImageNFC(final int idDedo) {
        if (idDedo < 6) {
            return generateHandsWithFinger(MANO_DERECHA, idDedo);
        } else {
            return generateHandsWithFinger(MANO_IZQUIERDA, idDedo);
        }
    }

    /**
     * Overlays are drawn at the origin, so each finger image must share the base image's size and
     * alignment.
     */
    private void drawResource(Canvas canvas, int idRecurso) {
        Bitmap dedo;
        dedo = BitmapFactory.decodeResource(getResources(), idRecurso);
        canvas.drawBitmap(dedo, 0, 0, null);
    }

    /**
     * Copies the hands image into a mutable bitmap and draws an overlay for each flagged finger 1
     * to 10; when index 0 is set the hands image is drawn again and returned with no finger
     * overlay.
     */
    private Bitmap generateBitmapWithFingersToShow(boolean[] dedosAMostrar) {
        Bitmap mutatedHandMano;
        int[] arregloDedos = Utils.dedosDrawables;
        Bitmap mano = BitmapFactory.decodeResource(getResources(), R.drawable.hands);
        mutatedHandMano = Bitmap.createBitmap(mano.getWidth(), mano.getHeight(), mano.getConfig());
        Canvas nuevoCanvas = new Canvas(mutatedHandMano);
        nuevoCanvas.drawBitmap(mano, 0, 0, null);

        if (dedosAMostrar[0]) {
            drawResource(nuevoCanvas, R.drawable.hands);
            return mutatedHandMano;
        }


        for (int i = 1; i <= 10; i++) {
            if (dedosAMostrar[i]) {
                drawResource(nuevoCanvas, arregloDedos[i]);
            }
        }

        return mutatedHandMano;
    }

    /**
     * Draws the chosen hand and the overlay at Utils.dedosDrawablesNfc[dedo] on a mutable copy.
     */
    private Bitmap generateHandsWithFinger(int mano, int dedo) {
        Bitmap mutatedManoDerecha;
        Bitmap manoDerecha;
        if (mano == MANO_DERECHA) {
            manoDerecha = BitmapFactory.decodeResource(getResources(), R.drawable.mano_derecha);
        } else {
            manoDerecha = BitmapFactory.decodeResource(getResources(), R.drawable.mano_izquierda);
        }

        mutatedManoDerecha = Bitmap.createBitmap(manoDerecha.getWidth(), manoDerecha.getHeight(), manoDerecha.getConfig());
        Canvas nuevoCanvas = new Canvas(mutatedManoDerecha);
        nuevoCanvas.drawBitmap(manoDerecha, 0, 0, null);
        drawResource(nuevoCanvas, Utils.dedosDrawablesNfc[dedo]);
        return mutatedManoDerecha;
    }

    /**
     * Handles acceptance of the terms, from the dialog button or skipTerms. The first call hides
     * the terms layout, marks them accepted and then checks card status, starts the process, or,
     * when a document is to be shown, builds its URL and starts the document timeout and the
     * download. Later calls only restore the verification view and return early.
     */
    public void onAceptDisclamer(View view) {
        if (mPrevired && !mAcceptMandate) {
            try {
                _toolbar.setTitle("Firma de Mandato: PREVIRED");
                _toolbar.setSubtitle("");
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            mAcceptMandate = true;
        }

        _toolbar.setTitle(mTitle);
        _toolbar.setSubtitle(mSubtitle);

        _disclamerButtons.setVisibility(View.GONE);
        _disclamerButtons.invalidate();

        _linearLayoutTermsAndConditions.setVisibility(View.GONE);
        _linearLayoutTermsAndConditions.invalidate();

        _linearLayoutVerification.setVisibility(View.VISIBLE);
        _linearLayoutVerification.invalidate();

        if (mAcceptTermsAndConditions) {
            return;
        }

        mAcceptTermsAndConditions = true;

        _btnCancel.setVisibility(View.GONE);
        _btnCancel.invalidate();

        _btnAceptTerms.setText("Continuar");

        // No document: with mVigencia and a barcode the card status is checked first and its
        // callback calls startProcess; otherwise the process starts at once.
        if (TextUtils.isEmpty(mUrlDocument) && (TextUtils.isEmpty(mCodigoDocDec) || TextUtils.isEmpty(mInstitucionDec))) {
            if (mVigencia && mBarcode != null) {
                String serialNumber = "";
                if (mQRData != null) {
                    serialNumber = mQRData.getSerial();
                } else {
                    byte[] barcode = Base64.decode(mBarcode, Base64.DEFAULT);
                    try {
                        serialNumber = new Pdf417Data(barcode).numeroSerie;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                verificarVigencia(String.format("%s-%s", mRut, mDv), serialNumber);
                // verificarVigencia closes optionDialog before its asynchronous request, so this
                // dialog stays up until a later step replaces it.
                showDialog("Verificando vigencia...");
            } else {
                startProcess();
            }
        } else {

            // A URL passed by the caller is used as is; otherwise it is built from document code
            // and institution.
            if (mUrlDocument == null) {
                mUrlDocument = createDocumentUrl(mCodigoDocDec, mInstitucionDec);
            }
            mProgressWebView = new ProgressDialog(this);
            mProgressWebView.setCancelable(false);
            mProgressWebView.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressWebView.setTitle("Cargando...");
            mProgressWebView.setMessage("Por favor, espere...");
            mProgressWebView.show();

            // After mUrlTimeout seconds, 5 by default, the process starts whether or not the PDF
            // has loaded; processAlreadyStarted then keeps updateLayout from starting it again.
            long totalCountdownTime = TimeUnit.MILLISECONDS.convert(mUrlTimeout, TimeUnit.SECONDS);

            mCountDownTimer = new CountDownTimer(totalCountdownTime, 1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    Log.v(TAG, "countdown PDF: " + millisUntilFinished + " ms left");
                }

                @Override
                public void onFinish() {
                    processAlreadyStarted = true;
                    mProgressWebView.dismiss();
                    startProcess();

                }
            }.start();

            downloadPdf();
        }
    }

    /**
     * Asks the server for the card status using the reader serial and institution stored in
     * preferences. Known status strings are copied verbatim into estadoCedula, anything else or
     * any failure stores an error text, and every path ends in startProcess, so verification goes
     * on regardless.
     */
    void verificarVigencia(String rut, String serial) {
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
        try {
            mEvravoWSClient.getStatusNEC(rut, serial, mPreferences.getString("FINGERPRINT_SERIAL_NUMBER"), mPreferences.getString("INSTITUTION"), new ResponseCallback() {
                @Override
                public void onResponseSuccess(Bundle bundle) {
                    try {
                        Gson gson = new Gson();
                        GetStatusNECResp response = gson.fromJson(bundle.getString("result"), GetStatusNECResp.class);
                        String estado = response.getEstado();

                        if (estado.equals("VIGENTE")) {
                            estadoCedula = estado;
                        } else if (estado.equals("NO VIGENTE")) {
                            estadoCedula = estado;
                        } else if (estado.equals("BLOQUEO: DEFINITIVO")) {
                            estadoCedula = estado;
                        } else if (estado.equals("BLOQUEO: TEMPORAL")) {
                            estadoCedula = estado;
                        } else if (estado.equals("CONTINGENCIA")) {
                            estadoCedula = estado;
                        } else if (estado.equals("DOCUMENTO VIGENTE")) {
                            estadoCedula = estado;
                        } else {
                            estadoCedula = "Error al obtener Estado Cedula";
                        }
                    } catch (Exception e) {
                        estadoCedula = "Error al obtener Estado Cedula";
                    } finally {
                        startProcess();
                    }
                }

                @Override
                public void onResponseError(EvravoMovilException e) {
                    estadoCedula = "Error al obtener Estado Cedula";
                    startProcess();
                }
            });
        } catch (Exception exception) {
            estadoCedula = "Error al obtener Estado Cedula";
            exception.printStackTrace();
            startProcess();
        }
    }

    /**
     * Builds the document viewer URL from the environment code and the base64 of
     * "codigo|;_institucion" with '=' padding removed; Base64.DEFAULT also ends the text with a
     * line break, which downloadPdf and ConectionStatus strip by removing all whitespace.
     */
    private String createDocumentUrl(String codigoDoc, String institucion) {
        String url;
        url = String.format("%s%s%s", mAmbiente.equals("QA") ? "https://5cap.dec.cl/" : "https://5.dec.cl/", "Document/viewer/",
                Base64.encodeToString(String.format("%s|;_%s", codigoDoc, institucion).getBytes(), Base64.DEFAULT).replace("=", ""));
        return url;
    }

    /**
     * A QR card starts with NFC: the flag is cleared and onResume runs its state machine directly;
     * every other case goes straight to the fingerprint reader.
     */
    void startProcess() {
        if (mQRData != null) {
            mSkipReadingNFC = false;
            onResume();
        } else {
            prepareCaptureFingerprint();
        }
    }

    /**
     * Declining the terms records a reject audit online, which finishes the activity when the
     * server answers, or finishes offline with NO_OK.
     */
    public void onCancelDisclamer(View view) {
        if (!mOffline) {
            createAudit(new byte[0], ReturnCode.VERIFICATION_NO_ACEPTACION_TERMINOS_Y_CONDICIONES.getDescription(), ReturnCode.VERIFICATION_NO_ACEPTACION_TERMINOS_Y_CONDICIONES.getCode(), true);
        } else {
            errorHandlerMethod("NO_OK", new EvravoMovilException(ReturnCode.VERIFICATION_NO_ACEPTACION_TERMINOS_Y_CONDICIONES));
        }
    }

    /**
     * Entry point for each capture, synchronized with the card callback. During enrolment after a
     * first validated print, the capture is compared locally with rawValidated and a processed
     * score of at least DEFAULT_MIN_SCORE counts as a match; a matcher error leaves the raw score
     * at Integer.MAX_VALUE. Otherwise the image is shown and its WSQ encoding validated by card
     * type.
     */
    synchronized void validateFingerprint(FingerprintImage fingerprintImage) {
        if (mEnrolment && rawValidated != null) {
            int score = Integer.MAX_VALUE;
            try {
                score = compareFinger(rawValidated, rawWidth, rawHeight, 500,
                        fingerprintImage.getRawImage(), fingerprintImage.getWidth(), fingerprintImage.getHeight());
            } catch (UareUException e) {
                e.printStackTrace();
            }
            endingProcessCompareFinger(Utils.simpleScore(score) >= DEFAULT_MIN_SCORE);
        } else {
            showDialog("Validando Huella...");
            mFingerprintImage = fingerprintImage;
            if (mFingerprintImage != null) {
                _ivFingerPrint.setImageBitmap(mFingerprintImage.getBitmap());
            }

            try {
                validateFingerprintAccordingVerificationType(mFingerprintImage.getImageWSQ());
            } catch (Exception e) {
                errorHandlerMethod("", new EvravoMovilException(e.getMessage(), ReturnCode.ERROR_GENERICO));
            }
        }
    }

    /**
     * Dispatches by card type: an old card (mPDF417Data) is matched locally against the card
     * images, a new card (mQRData) gets a template for matching on the chip, and with neither the
     * capture is sent to the server. Each branch ends in showValidationResponse, a server callback
     * or the NFC path.
     */
    void validateFingerprintAccordingVerificationType(final byte[] fingerprintWSQ) {
        if (trackID.isEmpty()) {
            trackID = Utils.getTrackID();
        }

        if (mPDF417Data != null) {
            showDialog("Validando localmente...");
            // Offline old card: the outcome is stored as evidence under the reserved audit number
            // for this attempt, and status "0" marks a match for showValidationResponse.
            if (mOffline) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("match", false);
                bundle.putString("nroAuditoria", null);
                bundle.putByteArray("fingerprint", fingerprintWSQ);
                bundle.putInt("dedoCodificado", mPDF417Data.dedoCodificado);

                try {
                    boolean verifyPDF417Finger;
                    String nroAuditoria = auditList.get(mIntentoActual);
                    verifyPDF417Finger = validatePDF417Finger(nroAuditoria);

                    if (verifyPDF417Finger) {
                        bundle.putString("status", "0");
                    } else {
                        bundle.putString("status", "1");
                    }
                    bundle.putBoolean("match", verifyPDF417Finger);
                    bundle.putString("nroAuditoria", nroAuditoria);
                } catch (IndexOutOfBoundsException e) {
                    errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.SIN_AUDITORIAS_RESERVADAS));
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception message containing "null" is also reported as no reserved
                    // audits.
                    if (e.getLocalizedMessage().contains("null")) {
                        errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.SIN_AUDITORIAS_RESERVADAS));
                    } else {
                        errorHandlerMethod("", new EvravoMovilException(e.getMessage(), ReturnCode.ERROR_GENERICO));
                    }
                }
                // The bundle is still processed after an error unless that error already started
                // finishing the activity.
                if (!isFinishing()) {
                    showValidationResponse(bundle);
                }
            } else {
                // verificar online
                boolean match = validatePDF417Finger(null);

                // Online old card: only a local match is sent to the server, together with the
                // capture rotated 180 degrees and the finger code minus one, so an encoded finger
                // 3 is sent as "2"; a local miss builds a bundle without status, which
                // showValidationResponse counts as a failed attempt.
                if (match) {
                    try {
                        String version = AppHelper.getCurrentVersion(this);
                        String location = Arrays.toString(mLocationHelper.getCoordinates());
                        JSONObject config = new JSONObject();
                        config.put("type", "Verificacion_contra_cedula_Antigua_ONLINE");
                        config.put("rut", mRut);
                        config.put("dv", String.valueOf(mDv));
                        config.put("nombre", mPDF417Data.apPaterno);
                        config.put("muestraWidth", mFingerprintImage.getWidth());
                        config.put("muestraHeight", mFingerprintImage.getHeight());
                        config.put("numeroSerieLector", mSerialNumber);
                        config.put("tipoLector", mReaderType);
                        config.put("rutOperador", mRunInstitution);
                        config.put("institucion", mInstitution);
                        config.put("versionApp", version);
                        config.put("operadorMovil", DeviceHelper.getOperator(this));
                        config.put("ip", DeviceHelper.getIPAddress(true));
                        config.put("androidId", DeviceHelper.getAndroidId(this));
                        config.put("ubicacion", location);
                        config.put("presicionUbicacion", Math.round(mLocationHelper.getAccuracy()));
                        config.put("operacion", "VALIDACION");
                        config.put("origen", "ANDROID");
                        config.put("trackId", trackID);
                        // REINTENTOS is the one-based attempt number, so the first try sends 1.
                        config.put("REINTENTOS", mIntentoActual + 1);
                        if (mVigencia) {
                            config.put("vigencia", estadoCedula);
                        }
                        if (!mProposito.equals("")) {
                            config.put("proposito", mProposito);
                        } else {
                            config.put("proposito", "4");
                        }
                        byte[] fingerprintWSQ180 = mFingerprintImage.getRotated180().getImageWSQ();
                        byte[] imagenMuestra = new byte[0];
                        if (mFingerprintImage != null) {
                            imagenMuestra = Utils.bitmapToByteArray(mFingerprintImage.getBitmap());
                        }

                        showDialog("Validando en Servidor...");
                        mEvravoWSClient.validNEC(String.format("%s-%s", mRut, mDv), String.format("%s", mPDF417Data.dedoCodificado - 1), mPDF417Data.PC1, fingerprintWSQ180,
                                mSerialNumber, config.toString(), mRunInstitution, version, location, "", "", mReaderType, mInstitution, mOti, imagenMuestra, new ResponseCallback() {
                                    @Override
                                    public void onResponseSuccess(Bundle bundle) {
                                        Log.d(TAG, "Verificaci\u00f3n en NEC");
                                        showValidationResponse(bundle);
                                    }

                                    @Override
                                    public void onResponseError(EvravoMovilException e) {
                                        Log.e(TAG, "Error on NEC Verification: " + e);
                                        if (e.returnCode.getCode() == 9000 || e.returnCode.getCode() == 201) {
                                            errorHandlerMethod("", e);
                                        }
                                        errorHandlerMethod("ERROR", e);
                                    }
                                });
                    } catch (Exception e) {
                        errorHandlerMethod("", new EvravoMovilException(e.getMessage(), ReturnCode.ERROR_GENERICO));
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("match", false);
                    bundle.putString("nroAuditoria", null);
                    bundle.putByteArray("fingerprint", fingerprintWSQ);
                    bundle.putInt("dedoCodificado", mPDF417Data.dedoCodificado);
                    showValidationResponse(bundle);
                }
            }
        } else if (mQRData != null) { // validacion Código QR
            // New card: the template is built at 500 dpi in ISO 19794-2 2005 format, and a failed
            // build leaves mFmdFinger null so the card match reports no match. Clearing
            // mPendingCaptureFingerprint just before means validateQRFinger always runs here, and
            // any throwable from it restarts the NFC read.
            byte[] rawImageSCAN = mFingerprintImage.getRawImage();
            mPendingCaptureFingerprint = false;

            int muestraWidth = mFingerprintImage.getWidth();
            int muestraHeight = mFingerprintImage.getHeight();
            // create template
            try {
                mFmdFinger = mEngine.CreateFmd(rawImageSCAN,
                        muestraWidth,
                        muestraHeight,
                        500,
                        0,
                        0,
                        Fmd.Format.ISO_19794_2_2005);
            } catch (UareUException e) {
                mFmdFinger = null;
            }
            if (!mPendingCaptureFingerprint) {
                try {
                    validateQRFinger();
                } catch (Throwable e) {
                    startReadSmartCard();
                }
            }
        } else {
            try {
                String version = AppHelper.getCurrentVersion(this);
                String location = Arrays.toString(mLocationHelper.getCoordinates());

                // Enviar "0" si previred es false [FALSE = "0"] y enviar "1" si previred es true [TRUE = "1"]
                String previred = mPrevired ? "1" : "0";
                // traspaso starts as the previred flag, "0" or "1", and becomes "1:traspaso" when
                // mTraspaso is set.
                String traspaso = previred;
                // traspaso = "1" + ":" + "traspaso"
                if (mTraspaso) {
                    traspaso = "1" + ":" + CLAVE_TRASPASO;
                }
                JSONObject config = new JSONObject();
                config.put("type", "Verificacion_contra_base_Evravo");
                config.put("rut", mRut);
                config.put("dv", String.valueOf(mDv));
                config.put("muestraWidth", mFingerprintImage.getWidth());
                config.put("muestraHeight", mFingerprintImage.getHeight());
                config.put("numeroSerieLector", mSerialNumber);
                config.put("tipoLector", mReaderType);
                config.put("rutOperador", mRunInstitution);
                config.put("institucion", mInstitution);
                config.put("versionApp", version);
                config.put("operadorMovil", DeviceHelper.getOperator(this));
                config.put("ip", DeviceHelper.getIPAddress(true));
                config.put("androidId", DeviceHelper.getAndroidId(this));
                config.put("ubicacion", location);
                config.put("presicionUbicacion", Math.round(mLocationHelper.getAccuracy()));
                config.put("operacion", "VALIDACION");
                config.put("origen", "ANDROID");
                config.put("trackId", trackID);
                config.put("REINTENTOS", mIntentoActual + 1);
                if (!mProposito.equals("")) {
                    config.put("proposito", mProposito);
                } else {
                    config.put("proposito", "4");
                }
                // Bytes JPEG de la imagen de la huella, además de la huella en formato WSQ
                Bitmap bitmap = mFingerprintImage.getBitmap();
                // A JPEG at quality 50 is sent alongside the WSQ encoding.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                byte[] imagenMuestra = bos.toByteArray();

                mEvravoWSClient.ValidFingerprintBitmap(String.format("%s-%s", mRut, mDv), mFingerprintImage.getImageWSQ(), imagenMuestra, mReaderType,
                        mTransactionId, mSerialNumber, config.toString(), mRunInstitution, version, location, traspaso, "", "", mInstitution, mOti, mAdicional, new ResponseCallback() {
                            @Override
                            public void onResponseSuccess(Bundle bundle) {
                                // The capture's WSQ is added so a failed final attempt can attach
                                // it to the reject audit.
                                bundle.putByteArray("fingerprint", fingerprintWSQ);
                                showValidationResponse(bundle);
                            }

                            @Override
                            public void onResponseError(EvravoMovilException e) {
                                if (e.returnCode.getCode() == 9000 || e.returnCode.getCode() == 201) {
                                    errorHandlerMethod("", e);
                                }

                                Log.e(TAG, "onResponseError " + e.status);
                                errorHandlerMethod("ERROR", e);
                            }
                        });
            } catch (Exception e) {
                errorHandlerMethod("", new EvravoMovilException(e.getMessage(), ReturnCode.ERROR_GENERICO));
            }
        }
    }

    /**
     * Compares the capture with the old card's first image and, only if that fails, with the
     * second; both images are square with the side taken from mSizeFingerprintPDF417, so "250.6"
     * rounds to 251. Offline runs store evidence with the matching image, or the second one after
     * two misses. Any exception, such as an unreadable file or size, gives false.
     */
    boolean validatePDF417Finger(String nroAuditoria) {
        try {
            boolean verified;
            byte[] rawImage = mFingerprintImage.getRawImage();
            byte[] muestra = Utils.bitmapToByteArray(mFingerprintImage.getBitmap());

            int muestraWidth = mFingerprintImage.getWidth();
            int muestraHeight = mFingerprintImage.getHeight();

            byte[] cedulaAntiguaRaw = Utils.readByteFile(mPathFingerprintPDF417One);
            int width = Math.round(Float.parseFloat(mSizeFingerprintPDF417));
            int height = Math.round(Float.parseFloat(mSizeFingerprintPDF417));

            // The dpi recorded for the card image in evidence: width / 0.74803 below 400 gives
            // 400, else 500; width 290 gives about 387, so 400, and width 300 gives about 401, so
            // 500.
            int cedulaPDF417Dpi = (int) ((int) width / 0.74803) < 400 ? 400 : 500;

            int score;
            try {
                score = compareFinger(rawImage, muestraWidth, muestraHeight, 500, cedulaAntiguaRaw, width, height);
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                score = Integer.MAX_VALUE;
            }

            verified = Utils.simpleScore(score) >= DEFAULT_MIN_SCORE;
            Log.d(TAG, "huella 1");
            Log.d(TAG, String.format("Score: Crudo [%s] - Procesado [%s] - MinScore: [%s]", score, Utils.simpleScore(score), DEFAULT_MIN_SCORE));
            Log.d(TAG, String.format("Verificado: %s", verified));
            byte[] cedulaAntiguaRaw2 = Utils.readByteFile(mPathFingerprintPDF417Two);
            int width2 = Math.round(Float.parseFloat(mSizeFingerprintPDF417));
            int height2 = Math.round(Float.parseFloat(mSizeFingerprintPDF417));
            // If the second comparison throws, the first score is kept and the check repeats the
            // first result.
            if (!verified) {
                cedulaPDF417Dpi = (int) ((int) width2 / 0.74803) < 400 ? 400 : 500;

                try {
                    score = compareFinger(rawImage, muestraWidth, muestraHeight, 500, cedulaAntiguaRaw2, width2, height2);
                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                }
                verified = Utils.simpleScore(score) >= DEFAULT_MIN_SCORE;
                Log.d(TAG, "huella 2");
                Log.d(TAG, String.format("Score: Crudo [%s] - Procesado [%s] - MinScore: [%s]", score, Utils.simpleScore(score), DEFAULT_MIN_SCORE));
                Log.d(TAG, String.format("Verificado: %s", verified));
            }

            // Si es modo offline almacenar la evidencia
            if (mOffline) {
                storeEvidencePDFData(rawImage, muestra, muestraWidth, muestraHeight, 500,
                        verified ? cedulaAntiguaRaw : cedulaAntiguaRaw2,
                        verified ? width : width2,
                        verified ? height : height2,
                        cedulaPDF417Dpi,
                        verified ? SUCCESS_RESULT : NOT_SUCCESS_RESULT_PDF417,
                        nroAuditoria);
            }
            return verified;
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
            return false;
        }
    }

    /**
     * Matches on the card and finishes the attempt; failures are rethrown unchecked so callers
     * catching Throwable restart the NFC read.
     */
    void validateQRFinger() {
        try {
            boolean mSuccess = compareFingerprintWithSmartCard();
            endingProcessCompareFinger(mSuccess);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks the card to match the template converted by ISOFMR. An older chip (mNewIdent false)
     * tries record 1 and then record 2. A newer chip tries only the record of the pager page
     * shown, page 1 giving 1 and page 0 giving 2; a non-"true" answer is parsed as a number that
     * either marks the card blocked, recording a reject audit online, or gives the remaining
     * attempts shown to the user.
     */
    private boolean compareFingerprintWithSmartCard() throws SmartCardError, EIDError, ISOError {
        if (mFmdFinger == null) {
            return false;
        }
        int verificado = 0;
        ISOFMR fmr = new ISOFMR(mFmdFinger.getData());
        fmr.convertToCC();
        if (!mNewIdent) {
            if (mEid.verifyBIR(1, fmr.ccStraight).equals("true")) {
                verificado = 1;
            } else {
                if (mEid.verifyBIR(2, fmr.ccStraight).equals("true")) {
                    verificado = 2;
                }
            }
        } else {
            int tempindex = pager.getCurrentItem() != 0 ? 1 : 2;
            respBIR = mEid.verifyBIR(tempindex, fmr.ccStraight);
            Log.i("resp bir", respBIR);
            if (respBIR.equals("true")) {
                verificado = tempindex;
                if (mEnrolment) {
                    skipReadNFC = true;
                }
            } else {
                if(Utils.checkBlocked(Integer.parseInt(respBIR))){
                    if(!mOffline)
                    {
                        try {
                            createAudit(mFingerprintImage.getImageWSQ(),ReturnCode.VERIFICACION_CEDULA_IDENTIDAD_BLOQUEADA.getDescription(),ReturnCode.VERIFICACION_CEDULA_IDENTIDAD_BLOQUEADA.getCode(),true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    String returnAttempts=String.format("Intentos de cedula restantes : %s ", Utils.returnCurrentAttempt(Integer.parseInt(respBIR)));
                    showAttemptsNfc(returnAttempts);
                }
            }
        }
        // A verificado of 1 or 2 becomes index 0 or 1 of mFingerISOQR; with no match it stays 0,
        // so the first finger's code is recorded.
        boolean mSuccess = verificado > 0;
        verificado = verificado > 0 ? verificado - 1 : verificado;
        String dedoCodificado = Integer.toString(mFingerISOQR[verificado]);
        mQRData.setDedoCodificado(String.valueOf(dedoCodificado));
        return mSuccess;
    }

    /**
     * Posts the attempts text to the UI thread and makes the label visible.
     */
    public void showAttemptsNfc(final String attempts) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _tvNfcAttempts.setText(attempts);
                if(_tvNfcAttempts.getVisibility()==View.GONE)
                {
                    _tvNfcAttempts.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * Builds a probe template from the capture at the given dpi and a reference template from the
     * second image, whose dpi is taken as height × 500 / 394 and which is rescaled to 500 dpi; for
     * height 394 that is exactly 500. If the scaled image fails, the unscaled one is tried.
     * Returns the engine's raw comparison score, which callers pass through Utils.simpleScore.
     */
    public int compareFinger(byte[] rawImage, int width, int height, int dpi, byte[] cedulaAntiguaRaw, int cedulaWidth, int cedulaHeight) throws UareUException{
        // create probe fmd
        Fmd probeFMD;
        probeFMD = mEngine.CreateFmd(rawImage,
                width,
                height,
                dpi,
                0,
                0,
                Fmd.Format.ISO_19794_2_2005);

        Fmd fmdFinger;
        FingerprintImage fingerWSQRaw = new FingerprintImage(cedulaAntiguaRaw, cedulaWidth, cedulaHeight, (int) ((cedulaHeight) * 500.0 / 394));
        FingerprintImage fingerWSQRawScale = fingerWSQRaw.scaleToDPI(500);
        try {
            fmdFinger = mEngine.CreateFmd(fingerWSQRawScale.getRawImage(), fingerWSQRawScale.getWidth(), fingerWSQRawScale.getHeight(), fingerWSQRawScale.getDpi(),
                    0,
                    0,
                    Fmd.Format.ISO_19794_2_2005);
        } catch (Exception e) {
            // Try scale by another way...
            fmdFinger = mEngine.CreateFmd(fingerWSQRaw.getRawImage(), fingerWSQRaw.getWidth(), fingerWSQRaw.getHeight(), fingerWSQRaw.getDpi(),
                    0,
                    0,
                    Fmd.Format.ISO_19794_2_2005);
        }
        // compare temporal to probe
        return mEngine.Compare(probeFMD, 0, fmdFinger, 0);
    }

    /**
     * Ends a new-card attempt. A failed match goes to showValidationResponse with status "1". In
     * enrolment the first match stores the raw image, matches while mIntentoActual is below 3 add
     * their WSQ, and once it reaches 3 the card data is returned through returnResult; each match
     * marks its icon and starts another capture. A verification match is stored as offline
     * evidence or sent to genAudit online.
     */
    void endingProcessCompareFinger(boolean mSuccess) {
        byte[] rawImage;
        byte[] muestra;
        if (trackID.isEmpty()) {
            trackID = Utils.getTrackID();
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("match", mSuccess);
        bundle.putString("nroAuditoria", null);
        bundle.putString("status", "1");

        mSuccessVerification = mSuccess;
        String mSuccessVerificationString = mSuccessVerification ? SUCCESS_RESULT : NOT_SUCCESS_RESULT_QR; // "0002"

        // Obtiene el identificador del dedo
        String run = mQRData.getRun();
        int dedo = Integer.parseInt(mQRData.getDedoCodificado());

        if (!mSuccess) {
            showValidationResponse(bundle);
        } else if (mEnrolment) {
            if (rawValidated == null) {

                rawValidated = mFingerprintImage.getRawImage();
                rawHeight = mFingerprintImage.getHeight();
                rawWidth = mFingerprintImage.getWidth();
            } else if (mIntentoActual >= 3) {
                try {
                    // The last capture's WSQ and the first validated raw image, converted to WSQ
                    // at 500 dpi, complete the returned list.
                    fingerPrintValidated.add(mFingerprintImage.getImageWSQ());
                    byte[] wsqImage = ImageUtil.rawToWSQ(rawValidated, rawWidth, rawHeight, 500, 8);
                    JSONObject config = new JSONObject();
                    config.put("rut", RUT);
                    config.put("dedo", String.valueOf(dedo - 1));
                    config.put("nombre", mNombre1 + ' ' + mNombre2 + ' ' + mApellidoP + ' ' + mApellidoM);
                    config.put("nombres", mNombre1 + ' ' + mNombre2);
                    config.put("apellidoP", mApellidoP);
                    config.put("apellidoM", mApellidoM);
                    config.put("nombreMRZ", nombreMRZ);
                    config.put("nroSerieCI", nroSerieCI);
                    config.put("sexo", mSexo);
                    config.put("institucion", mInstitution);
                    // Turns the card's yyMMdd birth date into yyyy-MM-dd, taking a two-digit year
                    // above the current two-digit year as 19yy and any other as 20yy.
                    config.put("fechaNac", String.format("%s%s-%s-%s", Integer.parseInt(mFechaNac.substring(0, 2)) > java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) % 100 ? "19" : "20", mFechaNac.substring(0, 2), mFechaNac.substring(2, 4), mFechaNac.substring(4, 6)));
                    config.put("fechaExp", fechaExp);
                    config.put("nroSerie", mSerialNumber);

                    fingerPrintValidated.add(wsqImage);
                    returnResult(config.toString());
                    mFingerprintReader.cancelCapture();
                    /*Para el caso del modal no cancelado*/
                    dismissProgressMessage();
                    dismissProgressMessageNFC();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    fingerPrintValidated.add(mFingerprintImage.getImageWSQ());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The icon of the attempt just matched is marked, then the counter moves on and
            // capture restarts.
            ImageView iv = _layoutIntentos.findViewById(mIntentoActual + 10);
            if (iv != null) {
                final ImageView finalIv = iv;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalIv.setImageResource(R.drawable.verification_ok);
                    }
                });

            }
            mIntentoActual++;
            startFingerprintCapture();

        } else {
            try {
                rawImage = mFingerprintImage.getRawImage();
                byte[] fingerprintWSQ = mFingerprintImage.getImageWSQ();
                muestra = Utils.bitmapToByteArray(mFingerprintImage.getBitmap());

                // Si es offline almacenamos toda la info en la tabla Evidence
                if (mOffline) {
                    // Offline: the attempt's reserved audit number labels the stored evidence, and
                    // status "0" or "1" tells showValidationResponse whether it matched.
                    try {
                        String auditNumber = auditList.get(mIntentoActual);

                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("match", mSuccessVerification);
                        bundle2.putString("nroAuditoria", auditNumber);

                        if (mSuccessVerification) {
                            bundle2.putString("status", "0");
                        } else {
                            bundle2.putString("status", "1");
                        }

                        storeEvidenceQRData(fingerprintWSQ, muestra, mRut, mDv, dedo, mSuccessVerificationString, mNombre, auditNumber);
                        if (!mSuccessVerification) {
                            mPendingCaptureFingerprint = true;
                        }
                        showValidationResponse(bundle2);
                    } catch (IndexOutOfBoundsException e) {
                        errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.SIN_AUDITORIAS_RESERVADAS));
                    } catch (Exception e) {
                        // A failure whose message reads "Index: 1, Size: 1" is reported as no
                        // reserved audits before the generic error report that every failure here
                        // reaches.
                        if (e.getMessage().equals("Index: 1, Size: 1")) {
                            errorHandlerMethod("", new EvravoMovilException(ReturnCode.SIN_AUDITORIAS_RESERVADAS.getDescription(), ReturnCode.SIN_AUDITORIAS_RESERVADAS));
                        }
                        errorHandlerMethod("", new EvravoMovilException(e.getMessage(), ReturnCode.ERROR_GENERICO));
                    }
                } else if (fingerprintWSQ != null && run != null && mReaderType != null && mSerialNumber != null && rawImage != null && mNombre != null) {
                    String versionApp1 = AppHelper.getCurrentVersion(this);
                    String ubication = Arrays.toString(mLocationHelper.getCoordinates());
                    // Enviar "0" si previred es false [FALSE = "0"] y enviar "1" si previred es true [TRUE = "1"]
                    String previred = mPrevired ? "1" : "0";

                    JSONObject config = new JSONObject();
                    config.put("type", "Verificacion_contra_Cedula_Nueva");
                    config.put("rut", mRut);
                    config.put("dv", String.valueOf(mDv));
                    config.put("nombre", mNombre);
                    config.put("muestraWidth", mFingerprintImage.getWidth());
                    config.put("muestraHeight", mFingerprintImage.getHeight());
                    config.put("numeroSerieLector", mSerialNumber);
                    config.put("tipoLector", mReaderType);
                    config.put("rutOperador", mRunInstitution);
                    config.put("institucion", mInstitution);
                    config.put("versionApp", versionApp1);
                    config.put("operadorMovil", DeviceHelper.getOperator(this));
                    config.put("ip", DeviceHelper.getIPAddress(true));
                    config.put("androidId", DeviceHelper.getAndroidId(this));
                    config.put("ubicacion", ubication);
                    config.put("intento", mIntentoActual);
                    config.put("presicionUbicacion", Math.round(mLocationHelper.getAccuracy()));
                    config.put("operacion", "VALIDACION");
                    config.put("origen", "ANDROID");
                    config.put("resultado", mSuccessVerificationString);
                    config.put("trackId", trackID);
                    config.put("REINTENTOS", mIntentoActual + 1);
                    config.put("fechaNac", mFechaNac);
                    config.put("fechaVenc", mFechaVencimiento);
                    config.put("sexo", mSexo);
                    config.put("nacionalidad", mNacionalidad);
                    if (mVigencia) {
                        config.put("vigencia", estadoCedula);
                    }

                    String imagenEncriptada = "";

                    // The portrait and signature read from the card are sent as two data URIs
                    // joined by ';' when extended info was requested.
                    if (mMocExtendedInfo) {
                        imagenEncriptada = URI_STANDARD + mRetrato + ";" + URI_STANDARD + mFirma;
                    }

                    if (!mProposito.equals("")) {
                        config.put("proposito", mProposito);
                    } else {
                        config.put("proposito", "4");
                    }

                    mEvravoWSClient.genAudit(fingerprintWSQ, "wsq", run, String.valueOf(dedo - 1), mReaderType, mSerialNumber, muestra, mSuccessVerificationString, mNombre, config.toString(),
                            mRunInstitution, versionApp1, ubication, previred, imagenEncriptada, "", "", "", mInstitution, mOti,  new ResponseCallback() {
                                @Override
                                public void onResponseSuccess(Bundle bundle) {
                                    Gson gson = new Gson();
                                    GenAuditResp response = gson.fromJson(bundle.getString("result"), GenAuditResp.class);
                                    String nroAuditoria = response.getNroAuditoria();

                                    Bundle bundle2 = new Bundle();

                                    // With mOti the provider, verification date and verification
                                    // type from the response are carried on to the result intent.
                                    if (mOti) {
                                        bundle2.putString("urlOti", response.getOti().getUrlOti());
                                        bundle2.putString("identificacionProveedor", response.getOti().getValidacion().getVerificacion().getIdentificacionProveedor());
                                        bundle2.putString("fechaVerificacion", response.getOti().getValidacion().getVerificacion().getFechaVerificacion());
                                        bundle2.putString("tipoVerificacion", response.getOti().getValidacion().getVerificacion().getTipoVerificacion());
                                    }

                                    bundle2.putBoolean("match", mSuccessVerification);
                                    bundle2.putString("nroAuditoria", nroAuditoria);
                                    bundle2.putString("status", String.valueOf(response.getStatus()));
                                    if (response.getGlosa() != null) {
                                        bundle2.putString("glosa", String.valueOf(response.getGlosa()));
                                    }
                                    // The base64 portrait and signature in extendedInfo are
                                    // decoded into the bundle; a parse failure is only logged.
                                    if (extendedInfo != null) {
                                        try {
                                            JSONObject eInfoObject = new JSONObject(extendedInfo);
                                            byte[] retrato = Base64.decode(eInfoObject.getString("retrato"), Base64.DEFAULT);
                                            bundle2.putByteArray("retrato", retrato);
                                            byte[] firma = Base64.decode(eInfoObject.getString("firma"), Base64.DEFAULT);
                                            bundle2.putByteArray("firma", firma);
                                            Log.i("VerificationActivity", "retornando informacion extendida");
                                        } catch (Exception ex) {
                                            Log.e("Error", "problemas al obetener informacion extendida");
                                        }
                                    }
                                    showValidationResponse(bundle2);
                                }

                                @Override
                                public void onResponseError(EvravoMovilException e) {
                                    if (e.returnCode.getCode() == 9000 || e.returnCode.getCode() == 201) {
                                        errorHandlerMethod("", e);
                                    }
                                    errorHandlerMethod("ERROR", e);
                                }
                            });
                } else {
                    EvravoMovilException evravoMovilException = new EvravoMovilException(ReturnCode.PARAMETROS_INVALIDOS);
                    errorHandlerMethod("ERROR", evravoMovilException);
                }
            } catch (Exception e) {
                // A failure whose text contains UNEXPECTED_CHARACTER re-enters this method with
                // true as the match flag, up to three times counted by errorCountAudit; other
                // failures finish with the generic error.
                if (e.toString().contains(UNEXPECTED_CHARACTER) && errorCountAudit < 3) {
                    errorCountAudit++;
                    endingProcessCompareFinger(true);
                } else {
                    errorHandlerMethod("", new EvravoMovilException(String.format(ReturnCode.ERROR_GENERICO.getDescription(), e.getMessage()), ReturnCode.ERROR_GENERICO));
                }
            } finally {
                // The NFC dialog is closed on every path of the verification branch.
                dismissProgressMessageNFC();
            }
        }
    }

    private static final String UNEXPECTED_CHARACTER = "Unexpected character (<)";
    int errorCountAudit = 0;

    /**
     * Ends an enrolment with RESULT_OK, returning the JSON of card data, the collected WSQ images
     * and the RUT.
     */
    private void returnResult(String json) {
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("jsonData", json);
        resultIntent.putExtra("arrayHuellas", fingerPrintValidated);
        resultIntent.putExtra("CODIGO_RESPUESTA", 200);
        resultIntent.putExtra("ESTADO", ReturnCode.EXITO.getDescription());
        resultIntent.putExtra("DESCRIPCION", "OK");
        resultIntent.putExtra("RUT", mRut);
        resultIntent.putExtra("DV", mDv);

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    // Cédula nueva validada offline
    private void storeEvidenceQRData(byte[] fingerprintWSQ, byte[] muestra, int rut, char dv, int dedo, String resultado, String nombre, String nroAuditoria) {
        // Stores an offline new-card attempt: zips the barcode bytes, builds the evidence JSON,
        // saves an Evidence_ record with capture, bitmap, portrait and signature, deletes the
        // consumed audit number and asks the sync adapter to upload at once. Failures are rethrown
        // unchecked and reported as generic errors by endingProcessCompareFinger.
        try {
            List<byte[]> archivos = new ArrayList<>();
            archivos.add(mBarcodeBytes); // barcode
            byte[] attachments = Utils.zipBytes(new String[]{"barcode.txt"}, archivos);

            // When no name is known the surname alone is used; otherwise name and surname are
            // joined by a space.
            JSONObject config = generateJsonEvidence("Verificacion_contra_Cedula_Nueva_OFFLINE", rut, dv,
                    nombre == null ? mApellido : String.format("%s %s", nombre, mApellido), Utils.traslateFingerIdToFingerDescription(dedo),
                    mFingerprintImage.getWidth(), mFingerprintImage.getHeight(), mSerialNumber, mPreferences.getString("RUN_INSTITUTION"),
                    mInstitution, nroAuditoria, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), AppHelper.getCurrentVersion(this),
                    DeviceHelper.getOperator(this), DeviceHelper.getIPAddress(true),
                    DeviceHelper.getAndroidId(this), "", Arrays.toString(mLocationHelper.getCoordinates()),
                    Math.round(mLocationHelper.getAccuracy()), AUDIT_TYPE, AUDIT_SOURCE, mReaderType, resultado);

            Evidence_ evidence = new Evidence_();
            evidence.setJsonData(config.toString());
            evidence.setFingerprint(fingerprintWSQ);
            evidence.setFingerprintBmp(muestra);
            evidence.setAttachments(attachments);
            evidence.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            evidence.setType("Verificacion_contra_Cedula_Nueva_OFFLINE");
            evidence.setAudit(nroAuditoria);
            if (mFirma != null) {
                evidence.setFirma(mFirma);
            }
            if (mRetrato != null) {
                evidence.setRetrato(mRetrato);
            }

            Evidence_.addAuditoria(evidence);
            Auditoria_.deleteAudit(nroAuditoria);

            MyServiceSyncAdapter.syncImmediately(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the network receiver, closes dialogs, timer and NFC reader, then fetches and
        // closes the fingerprint reader, logging any error so teardown completes.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        dismissProgressMessage();
        dismissProgressMessageNFC();
        if (mNfcReader != null) {
            mNfcReader.close();
        }
        try {
            mFingerprintReader = mFingerprintManager.getReader(this);
            mFingerprintReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // Guardar cédula antigua validada Offline
    private void storeEvidencePDFData(byte[] rawImage, byte[] muestra, int muestraWidth, int muestraheight, int dpi, byte[] cedulaAntiguaRaw, int width, int height, int cedulaPDF417Dpi, String resultado, String nroAuditoria) {
        // Stores an offline old-card attempt: the capture and the card image are both WSQ-encoded,
        // the latter at the dpi validatePDF417Finger derived, zipped with the barcode, saved as an
        // Evidence_ record and the audit number deleted before a sync request. Failures end the
        // activity with the generic error.
        try {
            byte[] fingerprintWSQ = ImageUtil.rawToWSQ(rawImage, muestraWidth, muestraheight, dpi, 8);
            byte[] cedulaWSQ = ImageUtil.rawToWSQ(cedulaAntiguaRaw, width, height, cedulaPDF417Dpi, 8);

            List<byte[]> archivos = new ArrayList<>();
            archivos.add(mBarcodeBytes); // Codigo barra
            archivos.add(cedulaWSQ); // Huella de cédula antigua
            byte[] attachments = Utils.zipBytes(new String[]{"mBarcode.txt", "huellaCedula.wsq"}, archivos);

            JSONObject config = generateJsonEvidence("Verificacion_contra_Cedula_Antigua_OFFLINE", mRut, mDv, mPDF417Data.apPaterno,
                    Utils.traslateFingerIdToFingerDescription(mPDF417Data.dedoCodificado),
                    mFingerprintImage.getWidth(), mFingerprintImage.getHeight(), mSerialNumber,
                    mPreferences.getString("RUN_INSTITUTION"), mPreferences.getString("INSTITUTION"),
                    nroAuditoria, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                    AppHelper.getCurrentVersion(this),
                    DeviceHelper.getOperator(this), DeviceHelper.getIPAddress(true), DeviceHelper.getAndroidId(this),
                    "", Arrays.toString(mLocationHelper.getCoordinates()), Math.round(mLocationHelper.getAccuracy()),
                    AUDIT_TYPE, AUDIT_SOURCE, mReaderType, resultado);

            Evidence_ evidence = new Evidence_();
            evidence.setJsonData(config.toString());
            evidence.setFingerprint(fingerprintWSQ);
            evidence.setFingerprintBmp(muestra);
            evidence.setAttachments(attachments);
            evidence.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            evidence.setType("Verificacion_contra_Cedula_Antigua_OFFLINE");
            evidence.setAudit(nroAuditoria);

            Evidence_.addAuditoria(evidence);
            Auditoria_.deleteAudit(nroAuditoria);

            MyServiceSyncAdapter.syncImmediately(this);
        } catch (Exception e) {
            errorHandlerMethod("", new EvravoMovilException(e.getMessage(), ReturnCode.ERROR_GENERICO));
        }
    }

    /**
     * Builds the evidence JSON shared by both offline paths; it also creates the track id if none
     * exists and adds REINTENTOS as the one-based attempt, the purpose with default "4" and the
     * holder data currently held.
     */
    private JSONObject generateJsonEvidence(String type, int rut, char dv, String nombreCompleto, String dedo, int width, int height, String serialNumber, String runInstitution,
                                            String institution, String codigoAuditoria, String dedoFecha, String version, String movilOperator, String ip, String androidId,
                                            String imei, String ubication, long presitiondUbication, String operacion, String origen,
                                            String tipoLector, String resultado) throws JSONException {
        if (trackID.isEmpty()) {
            trackID = Utils.getTrackID();
        }
        JSONObject config = new JSONObject();
        config.put("type", type);
        config.put("rut", rut);
        config.put("dv", String.valueOf(dv));
        config.put("nombre", nombreCompleto);
        config.put("dedoCodificado", dedo);
        config.put("muestraWidth", width);
        config.put("muestraHeight", height);
        config.put("numeroSerieLector", serialNumber);
        config.put("tipoLector", tipoLector);
        config.put("rutOperador", runInstitution);
        config.put("institucion", institution);
        config.put("codigoAuditoria", codigoAuditoria);
        config.put("dedoFecha", dedoFecha);
        config.put("versionApp", version);
        config.put("operadorMovil", movilOperator);
        config.put("ip", ip);
        config.put("androidId", androidId);
        config.put("imei", imei);
        config.put("ubicacion", ubication);
        config.put("presicionUbicacion", presitiondUbication);
        config.put("operacion", operacion);
        config.put("origen", origen);
        config.put("resultado", resultado);
        config.put("trackId", trackID);
        config.put("REINTENTOS", mIntentoActual + 1);

        if (!mProposito.equals("")) {
            config.put("proposito", mProposito);
        } else {
            config.put("proposito", "4");
        }

        config.put("fechaNac", mFechaNac);
        config.put("fechaVenc", mFechaVencimiento);
        config.put("sexo", mSexo);
        config.put("nacionalidad", mNacionalidad);
        return config;
    }

    /**
     * Decides what follows an attempt from its bundle: only status "0" counts as a match, and only
     * then is nroAuditoria taken. The attempt icon is looked up before mIntentoActual is
     * incremented, and enrolment does not increment here. A failed enrolment attempt restarts
     * capture; a failed verification retries until mMaxAttempts and then records a reject audit
     * online or finishes offline; a match returns the collected data with RESULT_OK.
     */
    void showValidationResponse(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Log.d(TAG, String.format("%s : %s", key, bundle.get(key)));
        }

        String nroAuditoria = "";
        boolean match = false;

        byte[] fingerprintWSQ = bundle.getByteArray("fingerprint");

        if (bundle.getString("status", "-1").equals("0")) {
            match = true;
            nroAuditoria = bundle.getString("nroAuditoria");
        }
        ImageView iv = _layoutIntentos.findViewById(mIntentoActual + 10);
        if (!mEnrolment) {
            mIntentoActual++;
        }

        if (mEnrolment) {
            if (!match) {
                if (iv != null) {
                    iv.setImageResource(R.drawable.verification_standby);
                }
                mPendingCaptureFingerprint = true;
                dismissProgressMessage();
                dismissProgressMessageNFC();
                startFingerprintCapture();
            } else {
                dismissProgressMessage();
                dismissProgressMessageNFC();
                if (iv != null)
                    iv.setImageResource(R.drawable.verification_ok);
            }
        } else if (!match) {
            if (iv != null) {
                iv.setImageResource(R.drawable.verification_error);
            }

            // With mMaxAttempts 3, the third failure raises mIntentoActual to 3 and ends the flow.
            if (mIntentoActual >= mMaxAttempts) {
                if (!mOffline) {
                    createAudit(fingerprintWSQ, ReturnCode.VERIFICATION_SUPERADO_INTENTOS_VERIFICACION.getDescription(), ReturnCode.VERIFICATION_SUPERADO_INTENTOS_VERIFICACION.getCode(), true);
                } else {
                    errorHandlerMethod("NO_OK", new EvravoMovilException(ReturnCode.VERIFICATION_SUPERADO_INTENTOS_VERIFICACION));
                }
            } else {
                mPendingCaptureFingerprint = true;
                dismissProgressMessage();
                dismissProgressMessageNFC();
                _tvHelpVerification.setText("Identidad no verificada. Coloque nuevamente su dedo sobre el lector de huellas");
                _tvHelpVerification.setTextColor(Color.RED);
                showSnackBar("Identidad no verificada");
                startFingerprintCapture();
            }
        } else {
            dismissProgressMessage();
            dismissProgressMessageNFC();
            if (iv != null)
                iv.setImageResource(R.drawable.verification_ok);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("rut", mRut);
            resultIntent.putExtra("dv", mDv);
            resultIntent.putExtra("ESTADO", "OK");
            resultIntent.putExtra("CODIGO_RESPUESTA", ReturnCode.EXITO.getCode());
            resultIntent.putExtra("DESCRIPCION", ReturnCode.EXITO.getDescription());
            resultIntent.putExtra("identidadVerificada", match);
            resultIntent.putExtra("serialNumber", mSerialNumber);
            resultIntent.putExtra("codigoAuditoria", nroAuditoria);
            resultIntent.putExtra("tipoLector", mReaderType);
            resultIntent.putExtra("trackId", trackID);
            if (mTransactionId != null && !mTransactionId.isEmpty()) {
                resultIntent.putExtra("idtx", mTransactionId);
            }
            if (!TextUtils.isEmpty(mNombre)) {
                resultIntent.putExtra("nombre", mNombre);
            }
            if (!TextUtils.isEmpty(mApellido)) {
                resultIntent.putExtra("apellidos", mApellido);
            }
            if (!TextUtils.isEmpty(mFechaNac)) {
                resultIntent.putExtra("fechaNac", mFechaNac);
            }
            // With neither barcode's data present the match was against the server's enrolled
            // prints, reported as enrolado.
            if (mQRData == null && mPDF417Data == null) {
                resultIntent.putExtra("enrolado", true);
            }
            if (!TextUtils.isEmpty(mFechaVencimiento)) {
                resultIntent.putExtra("fechaVencimiento", mFechaVencimiento);
            }
            if (bundle.containsKey("urlTraspaso")) {
                resultIntent.putExtra("urlTraspaso", bundle.getString("urlTraspaso"));
            }
            if (bundle.getByteArray("retrato") != null) {
                resultIntent.putExtra("retrato", bundle.getByteArray("retrato"));
            }
            if (bundle.getByteArray("firma") != null) {
                resultIntent.putExtra("firma", bundle.getByteArray("firma"));
            }
            if (mNacionalidad != null) {
                resultIntent.putExtra("nacionalidad", mNacionalidad);
            }
            if (mSexo != null) {
                resultIntent.putExtra("sexo", mSexo);
            }
            if (mQRData != null) {
                resultIntent.putExtra("CEDULA", "NUEVA");
            } else if (mPDF417Data != null) {
                resultIntent.putExtra("CEDULA", "ANTIGUA");
            }
            if (mOti) {
                resultIntent.putExtra("URL_OTI", bundle.getString("urlOti"));
                resultIntent.putExtra("identificacion_proveedor", bundle.getString("identificacionProveedor"));
                resultIntent.putExtra("fecha_verificacion", bundle.getString("fechaVerificacion"));
                resultIntent.putExtra("tipo_verificacion", bundle.getString("tipoVerificacion"));
            }
            if (mVigencia) {
                resultIntent.putExtra("estado_cedula", estadoCedula);
            }
            // carga_url tells whether the document PDF finished loading.
            if (mUrlDocument != null) {
                //Estado documento DEC
                resultIntent.putExtra("carga_url", pdfLoadedSuccesuful);
            }
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    public void showSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(_contentView, msg, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.RED);
        snackbar.show();
    }

    /**
     * With access granted a reader is fetched and the timed NFC read starts.
     */
    @Override
    public void onNFCAccessGranted() {
        mNfcReader = mNfcManager.getReader(this);
        startReadSmartCard();
    }

    /**
     * Denied or failed NFC access records an error audit and ends with the matching error code.
     */
    @Override
    public void onNFCAccessDenied() {
        createAudit(new byte[0], ReturnCode.ACCESO_NFC_DENEGADO.getDescription(), ReturnCode.ACCESO_NFC_DENEGADO.getCode(), false);
        errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.ACCESO_NFC_DENEGADO));
    }

    @Override
    public void onNFCAccessError() {
        createAudit(new byte[0], ReturnCode.ERROR_EN_PEDIDO_DE_PERMISO_NFC.getDescription(), ReturnCode.ERROR_EN_PEDIDO_DE_PERMISO_NFC.getCode(), false);
        errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.ERROR_EN_PEDIDO_DE_PERMISO_NFC));
    }

    /**
     * Handles each card tap, synchronized with fingerprint validation. The first tap, while
     * mEidInfo is null, opens a secure channel with the MRZ from the QR, reads the holder data
     * (the full document in enrolment), checks the RUT against the QR, records the card's two
     * finger positions and starts the fingerprint reader. Later taps match the waiting template on
     * the card. Any throwable restarts the timed read, so an interrupted tap is retried.
     */
    @Override
    public synchronized void onNewConnection(SmartCardConnection connection) {
        if(!skipReadNFC)
        {
            boolean scanFingerprintNow = mEidInfo == null;
            showDialog("Comunicaci\u00f3n en curso...");
            try {
                // Si se va hacer captura de huella y ya había una en ejecucion esta se debe cerrar.
                if (!scanFingerprintNow && mPendingCaptureFingerprint) {
                    dismissProgressMessage();
                }
                dismissProgressMessageNFC();
                mEid = new EID(connection);
                mEid.selectMRTD();
                mEid.openSecureChannel(mQRData.getMrz());
                DG1File dg1 = null;
                DG11File dg11 = null;
                if (scanFingerprintNow) {
                    if (mEnrolment) {
                        HashMap<String, byte[]> eidInfo = this.mEid.getFullDocumentInfo();
                        dg1 = new DG1File(new ByteArrayInputStream(eidInfo.get("EF_DG1")));
                        Log.i("dg1", dg1.toString());
                        dg11 = new DG11File(new ByteArrayInputStream(eidInfo.get("EF_DG11")));
                        Log.i("dg11", dg11.toString());
                    } else {
                        mEidInfo = mEid.getDocumentInfo();
                        // Extended info takes longer to read, so the NFC countdown is stopped
                        // first.
                        if (mMocExtendedInfo) {
                            mCountDownTimer.cancel();
                            extendedInfo = mEid.getExtendedDocumentInfo();
                        }
                    }
                }
                mNewIdent = mEid.selectMOC();
                if (scanFingerprintNow) {
                    if (mEnrolment) {
                        // Enrolment uses a placeholder JSON; both paths then replace BIT1_VALUE
                        // and BIT2_VALUE in mEidInfo with the finger positions decoded from the
                        // card's BIT records.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("bit1", "BIT1_VALUE");
                        jsonObject.put("bit2", "BIT2_VALUE");
                        mEidInfo = jsonObject.toString();
                    }

                    mEidInfo = mEidInfo.replace("BIT1_VALUE", Integer.toString(ISO19794_2.decodeMOCFingerPos(mEid.getBIT(1))));
                    mEidInfo = mEidInfo.replace("BIT2_VALUE", Integer.toString(ISO19794_2.decodeMOCFingerPos(mEid.getBIT(2))));

                    JSONObject datosCedula = new JSONObject(mEidInfo);

                    // getRun is split on '-'; for "1234-5" the parts are 1234 and '5', compared
                    // with mRut and mDv.
                    String[] rutQR = mQRData.getRun().split("-");

                    // Debo validar si los rut parametros y el digito verificador son iguales al rut de la cedula
                    if (esDistintoRutParametro(mRut, mDv, Integer.parseInt(rutQR[0]), rutQR[1].charAt(0))) {
                        EvravoMovilException evravoMovilException = new EvravoMovilException("Rut ingresado: " + mRut + "-" + mDv + " Es distinto al Rut obtenido de la Cedula de Identidad: " + rutQR[0] + "-" + rutQR[1].charAt(0), ReturnCode.VERIFICATION_RUT_CAPTURADO_NO_COINCIDE_CON_CEDULA);
                        errorHandlerMethod("NO_OK", evravoMovilException);
                        return;
                    }

                    int bit1 = Integer.parseInt(datosCedula.getString("bit1"));
                    int bit2 = Integer.parseInt(datosCedula.getString("bit2"));
                    mFingerISOQR[0] = bit1;
                    mFingerISOQR[1] = bit2;

                    // Traducir a la lista de dedos
                    boolean[] listaDedos = ISO19794_2.traslateIsoToBooleanArray(bit1, bit2);

                    if(mEnrolment){
                        // The MRZ name has surnames before "<<" and given names after, each
                        // separated by '<'; "A<B<<C<D" gives surnames A and B and names C and D.
                        // Fewer parts throw, and the catch restarts the read. RUT comes from the
                        // MRZ optional data split the same way.
                        String nombres[] = dg11.getNameOfHolder().split("<<");
                        String nombreSplit[] = nombres[1].split("<");
                        String apellidosSplit[] = nombres[0].split("<");
                        String rutSplit[] = dg1.getMRZInfo().getOptionalData2().split("<");
                        RUT = rutSplit[0] + "-" +rutSplit[1];
                        mNombre1 = nombreSplit[0];
                        mNombre2 = nombreSplit[1];
                        mApellidoP = apellidosSplit[0];
                        mApellidoM = apellidosSplit[1];
                        nombreMRZ = dg11.getNameOfHolder();
                        mFechaNac = dg1.getMRZInfo().getDateOfBirth();
                        fechaExp = dg1.getMRZInfo().getDateOfExpiry();
                        mNacionalidad = dg1.getMRZInfo().getNationality();
                        nroSerieCI = dg1.getMRZInfo().getDocumentNumber();
                        // Any gender other than MALE is stored as "F".
                        mSexo = dg1.getMRZInfo().getGender().name().equals("MALE")? "M" : "F";
                    }else{
                        mNombre = datosCedula.getString("nombres");
                        mApellido = datosCedula.getString("apellidos");
                        mFechaNac = datosCedula.getString("fch_nac");
                        mFechaVencimiento = datosCedula.getString("fch_exp");
                        mNacionalidad = datosCedula.getString("nacionalidad");
                        mSexo = datosCedula.getString("sexo");
                        if (extendedInfo != null) {
                            JSONObject eInfoObject = new JSONObject(extendedInfo);
                            mFirma = eInfoObject.getString("firma");
                            mRetrato = eInfoObject.getString("retrato");
                        }
                    }

                    mAvalaibleFinderprints = listaDedos;

                    // A newer chip gets the two-page hand chooser built from bit1 and bit2; an
                    // older one a single combined image.
                    if (mNewIdent) {
                        Bitmap leftImage = setCombinedHandImageNFC(bit1);
                        Bitmap rightImage = setCombinedHandImageNFC(bit2);
                        init(leftImage, rightImage);
                    } else {
                        setCombinedHandImage(_ivHands);
                    }
                    prepareCaptureFingerprint();
                } else {
                    // Later taps verify only when a template is waiting; any throwable restarts
                    // the read.
                    if (!mPendingCaptureFingerprint) {
                        try {
                            validateQRFinger();
                        } catch (Throwable e) {
                            startReadSmartCard();
                        }
                    }
                }
            } catch (Throwable t) {
                startReadSmartCard();
            }
        }

    }

    /**
     * Marks FIRST_START as "ready" and continues like a READY reader by asking for its info.
     */
    @Override
    public void onFingerprintAccessGranted() {
        mPreferences.setString("FIRST_START", "ready");
        mFingerprintReader = mFingerprintManager.getReader(this);
        getInfo();
    }

    /**
     * Refused or failed reader access finishes with NO_OK without an audit.
     */
    @Override
    public void onFingerprintAccessDenied() {
        errorHandlerMethod("NO_OK", new EvravoMovilException(ReturnCode.ACCESO_HUELLERO_DENEGADO));
    }

    @Override
    public void onFingerprintAccessError() {
        errorHandlerMethod("NO_OK", new EvravoMovilException(ReturnCode.ERROR_EN_PEDIDO_DE_PERMISO_HUELLERO));
    }

    /**
     * The reader answers asynchronously through infoResult.
     */
    void getInfo() {
        try {
            showDialog("Cargando...");
            mFingerprintReader.getInfo(this);
        } catch (Exception e) {
            errorHandlerMethod("", new EvravoMovilException(e.getMessage(), ReturnCode.ERROR_GENERICO));
        }
    }

    /**
     * The reader answers through scanResult.
     */
    void captureFingerprint() {
        try {
            mFingerprintReader.capture(this);
        } catch (Exception e) {
            if (e.toString().contains(NOT_WORKING_PROPERLY)) {
                errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.ERROR_HUELLERO_DESCONECTADO));
            } else {
                errorHandlerMethod("", new EvravoMovilException(e.getMessage(), ReturnCode.ERROR_GENERICO));
            }
        }
    }

    @Override
    public void scanResult(FingerprintImage fingerprintImage) {
        validateFingerprint(fingerprintImage);
    }

    /**
     * Saves the reader serial and type, which createAudit and verificarVigencia reuse from
     * preferences. Offline or barcode runs need parsed card data before capturing and end with
     * CODIGO_BARRAS_INVALIDO when none exists; plain online runs first ask which fingers are
     * enrolled.
     */
    @Override
    public void infoResult(FingerprintInfo fingerprintInfo) {
        mSerialNumber = fingerprintInfo.serialNumber;
        mReaderType = fingerprintInfo.readerType;

        mPreferences.setString("FINGERPRINT_SERIAL_NUMBER", mSerialNumber);
        mPreferences.setString("mReaderType", mReaderType);

        if (mOffline || !TextUtils.isEmpty(mBarcode)) {
            if (mPDF417Data == null && mQRData == null) { // Si no hay barcode no se puede continuar
                errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.CODIGO_BARRAS_INVALIDO));
            } else {
                startFingerprintCapture();
            }
        } else {
            consultaHuellasDisponibles();
        }
    }

    /**
     * Stops readers and timers and returns RESULT_OK with identidadVerificada false; the outcome
     * travels in ESTADO, CODIGO_RESPUESTA and DESCRIPCION, plus trackId and codigoAuditoria when
     * known.
     */
    void finishActivityWithError(String status, int code, String description, String codigoAuditoria) {
        finishProcess();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("rut", mRut);
        resultIntent.putExtra("dv", mDv);
        resultIntent.putExtra("identidadVerificada", false);
        resultIntent.putExtra("CODIGO_RESPUESTA", code);
        resultIntent.putExtra("ESTADO", status);
        resultIntent.putExtra("DESCRIPCION", description);

        if (!trackID.isEmpty()) {
            resultIntent.putExtra("trackId", trackID);
        }

        if (codigoAuditoria != null) {
            resultIntent.putExtra("codigoAuditoria", codigoAuditoria);
        }

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Back and the cancel button both stop the readers, record a VERIFICACION_CANCELADA audit and
     * return RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishProcess();
        createAudit(new byte[0], ReturnCode.VERIFICACION_CANCELADA.getDescription(), ReturnCode.VERIFICACION_CANCELADA.getCode(), false);
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onCancelPressed(View view) {
        finishProcess();
        createAudit(new byte[0], ReturnCode.VERIFICACION_CANCELADA.getDescription(), ReturnCode.VERIFICACION_CANCELADA.getCode(), false);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Sends an error or reject audit and finishes the activity from the server's answer: with the
     * audit number on success, with the exception's status on error, or with no number when
     * building the request fails. The finger is sent as "10" and location as "sin datos"; purpose
     * defaults to "3", and a missing reader serial is taken from preferences.
     */
    void createAudit(byte[] fingerprintWSQ, final String error, final int codigoError, boolean rechazo) {
        JSONObject config = new JSONObject();

        try {
            String version = AppHelper.getCurrentVersion(this);

            config.put("type", error);
            config.put("rut", String.valueOf(mRut));
            config.put("dv", String.valueOf(mDv));
            config.put("versionApp", version);
            config.put("operadorMovil", DeviceHelper.getOperator(this));
            config.put("ip", DeviceHelper.getIPAddress(true));
            config.put("androidId", DeviceHelper.getAndroidId(this));
            if (!mProposito.equals("")) {
                config.put("proposito", mProposito);
            } else {
                config.put("proposito", "3");
            }
            if (rechazo) {
                config.put("operacion", AUDIT_TYPE_REJECT);
            } else {
                config.put("operacion", AUDIT_TYPE_ERROR);
            }
            if (mVigencia && !estadoCedula.equals("")) {
                config.put("vigencia", estadoCedula);
            }
            config.put("origen", AUDIT_SOURCE);

            if (trackID != null) {
                config.put("trackId", trackID);
            }
            // Remaining card attempts are added only for rejects on a newer chip that already
            // answered verifyBIR.
            if (mNewIdent && !respBIR.equals("") && rechazo) {
                config.put("intentosRestantes", Utils.returnCurrentAttempt(Integer.parseInt(respBIR)));
            }
            if (mSerialNumber == null) {
                try {
                    mSerialNumber = mPreferences.getString("FINGERPRINT_SERIAL_NUMBER");
                    mReaderType = mPreferences.getString("mReaderType");
                } catch (Exception e) {
                }
            }
            byte[] imagenMuestra = new byte[0];

            if (mFingerprintImage != null) {
                imagenMuestra = Utils.bitmapToByteArray(mFingerprintImage.getBitmap());
            }

            mEvravoWSClient.genAudit(fingerprintWSQ, "wsq", String.format("%s-%s", mRut, mDv), "10", mReaderType, mSerialNumber, imagenMuestra, String.valueOf(codigoError), mNombre,
                    config.toString(), mRunInstitution, version, "sin datos", "0", "","", "","", mInstitution,false, new ResponseCallback() {
                        @Override
                        public void onResponseSuccess(Bundle bundle) {
                            Log.d(TAG, "Create Audit succeed");
                            Gson gson = new Gson();
                            GenAuditResp response = gson.fromJson(bundle.getString("result"), GenAuditResp.class);
                            String nroAuditoria = response.getNroAuditoria();
                            finishActivityWithError("NO_OK", codigoError, error, nroAuditoria);
                        }

                        @Override
                        public void onResponseError(EvravoMovilException e) {
                            finishActivityWithError("NO_OK", codigoError, error, e.status);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            finishActivityWithError("NO_OK", codigoError, error, null);
        }
    }

    /**
     * Cancels capture, closes the fingerprint reader, the timer and the card session, ignoring
     * reader errors so finishing proceeds.
     */
    private void finishProcess() {
        try {
            if (mFingerprintReader != null) {
                mFingerprintReader.cancelCapture();
                mFingerprintReader.close();
            }
        } catch (Exception e) {
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mEid != null) {
            mEid.close();
        }

    }

    /**
     * Checks the URL in the background with whitespace removed; the task then creates the PDF
     * pager that downloads the file.
     */
    protected void downloadPdf() {
        new ConectionStatus().execute(mUrlDocument.replaceAll("\\s+", ""));
    }

    /**
     * Blocking GET that returns true only for HTTP 200; any exception gives false. It runs inside
     * ConectionStatus, off the UI thread.
     */
    public boolean checkResponse(String url) {
        HttpURLConnection connection;
        boolean response = false;
        try {
            URL urlServer = new URL(url);
            connection = (HttpURLConnection) urlServer.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            int code = connection.getResponseCode();


            if (code == 200) {
                response = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            response = false;
        }
        return response;
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        /**
         * Inicializacion el remotePDFViewPager una vez que el pdf esta descargado
         */

        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        // The downloaded file is opened by the name extracted from the URL; the layout is updated
        // only when no failure was reported.
        remotePDFViewPager.setAdapter(adapter);
        if (!pdfError) {
            pdfLoadedSuccesuful = true;
            updateLayout();
        }

    }

    /**
     * Puts the PDF pager in the document area, closes the loading dialog and starts the process
     * unless the document timeout already did.
     */
    public void updateLayout() {

        _contentViewPDF = findViewById(R.id.ll_pdf);

        _contentViewPDF.removeAllViewsInLayout();
        _contentViewPDF.addView(remotePDFViewPager,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mProgressWebView != null && mProgressWebView.isShowing()) {
            mProgressWebView.dismiss();
        }
        if(!processAlreadyStarted)
        { startProcess(); }

    }

    /**
     * A failed download finishes with "Error pdf" and "Url no valida".
     */
    @Override
    public void onFailure(Exception e) {
        pdfError = true;
        finishActivityWithError("Error pdf", ReturnCode.ERROR_GENERICO.getCode(), "Url no valida", null);
        if (mProgressWebView != null) {
            mProgressWebView.dismiss();
        }
    }

    /**
     * Shows percent loaded: progress 50 of total 200 gives 25; a negative integer result has 100
     * added.
     */
    @Override
    public void onProgressUpdate(int progress, int total) {
        mProgressWebView.setMax(100);

        if (progress * 100 / total < 0) {
            mProgressWebView.setProgress(progress * 100 / total + 100);
        } else {
            mProgressWebView.setProgress(progress * 100 / total);
        }
    }

    /**
     * Maps a status to a finish: the known statuses pass the return code and its description. Any
     * other status, such as the empty string used for unexpected exceptions, takes the description
     * from the exception's status; codes 9000 and 5007 each finish with INVALID_TOKEN's code, and
     * any code other than 5007 finishes with ERROR_GENERICO's code. An INVALID_TOKEN error also
     * deletes the stored reader serial first.
     */
    public void errorHandlerMethod(String status, EvravoMovilException evravoMovilException) {
        if (evravoMovilException.returnCode.getCode() == ReturnCode.INVALID_TOKEN.getCode()) {
            Log.d(TAG, "borrando n\u00famero de serie...");
            mPreferences.deleteKey("FINGERPRINT_SERIAL_NUMBER");
        }
        switch (status) {
            case "OK":
                finishActivityWithError("OK", evravoMovilException.returnCode.getCode(),
                        evravoMovilException.returnCode.getDescription(), null);
                break;
            case "NO_OK":
                finishActivityWithError("NO_OK", evravoMovilException.returnCode.getCode(),
                        evravoMovilException.returnCode.getDescription(), null);
                break;
            case "ERROR":
                finishActivityWithError("ERROR", evravoMovilException.returnCode.getCode(),
                        evravoMovilException.returnCode.getDescription(), null);
                break;
            case "PENDIENTE":
                finishActivityWithError("PENDIENTE", evravoMovilException.returnCode.getCode(),
                        evravoMovilException.returnCode.getDescription(), null);
                break;
            case "CANCELADO":
                finishActivityWithError("CANCELADO", evravoMovilException.returnCode.getCode(),
                        evravoMovilException.returnCode.getDescription(), null);
                break;
            default:
                if (evravoMovilException.returnCode.getCode() == 9000) {
                    finishActivityWithError("ERROR", ReturnCode.INVALID_TOKEN.getCode(), evravoMovilException.status, null);
                }
                if (evravoMovilException.returnCode.getCode() == 5007) {
                    finishActivityWithError("ERROR", ReturnCode.INVALID_TOKEN.getCode(), evravoMovilException.status, null);
                } else {
                    finishActivityWithError("ERROR", ReturnCode.ERROR_GENERICO.getCode(), evravoMovilException.status, null);
                }

                break;
        }
    }

    /**
     * Runs checkResponse in the background; on true it builds the RemotePDFViewPager, which
     * reports to onSuccess, onFailure and onProgressUpdate through listener, and on false finishes
     * with the invalid URL error.
     */
    private class ConectionStatus extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Object... param) {
            try {
                return checkResponse(param[0].toString());

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                remotePDFViewPager = new
                        RemotePDFViewPager(ctx, mUrlDocument.replaceAll("\\s+", ""), listener);
                remotePDFViewPager.setId(R.id.pdfViewPager);
            } else {
                finishActivityWithError("Error pdf", ReturnCode.ERROR_GENERICO.getCode(), "Url no valida", null);
                if (mProgressWebView != null) {
                    mProgressWebView.dismiss();
                }
            }
        }
    }

    // Inicializar variables requeridas para el funcionamiento del activity
    private void initControlsStart() {
        // Shows the terms from preferences in a non-cancelable dialog, appending the mPrevired
        // text when set. When the key is missing it fetches them and calls itself again, counting
        // fetches in errTerms: the first fetch retries, a second one ends with
        // VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES. Accepting runs onAceptDisclamer and
        // initControls; declining runs onCancelDisclamer.
        mPreferences = new EvravoPreferences(this);
        mEvravoWSClient = new EvravoWSClient(this);
        if (mPreferences.containsKey("TERMS_AND_CONDITIONS")) {
            if (!mPreferences.getString("TERMS_AND_CONDITIONS").isEmpty()) {
                Gson gson = new Gson();
                TerminosParam paramTerminos = gson.fromJson(mPreferences.getString("TERMS_AND_CONDITIONS"), TerminosParam.class);
                String textoTerminos;

                if (mPrevired) {
                    textoTerminos = paramTerminos.getTerminos() + " " + getString(R.string.terms_previred);
                } else {
                    textoTerminos = paramTerminos.getTerminos();
                }

                if (textoTerminos.isEmpty()) {
                    errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES));

                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View viewInflated = getLayoutInflater().inflate(R.layout.layout_terms_in, null);
                builder.setView(viewInflated);

                TextView textoInTerms = viewInflated.findViewById(R.id.tv_text_terms);
                Button btnAcept = viewInflated.findViewById(R.id.btn_acept_terms);
                Button btnCancel = viewInflated.findViewById(R.id.btn_cancel_terms);
                textoInTerms.setText(textoTerminos);
                builder.setCancelable(false);
                builder.create();
                AlertDialog alertDialog = builder.show();
                btnAcept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        onAceptDisclamer(v);
                        mPreferences.setBoolean("FIRST_TRY", false);
                        initControls();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCancelDisclamer(v);
                    }
                });
            } else {
                errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES));

            }
        } else {
            errTerms++;
            showDialog("Obteniendo T\u00e9rminos y Condiciones");
            mEvravoWSClient.getTyCforApplication(mPreferences.getString("INSTITUTION"), new ResponseCallback() {
                @Override
                public void onResponseSuccess(Bundle bundle) {
                    dismissProgressMessage();
                    if (errTerms < 2) {
                        initControlsStart();
                    } else {
                        errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES));
                    }
                }

                @Override
                public void onResponseError(EvravoMovilException e) {
                    errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES));
                }
            });
        }
    }

    int errTerms = 0;

    // Inicializar las variables requeridas para el funcionamiento del activity
    private void initControls() {
        // Binds the terms link so the stored terms can be reread during verification; missing or
        // empty terms end with VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES.
        if (!mPreferences.getString(("TERMS_AND_CONDITIONS")).equalsIgnoreCase("")) {
            Gson gson = new Gson();
            TerminosParam paramTerminos = gson.fromJson(mPreferences.getString("TERMS_AND_CONDITIONS"), TerminosParam.class);
            final String textoTerminos = paramTerminos.getTerminos();

            if (textoTerminos.isEmpty()) {
                errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES));

            }

            _btnTermsAndConditions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VerificationActivity.this);
                    View viewInflated = getLayoutInflater().inflate(R.layout.layout_terms, null);
                    builder.setView(viewInflated);

                    TextView textoTermss = viewInflated.findViewById(R.id.tv_text_terms);
                    Button btnAcept = viewInflated.findViewById(R.id.btn_acept_terms);
                    textoTermss.setText(textoTerminos);
                    builder.create();
                    AlertDialog dialog = builder.show();
                    btnAcept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else {
            errorHandlerMethod("ERROR", new EvravoMovilException(ReturnCode.VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES));

        }
    }

    /**
     * Progress of NFC or fingerprint reader access, kept separately per reader.
     */
    protected enum InternalState {
        JUST_STARTING,
        WAITING_FOR_PERMISSION,
        READY
    }

    /**
     * True when either the number or the check digit differs; the check digit compare is
     * case-sensitive, so 'K' and 'k' differ.
     */
    private boolean esDistintoRutParametro(int rutParametro, char dvParametro, int rutCedula, char dvCedula) {
        if (rutParametro != rutCedula || dvParametro != dvCedula) {
            return true;
        }
        return false;
    }


    /**
     * Starts SyncNow once each time connectivity goes from down to connected; isConnected stays
     * true until a broadcast finds no connected network.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.v(LOG_TAG, "Receieved notification about network status");
            isNetworkAvailable(context);
        }

        /**
         * Any network reported CONNECTED counts; the first such broadcast after a disconnected
         * state triggers the sync, and later ones return early.
         */
        private void isNetworkAvailable(Context context) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            if (!isConnected) {
                                Log.v(LOG_TAG, "Now you are connected to Internet!");
                                isConnected = true;
                                new SyncNow(VerificationActivity.this, receiver);
                            }
                            return;
                        }
                    }
                }
            }
            Log.v(LOG_TAG, "You are not connected to Internet!");
            isConnected = false;
        }
    }
}
