/*
 * Runs one fingerprint identity check for the RUT and check digit passed in the launching Intent,
 * and reports the outcome through setResult before finishing. After the terms sheet, a QR barcode
 * leads to reading the card chip over NFC and matching the finger on the card, a pipe-separated
 * PDF417 barcode leads to comparing against two stored finger images, and no barcode leads to
 * server validation. NFC and USB reader access run as state machines kept across recreation, and
 * mIntentoActual counts attempts against mMaxAttempts. Offline runs spend reserved audit numbers
 * and store evidence for later sync.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbManager;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.viewpager.widget.ViewPager;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.adapter.ViewPagerAdapter;
import cl.evravo.autentiamovil.configuration.ConfigurationHandler;
import cl.evravo.autentiamovil.data.Pdf417Data;
import cl.evravo.autentiamovil.data.QrData;
import cl.evravo.autentiamovil.data.remote.models.response.GenAuditResponseDto;
import cl.evravo.autentiamovil.data.remote.models.response.GetStatusNECResponseDto;
import cl.evravo.autentiamovil.databinding.ActivityVerificationBinding;
import cl.evravo.autentiamovil.databinding.ProgressLayoutBinding;
import cl.evravo.autentiamovil.helper.AppHelper;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.helper.DeviceHelper;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.HttpUtil;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.nfc.NFCAccessGrantReceiver;
import cl.evravo.autentiamovil.nfc.NFCManager;
import cl.evravo.autentiamovil.nfc.NFCReader;
import cl.evravo.autentiamovil.nfc.jmrtdLite.data.AutBACKeySpec;
import cl.evravo.autentiamovil.nfc.jmrtdLite.data.AutPACEKeySpec;
import cl.evravo.autentiamovil.nfc.jmrtdLite.exception.AutPACEException;
import cl.evravo.autentiamovil.nfc.jmrtdLite.lds.AutPACEInfo;
import cl.evravo.autentiamovil.nfc.jmrtdLite.result.AutPACEResult;
import cl.evravo.autentiamovil.nfc.jmrtdLite.service.AutPassportService;
import cl.evravo.autentiamovil.nfc.jmrtdLite.utils.AutMOCUtil;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.reader.FingerprintGrantReceiver;
import cl.evravo.autentiamovil.reader.FingerprintImage;
import cl.evravo.autentiamovil.reader.FingerprintInfo;
import cl.evravo.autentiamovil.reader.FingerprintManager;
import cl.evravo.autentiamovil.reader.FingerprintReader;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;
import cl.evravo.autentiamovil.realmObjects.Evidence_;
import cl.evravo.autentiamovil.sync.MyServiceSyncAdapter;
import cl.evravo.autentiamovil.ui.fragment.BottomSheetTermsFragment;
import cl.evravo.autentiamovil.ui.fragment.FragmentTag;
import cl.evravo.autentiamovil.ui.utils.ActivityUtils;
import cl.evravo.autentiamovil.ui.utils.InternalState;
import cl.evravo.autentiamovil.utils.BackgroundCounter;
import cl.evravo.autentiamovil.utils.Utils;
import cl.evravo.autentiamovil.utils.eid.EID;
import cl.evravo.autentiamovil.utils.eid.EIDError;
import cl.evravo.autentiamovil.utils.iso19794_2.ISO19794_2;
import cl.evravo.autentiamovil.utils.iso19794_2.ISOError;
import cl.evravo.autentiamovil.utils.iso19794_2.ISOFMR;
import cl.evravo.autentiamovil.utils.smartcardio.SmartCardConnection;
import cl.evravo.autentiamovil.utils.smartcardio.SmartCardError;
import cl.evravo.autentiamovil.utils.wsq.ImageUtil;
import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.APDUListener;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG1File;
import org.json.JSONException;
import org.json.JSONObject;

import static cl.evravo.autentiamovil.ui.fragment.BottomSheetTermsFragment.ButtonSheetTermsAndConditionFragmentType.INTERNAL;
import static cl.evravo.autentiamovil.ui.fragment.BottomSheetTermsFragment.ButtonSheetTermsAndConditionFragmentType.PRINCIPAL;
import static cl.evravo.common.ResultStatus.ERROR;
import static cl.evravo.common.ResultStatus.NO_OK;
import static cl.evravo.common.ReturnCode.ACCESO_HUELLERO_DENEGADO;
import static cl.evravo.common.ReturnCode.ACCESO_NFC_DENEGADO;
import static cl.evravo.common.ReturnCode.CODIGO_BARRAS_INVALIDO;
import static cl.evravo.common.ReturnCode.DISPOSITIVO_SIN_NFC;
import static cl.evravo.common.ReturnCode.ERROR_EN_PEDIDO_DE_PERMISO_HUELLERO;
import static cl.evravo.common.ReturnCode.ERROR_EN_PEDIDO_DE_PERMISO_NFC;
import static cl.evravo.common.ReturnCode.ERROR_GENERICO;
import static cl.evravo.common.ReturnCode.FALLO_APERTURA_NFC;
import static cl.evravo.common.ReturnCode.NFC_TIMEOUT;
import static cl.evravo.common.ReturnCode.RUT_INVALIDO;
import static cl.evravo.common.ReturnCode.VERIFICACION_CEDULA_IDENTIDAD_BLOQUEADA;
import static cl.evravo.common.ReturnCode.VERIFICACION_PACE_PROTOCOL_EXCEPTION;
import static cl.evravo.common.ReturnCode.VERIFICATION_DISPOSITIVO_NO_CONECTADO;
import static cl.evravo.common.ReturnCode.VERIFICATION_ERROR_OBTENCION_DEDO_DESDE_CODIGO_BARRAS;
import static cl.evravo.common.ReturnCode.VERIFICATION_NO_ACEPTACION_TERMINOS_Y_CONDICIONES;
import static cl.evravo.common.ReturnCode.VERIFICATION_RUT_CAPTURADO_NO_COINCIDE_CON_CEDULA;
import static cl.evravo.common.ReturnCode.VERIFICATION_RUT_NO_ENROLADO;
import static cl.evravo.common.ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES;
import static cl.evravo.common.ReturnCode.VERIFICATION_SIN_INTERNET;
import static cl.evravo.common.ReturnCode.VERIFICATION_SUPERADO_INTENTOS_VERIFICACION;

/**
 * Callbacks from several collaborators converge here: the NFC reader hands over card connections
 * through onNewConnection, the USB fingerprint reader returns device details through infoResult
 * and captures through scanResult, both access-grant receivers report permission outcomes, and the
 * terms sheet reports its button presses. Methods that touch views wrap that work in
 * runOnUiThread.
 */
public class VerificationActivity extends BaseActivity implements NFCReader.ReaderCallback,
        NFCAccessGrantReceiver, FingerprintReader.ScanCallback, FingerprintReader.InfoCallback,
        FingerprintGrantReceiver, BottomSheetTermsFragment.
        OnTermsAndConditionButtonSheetFragmentListener {
    /**
     * Set in onNewConnection from the card serial, true when the serial contains a letter;
     * validateQRFinger uses it to pick compareFingerprintWithCI2025 over
     * compareFingerprintWithSmartCard.
     */
    boolean isCI2025 = false;
    /**
     * Result of the last on-card match in compareFingerprintWithCI2025; it stays false after a
     * failed or interrupted verification.
     */
    boolean CI2025Match = false;
    /**
     * Chip data groups holding the MRZ and the holder name; they are only read in enrolment mode
     * and are handed back into doMOCWithPACE when the card link is redone.
     */
    DG1File dg1File = null;
    DG11File dg11File = null;

    /**
     * Request codes that onActivityResult uses to route a permission result to the NFC manager or
     * the fingerprint manager, so the two values must differ.
     */
    private static final int REQUEST_NFC_ACCESS = 48;
    /**
     * Prefix put in front of the stored base64 portrait and signature when extended card data was
     * requested, turning each into a data URI for genAudit.
     */
    public static final String URI_STANDARD = "data:image/jpeg;base64,";
    private static final int REQUEST_FINGERPRINT_ACCESS = 49;
    /**
     * With TRASPASO set, the status sent to the server becomes "1:traspaso", built from this key.
     */
    private static final String CLAVE_TRASPASO = "traspaso";
    /**
     * Bundle keys under which onSaveInstanceState stores the two InternalState names and onCreate
     * reads them back.
     */
    private static final String NFC_STATE = "NFC_STATE";
    private static final String FINGERPRINT_STATE = "FINGER_PRINT_STATE";
    /**
     * Text searched for in a capture exception's toString; a hit maps the failure to
     * ERROR_HUELLERO_DESCONECTADO instead of a generic error.
     */
    public final static String NOT_WORKING_PROPERLY = "The reader is not working properly";
    /**
     * Hand selectors for generateHandsWithFinger; setCombinedHandImageNFC picks the left hand for
     * finger numbers 6 and above.
     */
    private static final int MANO_DERECHA = 0;
    private static final int MANO_IZQUIERDA = 1;
    /**
     * Only this exact ORIENTACION value locks landscape and widens the status label; any other
     * value, or none, means portrait.
     */
    private static final String HORIZONTAL_ORIENTATION = "HORIZONTAL";
    /**
     * Threshold on the output of Utils.simpleScore: a local comparison passes when the mapped
     * score is at least 5.
     */
    private static final int DEFAULT_MIN_SCORE = 5;
    private static final String TAG = "VerificationActivity";
    /**
     * Values of the operacion field in audit JSON: successful checks, rejections and errors
     * respectively; the source constant below fills origen.
     */
    private static final String AUDIT_TYPE = "VALIDACION";
    private static final String AUDIT_TYPE_REJECT = "RECHAZO";
    private static final String AUDIT_TYPE_ERROR = "ERROR";
    private static final String AUDIT_SOURCE = "ANDROID";
    /**
     * Result codes written into offline evidence and genAudit: SUCCESS_RESULT for a match, and
     * separate failure codes for the QR path and the PDF417 path.
     */
    private static final String NOT_SUCCESS_RESULT_QR = "0002",
            NOT_SUCCESS_RESULT_PDF417 = "0003",
            SUCCESS_RESULT = "0000";
    /**
     * Substring of an exception text that makes endingProcessCompareFinger run itself again, at
     * most three times as counted by errorCountAudit.
     */
    private static final String UNEXPECTED_CHARACTER = "Unexpected character (<)";

    /**
     * View references copied from the binding in attachView; they stay null until attachView has
     * run, so any method touching them needs onCreate to have reached that point.
     */
    Toolbar _toolbar;
    TextView _toolbarTitle;
    TextView _instructionTitle;
    TextView _instructionSubTitle;
    TextView _instructionError;
    TextView _roundedTextView;
    TextView _maxAttemptsInstruction;
    TextView _tvTermsAndConditions;
    LinearLayout _attemptsImages;
    LinearLayout _nfcInstruction;
    ImageView _ivHands;
    /**
     * Seven attempt indicators; currentAttempt picks the one being coloured, and
     * showAttemptAccordingToTries hides those numbered above mMaxAttempts.
     */
    ImageView _attempt_1;
    ImageView _attempt_2;
    ImageView _attempt_3;
    ImageView _attempt_4;
    ImageView _attempt_5;
    ImageView _attempt_6;
    ImageView _attempt_7;

    /**
     * Launch options read in setExtras; each initializer equals the default setExtras falls back
     * to when the extra is absent, so the defaults agree whether or not setExtras has run.
     */
    int mCode = 0;
    int mRut = 0;
    char mDv = 0;
    boolean mOffline = false;
    /**
     * Seconds shown by the NFC countdown dialog; when it runs out the check ends with NFC_TIMEOUT.
     */
    int mTimeOut = 20;
    boolean mSkipTerms = false;
    /**
     * Also caps how many reserved audit numbers afterExtras takes offline and which of the seven
     * indicators stay visible.
     */
    int mMaxAttempts = 3;
    byte[] mIcon = new byte[0];
    boolean mHideRut = false;
    boolean mPrevired = false;
    boolean mTraspaso = false;
    int mUrlTimeout = 5;
    boolean mOti = false;
    /**
     * Null or empty means server-side validation; a value containing both "http" and "mrz" is a QR
     * from the new card, anything else is parsed as the pipe-separated PDF417 form.
     */
    String mBarcode = null;
    String mTitle = "";
    String mSubtitle = "";
    String mColorTitle = "";
    String mColorSubtitle = "";
    String mColorPrimary = "";
    String mColorPrimaryDark = "";
    String mOrientacion = "";
    String mProposito = "";
    String mAdicional = "";
    /**
     * Card validity text from verificarVigencia, or a fixed error text when the lookup fails; sent
     * as vigencia in audits and returned as estado_cedula.
     */
    private String estadoCedula = "";
    boolean mVigencia = false;
    boolean mMocExtendedInfo = false;
    /**
     * JSON with base64 retrato and firma, read from the chip only when EXTENDED_MOC is set;
     * decoded to bytes in the genAudit success callback.
     */
    String extendedInfo = null;
    /**
     * Caller-supplied track id; a non-empty value makes afterViews skip the terms sheet. When
     * empty, the first audit or validation step generates one and later steps reuse it.
     */
    String trackID = "";
    /**
     * Set from EID.selectMOC on pre-2025 cards. When true the user picks one of two fingers on a
     * pager and only that card slot is verified; when false slot 1 and then slot 2 are tried.
     */
    private boolean mNewIdent = false;
    /**
     * Switches success handling from returning a verified result to collecting several validated
     * captures of the same finger, returned through returnResult.
     */
    boolean mEnrolment = false;
    /**
     * First validated raw capture in enrolment mode, with its size in rawWidth and rawHeight; once
     * set, validateFingerprint compares each new capture against it locally instead of against the
     * card.
     */
    byte[] rawValidated = null;
    /**
     * WSQ images gathered in enrolment and returned as arrayHuellas; the first validated capture
     * is appended last, after conversion from raw.
     */
    private ArrayList<byte[]> fingerPrintValidated = new ArrayList<>();
    /**
     * True when onCreate found an Intent; the RUT validation in afterViews only runs then.
     */
    private boolean fromIntent = false;
    private String nombreMRZ;
    private String nroSerieCI;
    // Booleanos de inicio del dialogo de firma de mandato y terminos y condiciones
    private boolean mAcceptMandate, mAcceptTermsAndConditions;

    // Indica el estado actual de cada uno de los campos
    InternalState mNFCCurrentState = InternalState.JUST_STARTING;
    /**
     * Permission state machines for NFC and the USB fingerprint reader: JUST_STARTING until
     * checked, WAITING_FOR_PERMISSION while a grant request is out, READY once usable. Both are
     * saved in onSaveInstanceState so a recreated activity resumes from the saved state instead of
     * JUST_STARTING.
     */
    InternalState mFingerprintCurrentState = InternalState.JUST_STARTING;

    /**
     * Counts reruns of endingProcessCompareFinger triggered by UNEXPECTED_CHARACTER; reruns stop
     * once it reaches 3.
     */
    int errorCountAudit = 0;

    private String mInstitution;
    private String mRunInstitution;
    private String mAmbiente;
    private Drawable mDrawableIcon;
    /**
     * Zero-based attempt counter. It indexes auditList offline, is sent as REINTENTOS plus one,
     * and is compared with mMaxAttempts in showValidationResponse; in enrolment it counts
     * successful captures instead.
     */
    private int mIntentoActual;
    private String mNombre;
    private String mApellido;
    private String mApellidoP;
    private String mApellidoM;

    private String mNombre1;
    private String mNombre2;
    private String mNacionalidad;
    private String mSexo;
    public ActivityVerificationBinding activityVerificationBinding;

    /**
     * Starts true so onResume leaves NFC alone; on the QR path startProcess clears it once terms
     * are accepted and then calls onResume to start the NFC state machine.
     */
    private boolean mSkipReadingNFC = true;
    private boolean mSuccessVerification;
    private String mFechaNac;
    String RUT;
    String mRetrato;
    String mFirma;

    private String mSerialNumber;
    private EvravoPreferences mPreferences;

    private int rawHeight, rawWidth;

    private String fechaExp;

    /**
     * True while the QR path still needs a new capture.
     * validateFingerprintAccordingVerificationType clears it once a template is built, so a later
     * card connection goes straight to validateQRFinger; failed attempts in showValidationResponse
     * set it again.
     */
    private boolean mPendingCaptureFingerprint = true;
    private FingerprintReader mFingerprintReader;
    /**
     * Finger availability flags indexed 1 to 10, with index 0 meaning draw both hands unmarked;
     * arrays built here have 11 entries. Filled by the server lookup, the PDF417 barcode or the
     * card's two finger positions.
     */
    private boolean[] mAvalaibleFinderprints;
    private FingerprintManager mFingerprintManager;
    private EvravoWSClient mEvravoWSClient;
    private NFCReader mNfcReader;
    private NFCManager mNfcManager;

    private Pdf417Data mPDF417Data;
    private QrData mQRData;

    /**
     * Bytes attached to offline evidence: the QR text for new cards, or the base64-decoded first
     * PDF417 field for old ones.
     */
    private byte[] mBarcodeBytes;
    private String mFechaVencimiento;
    private CountDownTimer mCountDownTimer;
    private FingerprintImage mFingerprintImage;
    private Fmd mFmdFinger;
    private Engine mEngine;
    private EID mEid;
    private String mEidInfo;
    private ProgressDialog mProgressDialog;
    /**
     * Finger positions of the card's two templates, slot 1 at index 0;
     * compareFingerprintWithSmartCard turns the matched slot into the coded finger.
     */
    private int[] mFingerISOQR = new int[2];
    /**
     * afterViews sets this to true, which hides the menu icon and keeps onOptionsItemSelected from
     * triggering back navigation.
     */
    private boolean mIsTablet = false;
    /**
     * Reserved offline audit numbers, one per allowed attempt, taken by attempt index.
     */
    private List<String> auditList = new ArrayList<>();
    private String mReaderType;
    /**
     * Second to fourth PDF417 fields: the paths of the two stored finger images and their side
     * length, kept as a float string.
     */
    private String mPathFingerprintPDF417One;
    private String mPathFingerprintPDF417Two;
    private String mSizeFingerprintPDF417;

    /**
     * Set after a new-ident enrolment match; onNewConnection then ignores further card
     * connections.
     */
    private boolean skipReadNFC = false;
    /**
     * Number of fingers offered, counted in setCentralImageAccordingToAvailableFingerprint; with
     * exactly one, dedoUsuario holds its zero-based index as a string, otherwise it is empty.
     */
    int totalFingers = 0;
    /**
     * Last answer of EID.verifyBIR on new-ident cards: "true" on a match, otherwise a number that
     * Utils.checkBlocked and Utils.returnCurrentAttempt read.
     */
    String respBIR = "";
    private String dedoUsuario = "";
    private ViewPager _viewPager;
    private ImageView _arrowLeft, _arrowRight;
    /**
     * One-based index of the indicator being coloured; it advances after each failed attempt.
     */
    private int currentAttempt = 1;
    private BackgroundCounter backgroundCounter = new BackgroundCounter();

    /**
     * Indicator colours green, orange, red and grey respectively, applied by
     * changeRetriesDrawableAccordingToState.
     */
    private enum RetryVerificationState {
        SUCCESS,
        CHECKING,
        FAILED,
        STAND_BY
    }

    /**
     * Only the PRINCIPAL sheet, opened by initVerification, starts the flow and clears FIRST_TRY;
     * accepting the INTERNAL sheet opened from the bottom text does nothing here.
     */
    @Override
    public void positiveButtonClick(BottomSheetTermsFragment.ButtonSheetTermsAndConditionFragmentType type) {
        if (type == PRINCIPAL) {
            onAcceptDisclaimer();
            mPreferences.setBoolean("FIRST_TRY", false);
        }
    }

    /**
     * Must run after setContentView because it reads the inflated binding. The toolbar's own title
     * is hidden, and _toolbarTitle shows the RUT instead.
     */
    public void attachView() {
        _toolbar = activityVerificationBinding.toolbar;
        _toolbarTitle = activityVerificationBinding.toolbarTitle;
        setSupportActionBar(_toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _instructionTitle = activityVerificationBinding.instructionTitle;
        _instructionSubTitle = activityVerificationBinding.instructionSubTitle;
        _attemptsImages = activityVerificationBinding.attemptsImages;
        _roundedTextView = activityVerificationBinding.roundedTextView;
        _instructionError = activityVerificationBinding.errorInstruction;
        _attempt_1 = activityVerificationBinding.attempt1;
        _attempt_2 = activityVerificationBinding.attempt2;
        _attempt_3 = activityVerificationBinding.attempt3;
        _attempt_4 = activityVerificationBinding.attempt4;
        _attempt_5 = activityVerificationBinding.attempt5;
        _attempt_6 = activityVerificationBinding.attempt6;
        _attempt_7 = activityVerificationBinding.attempt7;
        _maxAttemptsInstruction = activityVerificationBinding.InstructionsAttempts;
        _nfcInstruction = activityVerificationBinding.llNfcInst;
        _tvTermsAndConditions = activityVerificationBinding.InstructionsBottom;
        _ivHands = activityVerificationBinding.centralImage;
    }

    /**
     * GONE rather than INVISIBLE, so the NFC hint takes no space while hidden.
     */
    public void changeInstructionVisibility(boolean isVisible) {
        if (isVisible) {
            _nfcInstruction.setVisibility(View.VISIBLE);
        } else {
            _nfcInstruction.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every launch option with its default and ends with afterExtras, which depends on
     * mOffline and mMaxAttempts having been read. A barcode of either kind shows the NFC hint
     * here, before its type is known.
     */
    public void setExtras(Intent intent) {

        mCode = intent.getIntExtra("code", 0);
        mRut = intent.getIntExtra("RUT", 0);
        mDv = ActivityUtils.getCharValueFromIntent(intent, "DV", '\0');
        mBarcode = ActivityUtils.getStringWithDefaultValue(intent, "BARCODE", null);
        if (mBarcode != null) {
            changeInstructionVisibility(true);
        }

        mOffline = intent.getBooleanExtra("OFFLINE_MODE", false);
        mTimeOut = intent.getIntExtra("TIMEOUT", 20);
        mSkipTerms = intent.getBooleanExtra("SKIP_TERMS", false);
        mMaxAttempts = intent.getIntExtra("INTENTOS", 3);
        // An absent icon becomes an empty array, so mIcon holds an empty array rather than null.
        mIcon = intent.getByteArrayExtra("ICON") == null ? new byte[0] : intent.getByteArrayExtra("ICON");
        mTitle = ActivityUtils.getStringWithDefaultValue(intent, "TITLE", getString(R.string.activity_capture_default_title));
        mSubtitle = ActivityUtils.getStringWithDefaultValue(intent, "SUBTITLE", "");
        // Colour defaults are the string form of colour resources, which Color.parseColor in
        // changeAppColorsAccordingToIntentData has to be able to read.
        mColorTitle = ActivityUtils.getStringWithDefaultValue(intent, "COLOR_TITLE", getResources().getString(R.color.white));
        mColorSubtitle = ActivityUtils.getStringWithDefaultValue(intent, "COLOR_SUBTITLE", getResources().getString(R.color.white));
        mColorPrimary = ActivityUtils.getStringWithDefaultValue(intent, "COLOR_PRIMARY", getResources().getString(R.color.colorPrimary));
        mColorPrimaryDark = ActivityUtils.getStringWithDefaultValue(intent, "COLOR_PRIMARY_DARK", getResources().getString(R.color.colorPrimaryDark));
        mHideRut = intent.getBooleanExtra("HIDE_RUT", false);
        mPrevired = intent.getBooleanExtra("PREVIRED", false);
        mTraspaso = intent.getBooleanExtra("TRASPASO", false);
        mUrlTimeout = intent.getIntExtra("URL_TIMEOUT", 5);
        mProposito = ActivityUtils.getStringWithDefaultValue(intent, "PROPOSITO", "");
        mOti = intent.getBooleanExtra("OTI", false);
        mVigencia = intent.getBooleanExtra("VIGENCIA", false);
        mAdicional = ActivityUtils.getStringWithDefaultValue(intent, "ADICIONAL", "");
        mMocExtendedInfo = intent.getBooleanExtra("EXTENDED_MOC", false);
        trackID = ActivityUtils.getStringWithDefaultValue(intent, "trackId", "");
        afterExtras();
    }

    /**
     * Sequence: lock orientation, restore permission states, inflate and bind views, read extras,
     * build the client and preferences, check the offline reserve or the network, refresh
     * configuration, then start the flow in afterViews. Any early failure finishes the activity
     * and returns before the later steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent myIntentOrientation = getIntent();
        if (myIntentOrientation != null) {
            mOrientacion = ActivityUtils.getStringWithDefaultValue(myIntentOrientation, "ORIENTACION", "");
        }


        // Orientation is requested before super.onCreate and before the layout is inflated.
        if (HORIZONTAL_ORIENTATION.equals(mOrientacion)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        // Restores the names written by onSaveInstanceState.
        if (savedInstanceState != null) {
            mNFCCurrentState = InternalState.valueOf(savedInstanceState.getString(NFC_STATE));
            mFingerprintCurrentState = InternalState.valueOf(savedInstanceState.getString(FINGERPRINT_STATE));
        }

        // usbManager is read by checkForDevices and by the fingerprint manager lookup below, so it
        // has to be set first.
        if (usbManager == null) {
            usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        }
        activityVerificationBinding = ActivityVerificationBinding.inflate(getLayoutInflater());
        setContentView(activityVerificationBinding.getRoot());

        // Views are attached before setExtras because setExtras may show the NFC hint.
        attachView();

        Intent intent = getIntent();
        if (intent != null) {
            setExtras(intent);
            fromIntent = true;
        } else {
            fromIntent = false;
        }

        try {
            mEvravoWSClient = new EvravoWSClient(this);
            mPreferences = new EvravoPreferences(this);
            mInstitution = mPreferences.getString("INSTITUTION");
            mRunInstitution = mPreferences.getString("RUN_INSTITUTION");
            mAmbiente = mPreferences.getString("ENVIRONMENT");
            mFingerprintManager = FingerprintManager.getInstance(this);
            // The vendor-id lookup replaces the instance taken from getInstance on the line above.
            mFingerprintManager = FingerprintManager.getFingerprintManagerInstanceFromVendorId(usbManager, this);
            mEngine = UareUGlobal.GetEngine();

            // Offline mode needs at least one reserved audit number, since each offline attempt
            // consumes one; online mode needs a network connection.
            if (mOffline) {
                if (Auditoria_.getAuditCount() < 1) {
                    throw new EvravoMovilException(ERROR, ReturnCode.SIN_AUDITORIAS_RESERVADAS);
                }
            } else {
                if (HttpUtil.isOffline(this)) {
                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(NO_OK, VERIFICATION_SIN_INTERNET));
                    return;
                }
            }
        } catch (Exception e) {
            // Every setup failure lands here, so SIN_AUDITORIAS_RESERVADAS thrown above reaches
            // the caller as ERROR_GENERICO carrying that exception's message.
            removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
            return;
        }

        String data = mPreferences.getString("DATA_CONFIGURATION");

        // Configuration is reloaded only when no USB device is attached, stored configuration
        // exists and FIRST_START reads "false"; onFingerprintAccessGranted writes "ready" there,
        // which stops later reloads.
        if (!checkForDevices() && data != null && mPreferences.getString("FIRST_START").equals("false")) {
            final ConfigurationHandler configurationHandler = new ConfigurationHandler(this);
            configurationHandler.loadConfiguration(false);
        }

        // An NFC_CONFIGURATION of "0" asks the configuration handler to check for an NFC device.
        if (mPreferences.getString("NFC_CONFIGURATION").equals("0")) {
            final ConfigurationHandler configurationHandler = new ConfigurationHandler(this);
            configurationHandler.checkForNFCDevice();
        }

        // afterViews may already have started finishing with an error; the listener and the back
        // callback are registered anyway.
        afterViews();
        setOnClickListener();

        handleOnBackPressed();
    }

    /**
     * Back presses, including toolbar up through onSupportNavigateUp, send a
     * VERIFICACION_CANCELADA error audit, and the audit callback finishes the activity; the press
     * itself does not close the screen.
     */
    public void handleOnBackPressed() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                createAudit(new byte[0], ReturnCode.VERIFICACION_CANCELADA, false);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    public UsbManager usbManager;

    // indica si no hay dispositivos conectados al USB host
    public boolean checkForDevices() {
        // Requires usbManager, which onCreate sets.
        return usbManager.getDeviceList().isEmpty();
    }


    /**
     * Shows a two-page hand selector for new-ident cards. Page 0 holds the second finger and page
     * 1 the first, and the pager starts on page 1; compareFingerprintWithSmartCard reads the
     * current page to choose which card slot to verify, so this order and that mapping must change
     * together.
     */
    private void init(Bitmap bitmap1st, Bitmap bitmap2nd) {

        List<Bitmap> list = new ArrayList<>();
        _viewPager = activityVerificationBinding.handPager;
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(this, list, _viewPager);
        list.add(bitmap2nd);
        list.add(bitmap1st);
        _viewPager.setAdapter(pagerAdapter);

        _arrowLeft = activityVerificationBinding.arrowLeft;
        _arrowRight = activityVerificationBinding.arrowRight;

        // Each arrow moves to its page and swaps which arrow is visible, so only the arrow toward
        // the other page shows.
        _arrowLeft.setOnClickListener(v -> {
            _viewPager.setCurrentItem(0, true);
            _arrowRight.setVisibility(View.VISIBLE);
            _arrowLeft.setVisibility(View.INVISIBLE);
        });

        _arrowRight.setOnClickListener(v -> {
            _viewPager.setCurrentItem(1, true);
            _arrowRight.setVisibility(View.INVISIBLE);
            _arrowLeft.setVisibility(View.VISIBLE);
        });

        _viewPager.setCurrentItem(1);


        // The central hand image is replaced by the selector.
        runOnUiThread(() -> {
            _ivHands.setVisibility(View.GONE);
            activityVerificationBinding.llSelectHand.setVisibility(View.VISIBLE);
            pagerAdapter.moveHands();
        });
    }

    /**
     * Same visibility pairs as the arrow handlers, for page changes that do not come from an arrow
     * tap.
     */
    public void hideLeftArrow() {
        runOnUiThread(() -> {
            _arrowLeft.setVisibility(View.INVISIBLE);
            _arrowRight.setVisibility(View.VISIBLE);
        });
    }

    public void hideRightArrow() {
        runOnUiThread(() -> {
            _arrowRight.setVisibility(View.INVISIBLE);
            _arrowLeft.setVisibility(View.VISIBLE);
        });
    }

    /**
     * The icon shows only with a drawable and while mIsTablet is false; afterViews sets mIsTablet
     * to true, so after it runs the icon stays hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem item = menu.findItem(R.id.action_icon);
        if (mDrawableIcon != null) {
            item.setIcon(mDrawableIcon);
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        if (mIsTablet) {
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }



    /**
     * Drives the NFC permission state machine once startProcess has cleared mSkipReadingNFC. From
     * JUST_STARTING, a missing adapter audits and finishes, an accessible one goes READY and
     * starts reading, otherwise access is requested and onNFCAccessGranted continues. On later
     * resumes READY reopens the reader, while WAITING_FOR_PERMISSION does nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DeviceHelper.hideKeyboard(this, _toolbar);

        if (!mSkipReadingNFC) {
            if (mNFCCurrentState.equals(InternalState.JUST_STARTING)) {
                if (mNfcManager.isAdapterMissing()) {
                    createAudit(new byte[0], ReturnCode.DISPOSITIVO_SIN_NFC, false);
                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.DISPOSITIVO_SIN_NFC));
                } else {
                    if (mNfcManager.isAdapterAccessible()) {
                        mNFCCurrentState = InternalState.READY;
                        mNfcReader = mNfcManager.getReader(this);
                        startReadSmartCard();
                    } else {
                        mNFCCurrentState = InternalState.WAITING_FOR_PERMISSION;
                        mNfcManager.requestAccess(REQUEST_NFC_ACCESS);
                    }
                }
            } else if (!mNFCCurrentState.equals(InternalState.WAITING_FOR_PERMISSION)) {
                if (mNFCCurrentState.equals(InternalState.READY)) {
                    mNfcReader = mNfcManager.getReader(this);
                    startReadSmartCard();
                }
            }
        }
    }


    /**
     * Only the two state names are saved; other fields are rebuilt from the Intent in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(NFC_STATE, mNFCCurrentState.name());
        outState.putString(FINGERPRINT_STATE, mFingerprintCurrentState.name());
        super.onSaveInstanceState(outState);
    }


    /**
     * Offline, takes the first min(stored count, mMaxAttempts) reserved audit numbers: 5 stored
     * with 3 attempts gives 3 numbers, 2 stored gives 2.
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
        // mPrevired can only stay true online.
        mPrevired = !mOffline && mPrevired;
    }

    /**
     * Validates the RUT, fills the header and hands over to initVerification; any exception
     * finishes the activity, keeping an EvravoMovilException's own codes and wrapping others as
     * ERROR_GENERICO.
     */
    void afterViews() {
        try {
            mPreferences.setBoolean("PREVIRED", mPrevired);

            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha, null);
            upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            mIsTablet = true;


            // Normalises a lowercase check digit so the validation and the shown RUT both use K.
            if (mDv == 'k') mDv = 'K';
            if (fromIntent) {
                // A RUT of 0, a missing check digit, or one that Utils.validaRutDV rejects ends
                // with RUT_INVALIDO.
                if (mRut == 0 || mDv == 0 || !Utils.validaRutDV(mRut, mDv)) {
                    throw new EvravoMovilException(NO_OK, RUT_INVALIDO);
                }
            }

            // A caller-supplied track id bypasses the terms sheet.
            if (!trackID.isEmpty()) {
                mSkipTerms = true;
            }

            // Shows number and check digit joined by a dash: 12345678 and K give 12345678-K.
            _toolbarTitle.setText(String.format("%s-%s", mRut, mDv));
            _maxAttemptsInstruction.setText(createMaxAttemptInstruction());

            initVerification();
        } catch (EvravoMovilException evravoException) {
            removeNecessaryDataAndFinishWithError(evravoException);
        } catch (Exception e) {
            removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
        }
    }

    // otorga la acción de backPressedAction
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items other than the icon go back only while mIsTablet is false; returning false leaves
        // further handling to the framework.
        switch (item.getItemId()) {
            case R.id.action_icon:
                break;
            default:
                if (!mIsTablet) {
                    onBackPressed();
                }
                break;
        }
        return false;
    }

    /**
     * USB fingerprint reader state machine, mirroring the NFC one in onResume. JUST_STARTING fails
     * with VERIFICATION_DISPOSITIVO_NO_CONECTADO without a USB reader, goes READY and requests
     * reader info when accessible, and otherwise asks for permission; WAITING_FOR_PERMISSION asks
     * again and READY fetches a fresh reader. infoResult or the grant callback continues the flow.
     */
    private void prepareCaptureFingerprint() {
        try {
            if (mFingerprintCurrentState.equals(InternalState.JUST_STARTING)) {
                if (!mFingerprintManager.isUsbPresent()) {
                    throw new EvravoMovilException(ERROR, VERIFICATION_DISPOSITIVO_NO_CONECTADO);
                } else {
                    if (mFingerprintManager.isUsbAccessible()) {
                        mFingerprintCurrentState = InternalState.READY;
                        mFingerprintReader = mFingerprintManager.getReader(this);
                        getInfo();
                    } else {
                        mFingerprintCurrentState = InternalState.WAITING_FOR_PERMISSION;
                        mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
                    }
                }
            } else if (mFingerprintCurrentState.equals(InternalState.WAITING_FOR_PERMISSION)) {
                mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
            } else if (mFingerprintCurrentState.equals(InternalState.READY)) {
                mFingerprintReader = mFingerprintManager.getReader(this);
                getInfo();
            }
        } catch (EvravoMovilException evravoException) {
            removeNecessaryDataAndFinishWithError(evravoException);
        } catch (Exception e) {
            removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
        }
    }

    /**
     * Server path: asks the web-service client which fingers are enrolled for the RUT, keeps the
     * name and birth date for the result, draws the available fingers and starts capture. The
     * dialog stays up until startFingerprintCapture dismisses it.
     */
    void consultaHuellasDisponibles() {

        showDialog("Obteniendo huellas disponibles...");

        AsyncTask.execute(() -> {
            try {
                String tempRut = String.format("%s-%s", mRut, mDv);
                mEvravoWSClient.checkAvalaibleFingerprint(tempRut, mInstitution, mSerialNumber, new ResponseCallback() {
                    @Override
                    public void onResponseSuccess(Bundle data) {
                        try {
                            mNombre = data.getString("nombre", "").trim();
                            mFechaNac = data.getString("fechaNac", "").trim();
                            mAvalaibleFinderprints = data.getBooleanArray("muestras");
                            // Ends true only when every entry of muestras is false; for example
                            // {false, true, false} clears it and capture proceeds. A missing array
                            // throws in the loop and ends with the generic error.
                            boolean payloadHasAnyFinger = true;

                            for (boolean muestra : mAvalaibleFinderprints) {
                                if (muestra) {
                                    payloadHasAnyFinger = false;
                                }
                            }

                            if (payloadHasAnyFinger) {
                                if (!mOffline) {
                                    createAudit(new byte[0], VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES, true);
                                } else {
                                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES));
                                }
                                return;
                            }
                            setCombinedHandImage();
                            startFingerprintCapture();
                        } catch (Exception e) {
                            removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponseError(EvravoMovilException result) {

                        // 901 maps to no usable fingers and 904 to not enrolled; online they
                        // become rejection audits, offline they finish directly. Other codes
                        // finish with the server's error as given.
                        switch (result.returnCode.getCode()) {
                            case 901:
                                if (!mOffline) {
                                    createAudit(new byte[0], VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES, true);
                                } else {
                                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES));
                                }
                                break;
                            case 904:
                                if (!mOffline) {
                                    createAudit(new byte[0], VERIFICATION_RUT_NO_ENROLADO, true);
                                } else {
                                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, VERIFICATION_RUT_NO_ENROLADO));
                                }
                                break;
                            default:
                                removeNecessaryDataAndFinishWithError(result);
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
            }
        });
    }

    /**
     * Both dismiss calls also cancel the countdown timer, so a running NFC countdown stops before
     * capture begins.
     */
    void startFingerprintCapture() {
        runOnUiThread(() -> {
            dismissProgressMessage();
            dismissProgressMessageNFC();
            captureFingerprint();
        });
    }

    /**
     * Accepts on the user's behalf, on the UI thread since onAcceptDisclaimer updates the toolbar.
     */
    void skipTerms() {
        runOnUiThread(this::onAcceptDisclaimer);
    }

    /**
     * Each manager's processAccessGrant answers through the matching onNFCAccess or
     * onFingerprintAccess callback of this activity.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_NFC_ACCESS) {
            onRequestNfcAccessResult(resultCode, data);
        } else if (requestCode == REQUEST_FINGERPRINT_ACCESS) {
            onRequestFingerprintAccessResult(resultCode, data);
        }
    }

    protected void onRequestNfcAccessResult(int resultCode, Intent data) {
        mNfcManager.processAccessGrant(resultCode, data, this);
    }

    protected void onRequestFingerprintAccessResult(int resultCode, Intent data) {
        mFingerprintManager.processAccessGrant(resultCode, data, this);
    }

    /**
     * Parses the barcode, if any, into mQRData or mPDF417Data, then shows the terms sheet or skips
     * it. At most one of the two gets set, and later steps branch on which.
     */
    void initVerification() throws Exception {
        if (!TextUtils.isEmpty(mBarcode)) {
            if (esQRCedula(mBarcode)) {
                // va por cédula nueva
                try {
                    // Failing to get the NFC manager is reported as a device without NFC.
                    mNfcManager = NFCManager.getInstance(this);
                } catch (Exception e) {
                    throw new EvravoMovilException(ERROR, DISPOSITIVO_SIN_NFC);
                }

                try {
                    mQRData = new QrData(mBarcode);
                    // Keeps NFC idle until terms are accepted and startProcess clears the flag.
                    mSkipReadingNFC = true;
                } catch (UnsupportedEncodingException e) {
                    throw new EvravoMovilException(ERROR, CODIGO_BARRAS_INVALIDO);
                } catch (Exception e) {
                    throw new EvravoMovilException(ERROR, ERROR_GENERICO);
                }

                mBarcodeBytes = mBarcode.getBytes();
            } else {
                // va por cédula antigua
                String[] datosVerificacion;
                byte[] bytesDatosCedula;

                try {
                    // Expected form: base64 card data, path of stored image one, path of stored
                    // image two and image side length, separated by "|". Fewer than four fields
                    // throws IndexOutOfBoundsException below, reported as
                    // VERIFICATION_ERROR_OBTENCION_DEDO_DESDE_CODIGO_BARRAS.
                    datosVerificacion = mBarcode.split("\\|");
                } catch (Exception e) {
                    throw new EvravoMovilException(ERROR, CODIGO_BARRAS_INVALIDO);
                }

                try {
                    // Malformed base64 throws IllegalArgumentException, which the last catch
                    // rethrows to afterViews, where it becomes a generic error.
                    bytesDatosCedula = Base64.decode(datosVerificacion[0], Base64.DEFAULT);
                    if (bytesDatosCedula == null) throw new UnsupportedEncodingException();

                    mPathFingerprintPDF417One = datosVerificacion[1];
                    mPathFingerprintPDF417Two = datosVerificacion[2];
                    mSizeFingerprintPDF417 = datosVerificacion[3];

                    mPDF417Data = new Pdf417Data(bytesDatosCedula);

                    // Compares number and check digit ignoring case; a mismatch fills the
                    // constant's description template with both RUTs and fails with NO_OK.
                    if (esDistintoRutParametro(mRut, mDv, mPDF417Data.rut, mPDF417Data.dv)) {
                        ReturnCode.VERIFICATION_RUT_CAPTURADO_NO_COINCIDE_CON_CEDULA
                                .setDescription(String.format(ReturnCode.VERIFICATION_RUT_CAPTURADO_NO_COINCIDE_CON_CEDULA.getDescription(),
                                        "Rut ingresado: " + mRut + "-" + mDv + " Es distinto al Rut obtenido de la Cedula de Identidad: " + mPDF417Data.rut + "-" + mPDF417Data.dv));
                        throw new EvravoMovilException(NO_OK, VERIFICATION_RUT_CAPTURADO_NO_COINCIDE_CON_CEDULA);
                    }

                    mApellido = mPDF417Data.apPaterno;
                    mFechaVencimiento = mPDF417Data.fechaVencimiento;
                    mNacionalidad = mPDF417Data.codigoPais;

                    // Old cards carry one coded finger: with dedoCodificado 3 only index 3 is set.
                    // A value outside 0 to 10 throws IndexOutOfBoundsException and is reported
                    // like a missing field.
                    boolean[] dedosDisponibles = new boolean[11];
                    dedosDisponibles[mPDF417Data.dedoCodificado] = true;
                    mAvalaibleFinderprints = dedosDisponibles;
                    setCombinedHandImage();
                } catch (UnsupportedEncodingException e) {
                    throw new EvravoMovilException(ERROR, CODIGO_BARRAS_INVALIDO);
                } catch (IndexOutOfBoundsException e) {
                    throw new EvravoMovilException(ERROR, VERIFICATION_ERROR_OBTENCION_DEDO_DESDE_CODIGO_BARRAS);
                } catch (Exception e) {
                    throw e;
                }

                mBarcodeBytes = bytesDatosCedula;
            }
        }

        runOnUiThread(this::changeToolbarAndTitleDueToIntentData);

        _tvTermsAndConditions.setText(getResources().getText(R.string.terms_text));

        // Hides the indicators above mMaxAttempts.
        runOnUiThread(this::showAttemptAccordingToTries);

        // The sheet's buttons come back through positiveButtonClick and negativeButtonClick.
        if (mSkipTerms) {
            skipTerms();
        } else {
            callTermsAndConditionsFragment(PRINCIPAL);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on text it cannot read, so every colour
     * extra must be a parsable colour string.
     */
    private void changeAppColorsAccordingToIntentData() {
        _toolbar.setTitleTextColor(Color.parseColor(mColorTitle));
        _toolbar.setSubtitleTextColor(Color.parseColor(mColorSubtitle));
        _toolbar.setBackgroundColor(Color.parseColor(mColorPrimary));
        super.setColorNotificationBar(Color.parseColor(mColorPrimaryDark));
    }

    /**
     * HIDE_RUT swaps the toolbar title to the app name; a non-empty TITLE replaces the instruction
     * heading.
     */
    private void changeToolbarAndTitleDueToIntentData() {
        if (mHideRut) {
            _toolbar.setTitle(getString(R.string.app_name));
        }
        if (!mTitle.isEmpty()) {
            _instructionTitle.setText(mTitle);
        }
    }

    /**
     * Looks the sheet up by tag first, so a sheet already showing is left alone and no second one
     * stacks; the type travels as the TYPE argument and comes back in positiveButtonClick.
     */
    private void callTermsAndConditionsFragment
            (BottomSheetTermsFragment.ButtonSheetTermsAndConditionFragmentType clickedButtonKey) {
        BottomSheetTermsFragment bottomSheetTermsFragment =
                (BottomSheetTermsFragment) getSupportFragmentManager().
                        findFragmentByTag
                                (FragmentTag.TERMS.name());
        if (bottomSheetTermsFragment == null) {
            bottomSheetTermsFragment = new BottomSheetTermsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", clickedButtonKey.name());
            bottomSheetTermsFragment.setArguments(bundle);

            bottomSheetTermsFragment.show(getSupportFragmentManager(),
                    FragmentTag.TERMS.name());
        }
    }

    /**
     * Both substrings are required: a text containing "http" but not "mrz" is treated as PDF417
     * data.
     */
    private boolean esQRCedula(String barcode) {
        return !TextUtils.isEmpty(barcode) && barcode.contains("http") && barcode.contains("mrz");
    }

    /**
     * With mMaxAttempts 3, indicators 4 to 7 are hidden; with 7 or more none are.
     */
    private void showAttemptAccordingToTries() {
        for (int i = mMaxAttempts + 1; i <= 7; i++) {
            ImageView imageView = getDrawableAccordingToCurrentAttempt(i);
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only writes to the log, on the UI thread; verbose messages start on a fresh line.
     */
    private void logAndSetStatus(@NonNull String message, boolean isVerbose) {
        runOnUiThread(() -> {
            if (isVerbose) {
                Log.i(TAG, "\n" + message);
            } else {
                Log.i(TAG, message);
            }
        });
    }

    /**
     * Chip session objects shared across methods: cardService and passportService come from the
     * PACE setup and serve verifyFinger and doMOCWithPACE, and endingProcessCompareFinger closes
     * passportService after a match; smartCardConnection is the last connection given to
     * onNewConnection.
     */
    CardService cardService;
    AutPassportService passportService;
    SmartCardConnection smartCardConnection;


    /**
     * Reconnects the IsoDep so PACE starts on a fresh session, logs every exchanged APDU, and runs
     * PACE with the MRZ from the QR. Any error is logged and yields null, which doMOCWithPACE
     * treats as a PACE failure.
     */
    private AutPACEResult preparePACEProtocolForMoc(IsoDep isodep) {
        try {
            if (isodep.isConnected()) {
                isodep.close();
            }
            isodep.connect();
            logAndSetStatus("Connected to eID chip.", true);

            cardService = CardService.getInstance(isodep);

            cardService.addAPDUListener(new APDUListener() {
                @Override
                public void exchangedAPDU(APDUEvent apduEvent) {
                    Log.d(TAG, "APDU -> " + apduEvent.getCommandAPDU().toString() +
                            " Response -> " + apduEvent.getResponseAPDU().toString());
                }
            });
            return callEvravoPACEImplementation(cardService, mQRData.getMrz());
        } catch (IOException e) {
            logAndSetStatus("NFC/Card communication error: " + e.getMessage(), false);
            Log.e(TAG, "NFC/Card error", e);
        } catch (Exception e) {
            logAndSetStatus("An error occurred during PACE or data reading: " + e.getMessage(), false);
            Log.e(TAG, "Overall error", e);
        }
        return null;
    }

    /**
     * Opens the passport service over the card service, sends the initial select from AutMOCUtil,
     * and only when its response checks out derives a BAC key from the MRZ and performs PACE. A
     * failed select or any exception returns null.
     */
    public AutPACEResult callEvravoPACEImplementation(CardService cardService, String mrz) {
        runOnUiThread(() -> {
            showDialog("Iniciando conexión segura...");
        });

        // Constructor arguments are passed to AutPassportService as given.
        passportService = new AutPassportService(cardService, 256, 223, true, true);
        try {
            passportService.open();
            ResponseAPDU commandApduResponse = AutMOCUtil.sendAPDUCommand(TAG, passportService,
                    AutMOCUtil.CUSTOM_INITIAL_SELECT_APDU);

            if (AutMOCUtil.checkAPDUResponse(TAG, commandApduResponse)) {
                AutBACKeySpec bacKeySpec = AutMOCUtil.convertMRZToAutBACKey(mrz);
                return doEvravoPACE(passportService, bacKeySpec);
            }
        } catch (CardServiceException e) {
            logAndSetStatus("Error inicialización del CardService: " + e.getMessage(), false);
            Log.e(TAG, "Card Service Error", e);
        } catch (Exception e) {
            logAndSetStatus("Error inesperado: " + e.getMessage(), false);
            Log.e(TAG, "Unexpected Exception", e);
        }
        return null;
    }


    /**
     * Shows a countdown of mTimeOut seconds and opens the NFC reader, which later calls
     * onNewConnection with the card. It also serves as the retry step when reading or matching on
     * the chip throws; an IOException on open ends with FALLO_APERTURA_NFC.
     */
    void startReadSmartCard() {
        runOnUiThread(() -> {
            String title = getString(R.string.ci_to_nfc_dialog_description);
            showProgressMessage(title, mTimeOut);
            try {
                mNfcReader.open(this);
                // aqui comienza la validacion
            } catch (IOException e) {
                removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, FALLO_APERTURA_NFC));
            }
        });
    }


    /**
     * Single modal progress dialog; showDialog replaces it and dismissProgressMessage closes it.
     */
    AlertDialog optionDialog;

    /**
     * Dismisses any open dialog before building the new one, so at most one is showing. A missing
     * animation asset is only logged and the dialog still appears; it cannot be cancelled by touch
     * or back.
     */
    public void showDialog(final String message) {
        runOnUiThread(() -> {
            if (optionDialog != null && optionDialog.isShowing()) {
                optionDialog.dismiss();
            }
            //binding to access UI elements programatically easily
            optionDialog = new AlertDialog.Builder(this).create();
            ProgressLayoutBinding binding = ProgressLayoutBinding.inflate(getLayoutInflater());
            binding.tvMessage.setText(message);

            try {
                InputStream inputStream = getAssets().open("fingerprintlottie.json");
                binding.lottie.setAnimation(inputStream, "fingerprintlottie");
            } catch (Exception e) {
                e.printStackTrace();
            }
            binding.lottie.playAnimation();
            binding.lottie.setScale(10);
            binding.lottie.setRepeatCount(com.airbnb.lottie.LottieDrawable.INFINITE);
            optionDialog.setView(binding.getRoot());
            optionDialog.setCanceledOnTouchOutside(false);
            optionDialog.setCancelable(false);
            optionDialog.show();
        });
    }


    /**
     * Replaces any dialog with a horizontal bar counting down from timeOut seconds. Either dismiss
     * method stops the countdown; letting it reach zero audits NFC_TIMEOUT and finishes the
     * activity.
     */
    protected void showProgressMessage(final String progressMessage, final int timeOut) {
        runOnUiThread(() -> {
            // se oculta el anterior cuadro o muestra de progreso
            dismissProgressMessage();
            dismissProgressMessageNFC();

            Log.v(TAG, String.format("starting progress: message=%s, timeOut=%d", progressMessage, timeOut));

            // 20 seconds becomes 20000 ms, ticking once per second.
            final long millisInFuture = TimeUnit.MILLISECONDS.convert(timeOut, TimeUnit.SECONDS);
            mProgressDialog = new ProgressDialog(VerificationActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(timeOut);
            mProgressDialog.setProgress(timeOut);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressNumberFormat("%1d seg");
            mProgressDialog.setProgressPercentFormat(null);
            mProgressDialog.setTitle(progressMessage);
            mProgressDialog.setMessage(String.format("\nQuedan %s seg.", timeOut));
            mProgressDialog.show();

            Log.v(TAG, "progress dialog should be visible");
            mCountDownTimer = new CountDownTimer(millisInFuture, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Rounds to the nearest second: 19400 ms left gives 19900 / 1000 = 19, and
                    // 19600 ms gives 20.
                    int timeLeft = (int) ((millisUntilFinished + 500) / 1000);
                    updateProgressMessage(String.format("Quedan %s seg.", timeLeft), timeLeft);
                }

                public void onFinish() {
                    // The timeout is audited as an error before the activity is finished.
                    createAudit(new byte[0], NFC_TIMEOUT, false);
                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.NFC_TIMEOUT));
                }
            };
            mCountDownTimer.start();
            Log.v(TAG, "CountDownTimer started");
        });
    }

    /**
     * Needs mProgressDialog to exist; it is only called from the timer created after that dialog.
     */
    protected void updateProgressMessage(final String message, final int timeLeftInSeconds) {

        runOnUiThread(() -> {
            mProgressDialog.setProgress(timeLeftInSeconds);
            mProgressDialog.setMessage(message);
        });
    }

    /**
     * Both dismiss methods cancel the shared countdown timer; this one closes the modal dialog,
     * the NFC variant closes the progress bar.
     */
    protected void dismissProgressMessage() {

        runOnUiThread(() -> {

            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }

            if (optionDialog != null && optionDialog.isShowing()) {
                optionDialog.dismiss();
            }
        });
    }

    protected void dismissProgressMessageNFC() {

        runOnUiThread(() -> {

            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

        });
    }

    void setCombinedHandImage() {
        setCentralImageAccordingToAvailableFingerprint(mAvalaibleFinderprints);
    }

    /**
     * Finger numbers 6 and above go on the left hand, lower ones on the right: 7 gives the left
     * hand, 3 the right.
     */
    private Bitmap setCombinedHandImageNFC(int dedo) {

        if (dedo >= 6) {
            return generateHandsWithFinger(MANO_IZQUIERDA, dedo);
        } else {
            return generateHandsWithFinger(MANO_DERECHA, dedo);
        }
    }

    /**
     * Draws the whole resource at the origin, so overlays must share the base image's size and
     * alignment.
     */
    private void drawResource(Canvas canvas, int drawableId) {
        Bitmap mapWithFinger = BitmapFactory.decodeResource(getResources(), drawableId);
        canvas.drawBitmap(mapWithFinger, 0, 0, null);
    }

    /**
     * Copies the hands picture into a new bitmap of the same size and config, then overlays each
     * available finger from 1 to 10. Index 0 set draws the plain hands again instead, so no single
     * finger is marked. The array needs at least 11 entries.
     */
    private Bitmap generateBitmapWithFingersToShow(final boolean[] fingersToShow) {
        int[] fingerprintDrawables = Utils.dedosDrawables;
        Bitmap mapWithHands = BitmapFactory.decodeResource(getResources(), R.drawable.hands);
        Bitmap result = Bitmap.createBitmap(mapWithHands.getWidth(), mapWithHands.getHeight(), mapWithHands.getConfig());

        Canvas tempCanvas = new Canvas(result);
        tempCanvas.drawBitmap(mapWithHands, 0f, 0f, null);

        if (fingersToShow[0]) {
            drawResource(tempCanvas, R.drawable.hands);
        } else {
            for (int i = 1; i <= 10; i++) {
                if (fingersToShow[i]) {
                    drawResource(tempCanvas, fingerprintDrawables[i]);
                }
            }
        }
        return result;
    }

    /**
     * The base image is one hand; Utils.dedosDrawablesNfc is indexed directly by the finger
     * number, so the number must fall within that array.
     */
    private Bitmap generateHandsWithFinger(int hand, int finger) {

        Bitmap mapWithHands;

        if (hand == MANO_DERECHA) {
            mapWithHands = BitmapFactory.decodeResource(getResources(), R.drawable.mano_derecha);
        } else {
            mapWithHands = BitmapFactory.decodeResource(getResources(), R.drawable.mano_izquierda);
        }

        Bitmap result = Bitmap.createBitmap(mapWithHands.getWidth(), mapWithHands.getHeight(), mapWithHands.getConfig());

        Canvas tempCanvas = new Canvas(result);
        tempCanvas.drawBitmap(mapWithHands, 0f, 0f, null);
        drawResource(tempCanvas, Utils.dedosDrawablesNfc[finger]);
        return result;
    }

    /**
     * The bottom terms text reopens the sheet as INTERNAL, which positiveButtonClick ignores.
     */
    private void setOnClickListener() {

        _tvTermsAndConditions.setOnClickListener((View v) ->
                callTermsAndConditionsFragment
                        (INTERNAL));
    }

    /**
     * Runs on acceptance. mPrevired sets a mandate title once, and mAcceptTermsAndConditions makes
     * repeated acceptance start the process only once. With VIGENCIA and a barcode, the card
     * serial is taken from the QR or parsed from the PDF417 bytes and the validity lookup runs
     * before startProcess; otherwise startProcess runs at once.
     */
    public void onAcceptDisclaimer() {

        if (mPrevired && !mAcceptMandate) {
            try {
                _toolbar.setTitle("Firma de Mandato: PREVIRED");
                _toolbar.setSubtitle("");
            } catch (Exception exception) {
                Log.d(TAG, exception.getMessage());
            }

            mAcceptMandate = true;
        }

        if (mAcceptTermsAndConditions) {
            return;
        }

        mAcceptTermsAndConditions = true;

        if (mVigencia && mBarcode != null) {
            String serialNumber = "";
            if (mQRData != null) {
                serialNumber = mQRData.getSerial();
            } else {
                try {
                    // A PDF417 parse failure leaves the serial empty and the lookup still runs.
                    serialNumber = new Pdf417Data(mBarcodeBytes).numeroSerie;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            verificarVigencia(String.format("%s-%s", mRut, mDv), serialNumber);
            // Posted after verificarVigencia has closed the earlier dialog; it stays until a later
            // dismiss.
            showDialog("Verificando vigencia...");
        } else {
            startProcess();
        }
    }

    /**
     * Every outcome, success, server error or thrown exception, ends in startProcess, so the
     * lookup only fills estadoCedula and never halts the check.
     */
    void verificarVigencia(String rut, String serialNumber) {
        if (this.optionDialog != null) {
            if (this.optionDialog.isShowing()) {
                this.optionDialog.dismiss();
            }
        }

        AsyncTask.execute(() -> {
            try {
                mEvravoWSClient.getStatusNEC(rut, serialNumber, mPreferences.getString("FINGERPRINT_SERIAL_NUMBER"), mPreferences.getString("INSTITUTION"), new ResponseCallback() {
                    @Override
                    public void onResponseSuccess(Bundle data) {
                        try {
                            GetStatusNECResponseDto dto = new Gson().fromJson(data.getString("result"), GetStatusNECResponseDto.class);
                            estadoCedula = dto.getEstado();
                        } catch (Exception e) {
                            estadoCedula = "Error al obtener Estado Cedula";
                        } finally {
                            startProcess();
                        }
                    }

                    @Override
                    public void onResponseError(EvravoMovilException result) {
                        estadoCedula = "Error al obtener Estado Cedula";
                        startProcess();
                    }
                });
            } catch (Exception e) {
                estadoCedula = "Error al obtener Estado Cedula";
                e.printStackTrace();
                runOnUiThread(this::startProcess);
            }
        });
    }

    /**
     * Joins header and acronym with "|;_", so "H" and "A" give "H|;_A", base64-encodes that with
     * '=' padding removed and appends it to a base address chosen by ENVIRONMENT, where "QA"
     * selects the test one.
     */
    private String createDocumentUrl(String headerInfo, String acronym) {
        String baseUrl = mAmbiente.equals("QA") ? "https://qa-viewer.example/" : "https://viewer.example/";
        String headerPath = "Document/viewer/";
        String tempFinal = String.format("%s|;_%s", headerInfo, acronym);
        String tempFinalEncode64 = Base64.encodeToString(tempFinal.getBytes(), Base64.DEFAULT).replace("=", "");
        return String.format("%s%s%s", baseUrl, headerPath, tempFinalEncode64);
    }

    /**
     * The QR path starts the NFC state machine by clearing mSkipReadingNFC and calling onResume
     * directly; other paths prepare the USB reader.
     */
    void startProcess() {
        if (mQRData != null) {
            mSkipReadingNFC = false;
            this.onResume();
        } else {
            prepareCaptureFingerprint();
        }
    }

    /**
     * Refusal is audited as a rejection online; offline it finishes with NO_OK without an audit.
     */
    public void onCancelDisclaimer() {
        if (!mOffline) {
            createAudit(new byte[0], VERIFICATION_NO_ACEPTACION_TERMINOS_Y_CONDICIONES, true);
        } else {
            removeNecessaryDataAndFinishWithError(new EvravoMovilException(NO_OK, VERIFICATION_NO_ACEPTACION_TERMINOS_Y_CONDICIONES));
        }
    }

    /**
     * synchronized keeps captures from overlapping. Normally it shows the checking state, keeps
     * the capture and validates its WSQ by path. In enrolment, once a first capture is stored,
     * each new capture is compared locally with it at 500 dpi and the result goes to
     * endingProcessCompareFinger.
     */
    synchronized void validateFingerprint(FingerprintImage fpImage) {
        if (!mEnrolment || rawValidated == null) {
            changeViewToCheckingState();
            mFingerprintImage = fpImage;
        } else {
            // Verificar entre ambas huellas antes de enviar a la api
            int score = Integer.MAX_VALUE;
            // If Compare throws, score stays Integer.MAX_VALUE and is judged by whatever
            // Utils.simpleScore maps it to.
            try {
                score = compareFinger(rawValidated, rawWidth, rawHeight, 500, fpImage.getRawImage(), fpImage.getWidth(), fpImage.getHeight());
            } catch (UareUException e) {
                e.printStackTrace();
            }
            endingProcessCompareFinger(Utils.simpleScore(score) >= DEFAULT_MIN_SCORE);
            return;
        }

        try {
            // A failure to produce the WSQ image ends the check with the generic error.
            validateFingerprintAccordingVerificationType(fpImage.getImageWSQ());
        } catch (Exception incompatibleLibraryException) {
            // si no se obtiene la imagen WSQ no se valida la muestra
            removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, incompatibleLibraryException.getMessage()));
        }
    }

    public double[] getCoordinates() {

        // la ubicación no se obtiene; se retornan coordenadas en cero
        double x = 0;
        double y = 0;

        // Formatted with Arrays.toString, this becomes "[0.0, 0.0]" in audits.
        return new double[]{x, y};
    }

    /**
     * Background step choosing among PDF417 offline or online, QR on-card matching, and server
     * validation. It generates the track id once when the caller gave none.
     */
    void validateFingerprintAccordingVerificationType(final byte[] fpImageWSQ) {

        AsyncTask.execute(() -> {
            if (trackID.isEmpty()) {
                trackID = Utils.getTrackID();
            }

            if (mPDF417Data != null) {
                showDialog("Validando localmente...");
                // Offline PDF417 takes the reserved audit number for this attempt; with three
                // reserved numbers a fourth attempt throws IndexOutOfBoundsException and ends with
                // SIN_AUDITORIAS_RESERVADAS. Status 0 means match and 1 no match; if an exception
                // ends the block, the result keeps match false and a null audit number.
                if (mOffline) {
                    Bundle result = new Bundle();
                    result.putBoolean("match", false);
                    result.putString("nroAuditoria", null);
                    result.putByteArray("fingerprint", fpImageWSQ);
                    result.putInt("dedoCodificado", mPDF417Data.dedoCodificado);

                    try {
                        String nroAuditoria = auditList.get(mIntentoActual);
                        boolean isSuccessVerification = validatePDF417Finger(nroAuditoria);

                        if (isSuccessVerification) {
                            result.putString("status", "0");
                        } else {
                            result.putString("status", "1");
                        }
                        result.putBoolean("match", isSuccessVerification);
                        result.putString("nroAuditoria", nroAuditoria);
                    } catch (IndexOutOfBoundsException e) {
                        removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.SIN_AUDITORIAS_RESERVADAS));
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (e.getLocalizedMessage().contains("null")) {
                            removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.SIN_AUDITORIAS_RESERVADAS));
                        } else {
                            removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                        }
                    }
                    // Skipped when an error above has already begun finishing.
                    if (!isFinishing()) {
                        showValidationResponse(result);
                    }
                } else {
                    // Online PDF417 first checks locally; a local miss reports failure without
                    // contacting the server, and a local hit sends the capture for server
                    // validation.
                    if (!validatePDF417Finger(null)) {
                        Bundle result = new Bundle();
                        result.putBoolean("match", false);
                        result.putString("nroAuditoria", null);
                        result.putByteArray("fingerprint", fpImageWSQ);
                        result.putInt("dedoCodificado", mPDF417Data.dedoCodificado);
                        showValidationResponse(result);
                    } else {
                        try {
                            // acción del servicio
                            String versionApp = AppHelper.getCurrentVersion(this);
                            String ubicacion = Arrays.toString(getCoordinates());
                            JSONObject trazabilidad = new JSONObject();
                            trazabilidad.put("type", "Verificacion_contra_cedula_Antigua_ONLINE");
                            trazabilidad.put("rut", mRut);
                            trazabilidad.put("dv", String.valueOf(mDv));
                            trazabilidad.put("nombre", mPDF417Data.apPaterno);
                            trazabilidad.put("muestraWidth", mFingerprintImage.getWidth());
                            trazabilidad.put("muestraHeight", mFingerprintImage.getHeight());
                            trazabilidad.put("numeroSerieLector", mSerialNumber);
                            trazabilidad.put("tipoLector", mReaderType);
                            trazabilidad.put("rutOperador", mRunInstitution);
                            trazabilidad.put("institucion", mInstitution);
                            trazabilidad.put("versionApp", versionApp);
                            trazabilidad.put("operadorMovil", DeviceHelper.getOperator(this));
                            trazabilidad.put("ip", DeviceHelper.getIPAddress(true));
                            trazabilidad.put("androidId", DeviceHelper.getAndroidId(this));
                            trazabilidad.put("ubicacion", ubicacion);
                            trazabilidad.put("operacion", AUDIT_TYPE);
                            trazabilidad.put("origen", AUDIT_SOURCE);
                            trazabilidad.put("trackId", trackID);
                            // REINTENTOS is one-based: the first attempt, mIntentoActual 0, sends
                            // 1.
                            trazabilidad.put("REINTENTOS", mIntentoActual + 1);


                            if (mVigencia) {
                                trazabilidad.put("vigencia", estadoCedula);
                            }


                            // An empty PROPOSITO is sent as "4" in validation audits; createAudit
                            // uses "3" instead.
                            if (!mProposito.equals("")) {
                                trazabilidad.put("proposito", mProposito);
                            } else {
                                trazabilidad.put("proposito", "4");
                            }


                            // The WSQ sent here comes from the capture rotated by 180 degrees.
                            byte[] muestraWSQ = mFingerprintImage.getRotated180().getImageWSQ();
                            byte[] muestraBMP = new byte[0];
                            if (mFingerprintImage != null) {
                                muestraBMP = Utils.bitmapToByteArray(mFingerprintImage.getBitmap());
                            }

                            showDialog("Validando en Servidor...");
                            // The finger index is sent zero-based: dedoCodificado 3 goes as "2".
                            mEvravoWSClient.validNEC(
                                    String.format("%s-%s", mRut, mDv),
                                    String.format("%s", (mPDF417Data.dedoCodificado - 1)),
                                    mPDF417Data.PC1,
                                    muestraWSQ,
                                    mSerialNumber,
                                    trazabilidad.toString(),
                                    mRunInstitution,
                                    versionApp,
                                    ubicacion,
                                    "",
                                    "",
                                    mReaderType,
                                    mInstitution,
                                    mOti,
                                    muestraBMP,
                                    new ResponseCallback() {
                                        @Override
                                        public void onResponseSuccess(Bundle data) {
                                            Log.d(TAG, "Verificación en NEC");
                                            showValidationResponse(data);
                                        }

                                        @Override
                                        public void onResponseError(EvravoMovilException e) {
                                            removeNecessaryDataAndFinishWithError(e);
                                        }
                                    });
                        } catch (Exception e) {
                            removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                        }
                    }
                }
            } else {
                // Status for the server call: "0" by default, "1" with PREVIRED, and "1:traspaso"
                // with TRASPASO, which wins when both are set.
                String status = "0";

                if (mQRData != null) {
                    // Builds an ISO 19794-2 template from the raw capture at 500 dpi; a failure
                    // leaves mFmdFinger null, and both compare methods then report no match.
                    // Clearing mPendingCaptureFingerprint lets a later card connection reuse this
                    // template.
                    byte[] templateRawFinger = mFingerprintImage.getRawImage();
                    mPendingCaptureFingerprint = false;
                    int templateRawFingerWidth = mFingerprintImage.getWidth();
                    int templateRawFingerHeight = mFingerprintImage.getHeight();
                    try {
                        mFmdFinger = mEngine.CreateFmd(templateRawFinger, templateRawFingerWidth, templateRawFingerHeight, 500, 0, 0, Fmd.Format.ISO_19794_2_2005);
                    } catch (UareUException e) {
                        mFmdFinger = null;
                    }

                    if (!mPendingCaptureFingerprint) {
                        try {
                            // Any failure while matching on the card restarts the chip read, which
                            // reconnects and matches again.
                            validateQRFinger();
                        } catch (Throwable e) {
                            startReadSmartCard();
                        }
                    }
                } else {
                    try {
                        String versionApp = AppHelper.getCurrentVersion(this);
                        if (mPrevired) {
                            status = "1";
                        }
                        if (mTraspaso) {
                            status = String.format("%s:%s", "1", CLAVE_TRASPASO);
                        }

                        JSONObject trazabilidad = new JSONObject();
                        trazabilidad.put("type", "Verificacion_contra_base_Evravo");
                        trazabilidad.put("rut", mRut);
                        trazabilidad.put("dv", String.valueOf(mDv));
                        trazabilidad.put("muestraWidth", mFingerprintImage.getWidth());
                        trazabilidad.put("muestraHeight", mFingerprintImage.getHeight());
                        trazabilidad.put("numeroSerieLector", mSerialNumber);
                        trazabilidad.put("tipoLector", mReaderType);
                        trazabilidad.put("rutOperador", mRunInstitution);
                        trazabilidad.put("institucion", mInstitution);
                        trazabilidad.put("versionApp", versionApp);
                        trazabilidad.put("operadorMovil", DeviceHelper.getOperator(this));
                        trazabilidad.put("ip", DeviceHelper.getIPAddress(true));
                        trazabilidad.put("androidId", DeviceHelper.getAndroidId(this));
                        trazabilidad.put("ubicacion", "");
                        trazabilidad.put("operacion", AUDIT_TYPE);
                        trazabilidad.put("origen", AUDIT_SOURCE);
                        trazabilidad.put("trackId", trackID);
                        trazabilidad.put("REINTENTOS", mIntentoActual + 1);

                        if (!mProposito.equals("")) {
                            trazabilidad.put("proposito", mProposito);
                        } else {
                            trazabilidad.put("proposito", "4");
                        }

                        // The preview image is sent as JPEG at quality 50.
                        Bitmap bitmap = mFingerprintImage.getBitmap();

                        ByteArrayOutputStream blob = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, blob);

                        byte[] imageMuestraBMP = blob.toByteArray();

                        mEvravoWSClient.ValidFingerprintBitmap(
                                String.format("%s-%s", mRut, mDv),
                                mFingerprintImage.getImageWSQ(),
                                imageMuestraBMP,
                                mReaderType,
                                mSerialNumber,
                                trazabilidad.toString(),
                                mRunInstitution,
                                versionApp,
                                "",
                                status, "",
                                "",
                                mInstitution,
                                mOti, mAdicional,
                                new ResponseCallback() {
                                    @Override
                                    public void onResponseSuccess(Bundle data) {
                                        // Adds the WSQ to the server answer so the audit sent
                                        // after the last failed attempt can include it.
                                        data.putByteArray("fingerprint", fpImageWSQ);
                                        showValidationResponse(data);
                                    }

                                    @Override
                                    public void onResponseError(EvravoMovilException e) {
                                        VerificationActivity.this.removeNecessaryDataAndFinishWithError(e);
                                    }
                                });
                    } catch (Exception e) {
                        removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Compares the capture with the first stored card image and, only when that fails, with the
     * second; a pass on either returns true. The stored side length serves as both width and
     * height. Any exception returns false.
     */
    boolean validatePDF417Finger(String nroAuditoria) {
        boolean isSuccessVerification = false;

        try {
            byte[] muestraCrudaVerificar = mFingerprintImage.getRawImage();
            byte[] imageMuestraBMP = Utils.bitmapToByteArray(mFingerprintImage.getBitmap());
            int width = mFingerprintImage.getWidth();
            int height = mFingerprintImage.getHeight();

            byte[] rawFingerPrint = Utils.readByteFile(mPathFingerprintPDF417One);
            // The float text is rounded: "300.4" gives 300.
            int wimaxFPImage = Math.round(Float.parseFloat(mSizeFingerprintPDF417));
            int himaxFPImage = Math.round(Float.parseFloat(mSizeFingerprintPDF417));

            // Picks the resolution recorded with offline evidence: side 300 gives 300 / 0.74803 ≈
            // 401, hence 500; side 290 gives 387, hence 400.
            int resX = (int) (wimaxFPImage / 0.74803);

            int muestraResolucionBase;
            if (resX < 400)
                muestraResolucionBase = 400;
            else
                muestraResolucionBase = 500;

            // If Compare throws, score stays Integer.MAX_VALUE and only simpleScore decides the
            // outcome.
            int score = Integer.MAX_VALUE;
            try {
                score = compareFinger(muestraCrudaVerificar, width, height, 500, rawFingerPrint, wimaxFPImage, himaxFPImage);
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            int processedScore = Utils.simpleScore(score);

            boolean firstFingerVerified = processedScore >= DEFAULT_MIN_SCORE;

            Log.d(TAG, "huella 1");
            Log.d(TAG, String.format("Score: Crudo [%s] - Procesado [%s] - MinScore: [%s]", score, processedScore, DEFAULT_MIN_SCORE));
            Log.d(TAG, String.format("Verificado: %s", firstFingerVerified));

            byte[] rawFingerPrint2 = Utils.readByteFile(mPathFingerprintPDF417Two);
            int wimaxFPImage2 = Math.round(Float.parseFloat(mSizeFingerprintPDF417));
            int himaxFPImage2 = Math.round(Float.parseFloat(mSizeFingerprintPDF417));

            // The second stored image is tried only after the first fails, and its resolution
            // replaces the one computed above.
            if (!firstFingerVerified) {
                resX = (int) (wimaxFPImage2 / 0.74803);

                if (resX < 400)
                    muestraResolucionBase = 400;
                else
                    muestraResolucionBase = 500;

                try {
                    score = compareFinger(muestraCrudaVerificar, width, height, 500, rawFingerPrint2, wimaxFPImage2, himaxFPImage2);
                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                }

                processedScore = Utils.simpleScore(score);

                isSuccessVerification = processedScore >= DEFAULT_MIN_SCORE;

                Log.d(TAG, "huella 2");
                Log.d(TAG, String.format("Score: Crudo [%s] - Procesado [%s] - MinScore: [%s]", score, processedScore, DEFAULT_MIN_SCORE));
                Log.d(TAG, String.format("Verificado: %s", isSuccessVerification));
            } else {
                isSuccessVerification = firstFingerVerified;
            }

            // Offline evidence records the first stored image on success and the second on
            // failure.
            if (mOffline) {
                if (isSuccessVerification) {
                    storeEvidencePDFData(muestraCrudaVerificar, imageMuestraBMP, width, height, 500, rawFingerPrint, wimaxFPImage, himaxFPImage, muestraResolucionBase, SUCCESS_RESULT, nroAuditoria);
                } else {
                    storeEvidencePDFData(muestraCrudaVerificar, imageMuestraBMP, width, height, 500, rawFingerPrint2, wimaxFPImage2, himaxFPImage2, muestraResolucionBase, NOT_SUCCESS_RESULT_PDF417, nroAuditoria);
                }
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
            isSuccessVerification = false;
        }

        return isSuccessVerification;
    }


    // compara la huella capturada contra la cédula, según sea CI 2025 o anterior
    void validateQRFinger() {
        // Dispatches to the 2025 or the earlier card check and reports through
        // endingProcessCompareFinger. Exceptions are rethrown unchecked, so callers catching
        // Throwable restart the chip read.
        try {
            boolean isSuccess;

            if (isCI2025) {
                isSuccess = compareFingerprintWithCI2025();
            } else {
                isSuccess = compareFingerprintWithSmartCard();
            }

            endingProcessCompareFinger(isSuccess);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Converts the engine's ISO template with convertToCC and sends its ccStraight form for
     * matching on the card; a success status is a match. Status 63 83 audits a blocked card
     * online, 69 88 closes the chip link and reruns PACE, and other statuses show the low four
     * bits of SW2 as remaining tries.
     */
    private boolean compareFingerprintWithCI2025() throws Exception, ISOError {
        if (mFmdFinger == null) {
            return false;
        }
        ISOFMR isofmrTemplate = new ISOFMR(mFmdFinger.getData());
        isofmrTemplate.convertToCC();
        ResponseAPDU verifyFingerApduResponse = verifyFinger(isofmrTemplate.ccStraight);
        CI2025Match = AutMOCUtil.checkAPDUResponse(TAG, verifyFingerApduResponse);
        if (!CI2025Match) {
            if (AutMOCUtil.checkAPDUResponse(TAG, 0x63, 0x83, verifyFingerApduResponse)) {
                if (!mOffline) {
                    try {
                        createAudit(mFingerprintImage.getImageWSQ(), VERIFICACION_CEDULA_IDENTIDAD_BLOQUEADA, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (AutMOCUtil.checkAPDUResponse(TAG, 0x69, 0x88, verifyFingerApduResponse)) {
                Log.e(TAG, "Auth connection error, probablemente porque se removió el CI del NFC, reiniciando conexión...");
                smartCardConnection.getIsoDep().close();
                doMOCWithPACE(dg1File, dg11File);
            } else {
                int lastHexDigit = getLastHexDigitValue(verifyFingerApduResponse.getSW2());
                String text = String.format("Intentos de cedula restantes : %s ", lastHexDigit);
                runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
            }
        }
        // The coded finger is set to "0" here, so genAudit later receives "-1".
        mQRData.setDedoCodificado("0");
        return CI2025Match;
    }

    /**
     * Low four bits of the value: 0xC3 gives 3.
     */
    public static int getLastHexDigitValue(int hex) {
        return hex & 0xF;
    }

    /**
     * Wraps the template through the passport service's wrapper, sends it and unwraps the answer,
     * except when the status is 69 88, which is returned as received so the caller can branch on
     * it.
     */
    private ResponseAPDU verifyFinger(byte[] fingerTemplate) {
        CommandAPDU commandAPDU = passportService.getWrapper().wrapAvailableFingerprint(0, 0x21, 0x00,
                0x06, fingerTemplate, 0);
        ResponseAPDU responseAPDU = AutMOCUtil.sendAPDUCommand(TAG, passportService, commandAPDU.getBytes());
        if (!AutMOCUtil.checkAPDUResponse(TAG, 0x69, 0x88, responseAPDU)) {
            responseAPDU = passportService.getWrapper().unwrap(responseAPDU);
        }
        return responseAPDU;
    }

    /**
     * Earlier cards: without new ident, slot 1 is tried and then slot 2. With new ident, the pager
     * picks one slot and respBIR keeps the answer; a numeric answer is checked for a block or
     * shown as remaining tries. The matched slot selects the coded finger from mFingerISOQR.
     */
    private boolean compareFingerprintWithSmartCard() throws SmartCardError, EIDError, ISOError {
        boolean isSuccess = false;
        byte selectedFingerReader = 0;
        if (mFmdFinger == null) {
            return false;
        }
        ISOFMR isofmrTemplate = new ISOFMR(mFmdFinger.getData());
        isofmrTemplate.convertToCC();
        if (!mNewIdent) {
            if (mEid.verifyBIR(1, isofmrTemplate.ccStraight).equals("true")) {
                selectedFingerReader = 1;
                isSuccess = true;
            } else if (mEid.verifyBIR(2, isofmrTemplate.ccStraight).equals("true")) {
                selectedFingerReader = 2;
                isSuccess = true;
            }
        } else {
            // la página 0 del selector muestra el segundo dedo
            if (_viewPager.getCurrentItem() == 0) {
                selectedFingerReader = 2;
            } else {
                selectedFingerReader = 1;
            }

            respBIR = mEid.verifyBIR(selectedFingerReader, isofmrTemplate.ccStraight);
            Log.i("resp bir", respBIR);
            if (respBIR.equals("true")) {
                isSuccess = true;
                if (mEnrolment) {
                    skipReadNFC = true;
                }
            } else {
                // A non-numeric answer other than "true" throws NumberFormatException here, which
                // validateQRFinger turns into a restart of the chip read.
                if (Utils.checkBlocked(Integer.parseInt(respBIR))) {
                    if (!mOffline) {
                        try {
                            createAudit(mFingerprintImage.getImageWSQ(), VERIFICACION_CEDULA_IDENTIDAD_BLOQUEADA, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    String text = String.format("Intentos de cedula restantes : %s ", Utils.returnCurrentAttempt(Integer.parseInt(respBIR)));
                    runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
                }
                selectedFingerReader = 0;
                isSuccess = false;
            }
        }
        // Slot 2 reads mFingerISOQR[1]; slot 1 and the failure value 0 both read mFingerISOQR[0].
        String dedoCodificado = Integer.toString(mFingerISOQR[Math.max(selectedFingerReader - 1, 0)]);
        mQRData.setDedoCodificado(dedoCodificado);
        return isSuccess;
    }

    // compara la información mapeada con las huellas que estãn almacenadas anteriormente
    public int compareFinger(byte[] muestra1COD, int muestraW, int muestraH, int dpi1, byte[] muestra2COD, int muestraWM, int muestraHM) throws UareUException {
        // Builds a template from the live capture at dpi1 and one from the stored image, whose
        // resolution comes from its height: dpi2 = 500 × H / 394, so 394 gives 500 and 300 gives
        // 380. The stored image is rescaled to 500 dpi first, and if that template fails the
        // unscaled image is used. Returns the engine's Compare score.
        Fmd t1 = mEngine.CreateFmd(muestra1COD, muestraW, muestraH, dpi1, 0, 0, Fmd.Format.ISO_19794_2_2005);

        int dpi2 = (int) ((500 * muestraHM) / 394.0);
        FingerprintImage muestra2IMG = new FingerprintImage(muestra2COD, muestraWM, muestraHM, dpi2);
        muestra2IMG = muestra2IMG.scaleToDPI(500);
        Fmd t2;
        try {
            t2 = mEngine.CreateFmd(muestra2IMG.getRawImage(), muestra2IMG.getWidth(), muestra2IMG.getHeight(), muestra2IMG.getDpi(), 0, 0, Fmd.Format.ISO_19794_2_2005);
        } catch (Exception e) {
            t2 = mEngine.CreateFmd(muestra2COD, muestraWM, muestraHM, dpi2, 0, 0, Fmd.Format.ISO_19794_2_2005);
        }

        // se compara y se crea un "puntaje"

        return mEngine.Compare(t1, 0, t2, 0);
    }

    // indica el estado en el cual se termina el proceso, y almacena el audit

    void endingProcessCompareFinger(boolean fromQr) {
        // Background step after a QR or enrolment comparison; its argument is the match result. A
        // miss goes straight to showValidationResponse with status 1. A hit closes the passport
        // service, then either advances enrolment or records the verification, offline as stored
        // evidence and online through genAudit, whose answer becomes the response.
        AsyncTask.execute(() -> {
            if (trackID.isEmpty()) {
                trackID = Utils.getTrackID();
            }

            byte[] imageMuestra = null;
            String tempCodigoRealizacion = "";
            String tempRunRealizacion = "";
            String dedoCodificado = "";

            Bundle result = new Bundle();
            result.putBoolean("match", fromQr);
            result.putString("nroAuditoria", null);
            result.putString("status", "1");
            mSuccessVerification = fromQr;

            if (mSuccessVerification) {
                tempCodigoRealizacion = SUCCESS_RESULT;
            } else {
                tempCodigoRealizacion = NOT_SUCCESS_RESULT_QR;
            }

            // The run read from the QR is the one audited.
            String nombre = mQRData.getRun();
            tempRunRealizacion = nombre;
            dedoCodificado = mQRData.getDedoCodificado();

            // For 2025 cards the coded finger is "0", set in compareFingerprintWithCI2025.
            int dedo = Integer.parseInt(dedoCodificado);

            if (!mSuccessVerification) {
                showValidationResponse(result);
            } else {// VALIDA BIEN LA ISO (ya sea enrolamiento o validacion)
                //Cierra subchanel para terminar ddesgloce de objetos
                if (passportService != null && passportService.isOpen()) {
                    // Closed before anything else on a match.
                    passportService.close();
                    logAndSetStatus("Passport service closed.", true);
                }


                if (mEnrolment) {
                    // se almacena en crudo la primera huella validada
                    if (rawValidated == null) {
                        // First validated capture in enrolment is kept raw so later captures are
                        // compared with it rather than with the card.
                        rawValidated = mFingerprintImage.getRawImage();
                        rawHeight = mFingerprintImage.getHeight();
                        rawWidth = mFingerprintImage.getWidth();
                    } else {
                        // The success at count 0 stores the raw capture, those at 1 and 2 add WSQ
                        // images, and the one at 3 adds its image plus the first capture converted
                        // from raw, then returns the holder data as JSON.
                        if (mIntentoActual >= 3) {
                            try {
                                //se agregan las huellas al array, comenzando con la primera seocmparada, luego con  otra huellas ya validadas.
                                fingerPrintValidated.add(mFingerprintImage.getImageWSQ());
                                byte[] imagen1 = ImageUtil.rawToWSQ(rawValidated, rawWidth, rawHeight, 500, 8);

                                JSONObject json = new JSONObject();
                                json.put("rut", RUT);
                                // The finger number is sent zero-based.
                                json.put("dedo", String.valueOf(dedo - 1));
                                json.put("nombre", mNombre1 + " " + mNombre2 + " " + mApellidoP + " " + mApellidoM);
                                json.put("nombres", mNombre1 + " " + mNombre2);
                                json.put("apellidoP", mApellidoP);
                                json.put("apellidoM", mApellidoM);
                                json.put("nombreMRZ", nombreMRZ);
                                json.put("nroSerieCI", nroSerieCI);
                                json.put("sexo", mSexo);
                                json.put("institucion", mInstitution);
                                // Turns YYMMDD into yyyy-MM-dd: a two-digit year above the current
                                // year's last two digits gets "19", any other gets "20".
                                json.put("fechaNac", String.format("%s%s-%s-%s", Integer.parseInt(mFechaNac.substring(0, 2)) > Calendar.getInstance().get(Calendar.YEAR) % 100 ? "19" : "20", mFechaNac.substring(0, 2), mFechaNac.substring(2, 4), mFechaNac.substring(4, 6)));
                                json.put("fechaExp", fechaExp);
                                json.put("nroSerie", mSerialNumber);

                                fingerPrintValidated.add(imagen1);
                                returnResult(json.toString());
                                mFingerprintReader.cancelCapture();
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
                    }
                    // Each enrolment success is counted and triggers the next capture.
                    mIntentoActual = mIntentoActual + 1;
                    startFingerprintCapture();
                } else {
                    byte[] muestraWSQ;
                    byte[] imageMuestraBMP;

                    try {
                        // muestraWSQ holds the raw image here and is used only in the null check
                        // below.
                        muestraWSQ = mFingerprintImage.getRawImage();
                        imageMuestra = mFingerprintImage.getImageWSQ();
                        imageMuestraBMP = Utils.bitmapToByteArray(mFingerprintImage.getBitmap());

                        if (mOffline) {
                            try {
                                // Offline uses the reserved audit number for this attempt; running
                                // past the reserved list throws IndexOutOfBoundsException,
                                // reported as SIN_AUDITORIAS_RESERVADAS. A miss sets
                                // mPendingCaptureFingerprint again.
                                String nroAuditoria = auditList.get(mIntentoActual);
                                Bundle data = new Bundle();
                                data.putBoolean("match", mSuccessVerification);
                                data.putString("nroAuditoria", nroAuditoria);

                                if (mSuccessVerification) {
                                    data.putString("status", "0");
                                } else {
                                    data.putString("status", "1");
                                }

                                // Evidence is stored for matches and misses alike.
                                storeEvidenceQRData(imageMuestra, imageMuestraBMP, mRut, mDv, dedo, tempCodigoRealizacion, mNombre, nroAuditoria);
                                if (!mSuccessVerification) {
                                    mPendingCaptureFingerprint = true;
                                }
                                showValidationResponse(data);
                            } catch (IndexOutOfBoundsException e) {
                                removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.SIN_AUDITORIAS_RESERVADAS));
                            } catch (Exception e) {
                                if (e.getMessage().equals("Index: 1, Size: 1")) {
                                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.SIN_AUDITORIAS_RESERVADAS));
                                }
                                removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                            }
                        } else {
                            // Online genAudit needs all of these values; any null ends with
                            // PARAMETROS_INVALIDOS.
                            if (imageMuestra == null || tempRunRealizacion == null || mReaderType == null || mSerialNumber == null || muestraWSQ == null || mNombre == null) {
                                removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.PARAMETROS_INVALIDOS));
                                return;
                            }

                            String versionApp = AppHelper.getCurrentVersion(this);
                            String ubicacion = Arrays.toString(getCoordinates());
                            String previred = mPrevired ? "1" : "0";
                            JSONObject trazabilidad = new JSONObject();
                            trazabilidad.put("type", "Verificacion_contra_Cedula_Nueva");
                            trazabilidad.put("rut", mRut);
                            trazabilidad.put("dv", String.valueOf(mDv));
                            trazabilidad.put("nombre", mNombre);
                            trazabilidad.put("muestraWidth", mFingerprintImage.getWidth());
                            trazabilidad.put("muestraHeight", mFingerprintImage.getHeight());
                            trazabilidad.put("numeroSerieLector", mSerialNumber);
                            trazabilidad.put("tipoLector", mReaderType);
                            trazabilidad.put("rutOperador", mRunInstitution);
                            trazabilidad.put("institucion", mInstitution);
                            trazabilidad.put("versionApp", versionApp);
                            trazabilidad.put("operadorMovil", DeviceHelper.getOperator(this));
                            trazabilidad.put("ip", DeviceHelper.getIPAddress(true));
                            trazabilidad.put("androidId", DeviceHelper.getAndroidId(this));
                            trazabilidad.put("ubicacion", ubicacion);
                            trazabilidad.put("intento", mIntentoActual);
                            trazabilidad.put("operacion", AUDIT_TYPE);
                            trazabilidad.put("origen", AUDIT_SOURCE);
                            trazabilidad.put("resultado", tempCodigoRealizacion);
                            trazabilidad.put("trackId", trackID);
                            trazabilidad.put("REINTENTOS", mIntentoActual + 1);
                            trazabilidad.put("fechaNac", mFechaNac);
                            trazabilidad.put("fechaVenc", mFechaVencimiento);
                            trazabilidad.put("sexo", mSexo);
                            trazabilidad.put("nacionalidad", mNacionalidad);

                            if (mVigencia) {
                                trazabilidad.put("vigencia", estadoCedula);
                            }

                            String firmaRostro = "";
                            if (mMocExtendedInfo) {
                                // With EXTENDED_MOC, portrait and signature go as two data URIs
                                // joined by ";".
                                firmaRostro = URI_STANDARD + mRetrato + ";" + URI_STANDARD + mFirma;
                            }

                            if (!mProposito.equals("")) {
                                trazabilidad.put("proposito", mProposito);
                            } else {
                                trazabilidad.put("proposito", "4");
                            }


                            // The finger index goes zero-based as text: dedo 0 on 2025 cards gives
                            // "-1".
                            mEvravoWSClient.genAudit(imageMuestra, "wsq", tempRunRealizacion, dedo - 1 + "", mReaderType, mSerialNumber, imageMuestraBMP, tempCodigoRealizacion, mNombre, trazabilidad.toString(),
                                    mRunInstitution, versionApp, ubicacion, previred, firmaRostro, "", "", "", mInstitution, mOti, new ResponseCallback() {
                                        @Override
                                        public void onResponseSuccess(Bundle responseBundle) {
                                            GenAuditResponseDto result = new Gson().fromJson(responseBundle.getString("result"), GenAuditResponseDto.class);
                                            String nroAuditoria = result.getNroAuditoria();
                                            Bundle data = new Bundle();

                                            // OTI fields are copied only when OTI was requested,
                                            // and then read from nested objects of the answer.
                                            if (mOti) {
                                                data.putString("urlOti", result.getOti().getUrlOti());
                                                data.putString("identificacionProveedor", result.getOti().getValidacion().getVerificacion().getIdentificacionProveedor());
                                                data.putString("fechaVerificacion", result.getOti().getValidacion().getVerificacion().getFechaVerificacion());
                                                data.putString("tipoVerificacion", result.getOti().getValidacion().getVerificacion().getTipoVerificacion());
                                            }

                                            data.putBoolean("match", mSuccessVerification);
                                            data.putString("nroAuditoria", nroAuditoria);
                                            data.putString("status", String.valueOf(result.getStatus()));

                                            if (result.getGlosa() != null) {
                                                data.putString("glosa", String.valueOf(result.getGlosa()));
                                            }

                                            // Portrait and signature bytes are added only when the
                                            // chip's extended data parses; a parse failure is
                                            // logged and the result still goes out.
                                            if (extendedInfo != null) {
                                                try {
                                                    JSONObject datos = new JSONObject(extendedInfo);
                                                    data.putByteArray("retrato", Base64.decode(datos.getString("retrato"), Base64.DEFAULT));
                                                    data.putByteArray("firma", Base64.decode(datos.getString("firma"), Base64.DEFAULT));
                                                    Log.i(TAG, "retornando informacion extendida");
                                                } catch (Exception e) {
                                                    Log.e("Error", "problemas al obtener informacion extendida...");
                                                }
                                            }
                                            showValidationResponse(data);
                                        }

                                        @Override
                                        public void onResponseError(EvravoMovilException e) {
                                            VerificationActivity.this.removeNecessaryDataAndFinishWithError(e);
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        // A failure whose text contains UNEXPECTED_CHARACTER reruns this whole
                        // step with true as argument, up to three times; any other failure, or a
                        // fourth, finishes with the generic error.
                        if (e.toString().contains(UNEXPECTED_CHARACTER) && errorCountAudit < 3) {
                            errorCountAudit += 1;
                            endingProcessCompareFinger(true);
                        } else {
                            removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                        }
                    } finally {
                        // Runs on every exit of the recording step, closing the NFC progress bar
                        // and its countdown.
                        dismissProgressMessageNFC();
                    }
                }
            }
        });
    }

    /**
     * Enrolment result: holder JSON, the collected WSQ images and a fixed code 200, returned with
     * RESULT_OK.
     */
    private void returnResult(String jsonData) {
        if (optionDialog != null) {
            if (optionDialog.isShowing()) {
                optionDialog.dismiss();
            }
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("jsonData", jsonData);
        returnIntent.putExtra("arrayHuellas", fingerPrintValidated);
        returnIntent.putExtra("CODIGO_RESPUESTA", 200);
        returnIntent.putExtra("ESTADO", ReturnCode.EXITO.getDescription());
        returnIntent.putExtra("DESCRIPCION", "OK");
        returnIntent.putExtra("RUT", mRut);
        returnIntent.putExtra("DV", mDv);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Offline QR evidence: zips the barcode bytes as barcode.txt, builds the audit JSON and stores
     * the record. The name falls back to the surname alone when nombre is null. Failures are
     * rethrown unchecked to the caller's catch.
     */
    private void storeEvidenceQRData(byte[] muestraWSQ, byte[] muestraBMP, int rut, char dv, int dedoCodificado, String codigoRealizacion, String nombre, String nroAuditoria) {
        try {
            List<byte[]> byteArrays = new ArrayList<>();
            byteArrays.add(mBarcodeBytes);
            byte[] attachments = Utils.zipBytes(new String[]{"barcode.txt"}, byteArrays);

            JSONObject trazabilidad = generateJsonEvidence("Verificacion_contra_Cedula_Nueva_OFFLINE", rut, dv, nombre == null ? mApellido : String.format("%s %s", nombre, mApellido), Utils.traslateFingerIdToFingerDescription(dedoCodificado), mFingerprintImage.getWidth(), mFingerprintImage.getHeight(), mSerialNumber, mPreferences.getString("RUN_INSTITUTION"),
                    mInstitution, nroAuditoria, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), AppHelper.getCurrentVersion(this), DeviceHelper.getOperator(this), DeviceHelper.getIPAddress(true), DeviceHelper.getAndroidId(this), "", Arrays.toString(getCoordinates()), AUDIT_TYPE, AUDIT_SOURCE, mReaderType, codigoRealizacion);

            Evidence_ evidencia = new Evidence_();
            evidencia.setJsonData(trazabilidad.toString());
            evidencia.setFingerprint(muestraWSQ);
            evidencia.setFingerprintBmp(muestraBMP);
            evidencia.setAttachments(attachments);
            evidencia.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            evidencia.setType("Verificacion_contra_Cedula_Nueva_OFFLINE");
            evidencia.setAudit(nroAuditoria);
            if (mFirma != null) {
                evidencia.setFirma(mFirma);
            }
            if (mRetrato != null) {
                evidencia.setRetrato(mRetrato);
            }

            // After storing, the spent reserved number is removed from storage and an immediate
            // sync is requested.
            Evidence_.addAuditoria(evidencia);
            Auditoria_.deleteAudit(nroAuditoria);
            MyServiceSyncAdapter.syncImmediately(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes dialogs, the NFC reader, the fingerprint reader and the chip session. The reader is
     * fetched from the manager again before cancelling and closing, and exceptions are only logged
     * so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        dismissProgressMessage();
        dismissProgressMessageNFC();

        if (mNfcReader != null) {
            mNfcReader.close();
        }

        try {
            if (mFingerprintManager != null) {
                mFingerprintReader = mFingerprintManager.getReader(this);
            }
            if (mFingerprintReader != null) {
                mFingerprintReader.cancelCapture();
                mFingerprintReader.close();
            }
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            if (mEid != null) {
                mEid.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Offline PDF417 evidence: converts the live capture and the chosen stored image to WSQ, zips
     * the barcode bytes with the stored image, stores the record, removes the spent reserved
     * number and requests sync. A failure finishes with the generic error.
     */
    private void storeEvidencePDFData(byte[] muestraCruda, byte[] muestraBMP, int width, int height, int dpi, byte[] muestraCrudaMaestra, int widthM, int heightM, int dpiM, String codigoRealizacion, String nroAuditoria) {
        try {
            byte[] muestraWSQ = ImageUtil.rawToWSQ(muestraCruda, width, height, dpi, 8);
            byte[] imageMuestraCredencialWSQ = ImageUtil.rawToWSQ(muestraCrudaMaestra, widthM, heightM, dpiM, 8);

            List<byte[]> byteArrays = new ArrayList<>();
            byteArrays.add(mBarcodeBytes);
            byteArrays.add(imageMuestraCredencialWSQ);
            byte[] attachments = Utils.zipBytes(new String[]{"mBarcode.txt", "huellaCedula.wsq"}, byteArrays);

            JSONObject trazabilidad = generateJsonEvidence("Verificacion_contra_Cedula_Antigua_OFFLINE", mRut, mDv, mPDF417Data.apPaterno, Utils.traslateFingerIdToFingerDescription(mPDF417Data.dedoCodificado), mFingerprintImage.getWidth(), mFingerprintImage.getHeight(), mSerialNumber, mPreferences.getString("RUN_INSTITUTION"),
                    mPreferences.getString("INSTITUTION"), nroAuditoria, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), AppHelper.getCurrentVersion(this), DeviceHelper.getOperator(this), DeviceHelper.getIPAddress(true), DeviceHelper.getAndroidId(this), "", Arrays.toString(getCoordinates()), AUDIT_TYPE, AUDIT_SOURCE, mReaderType, codigoRealizacion);

            Evidence_ evidencia = new Evidence_();
            evidencia.setJsonData(trazabilidad.toString());
            evidencia.setFingerprint(muestraWSQ);
            evidencia.setFingerprintBmp(muestraBMP);
            evidencia.setAttachments(attachments);
            evidencia.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            evidencia.setType("Verificacion_contra_Cedula_Antigua_OFFLINE");
            evidencia.setAudit(nroAuditoria);

            Evidence_.addAuditoria(evidencia);
            Auditoria_.deleteAudit(nroAuditoria);
            MyServiceSyncAdapter.syncImmediately(this);
        } catch (Exception e) {
            removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
        }
    }

    /**
     * Common audit JSON for offline evidence; callers pass an empty imei. Besides its arguments it
     * adds the track id, REINTENTOS as mIntentoActual + 1, PROPOSITO or "4", and the birth,
     * expiry, sex and nationality fields currently held.
     */
    private JSONObject generateJsonEvidence(String type, int rut, char dv, String nombre, String dedo, int width, int height, String numeroSerie, String rutInstitucion, String nombreInstitucion, String nroAuditoria, String dedoFecha, String versionApp, String operadorMovil, String ip, String androidId, String imei, String ubicacion, String operacion, String origen, String tipoLector, String resultado) throws JSONException {
        if (trackID.isEmpty()) {
            trackID = Utils.getTrackID();
        }

        JSONObject trazabilidad = new JSONObject();
        trazabilidad.put("type", type);
        trazabilidad.put("rut", rut);
        trazabilidad.put("dv", String.valueOf(dv));
        trazabilidad.put("nombre", nombre);
        trazabilidad.put("dedoCodificado", dedo);
        trazabilidad.put("muestraWidth", width);
        trazabilidad.put("muestraHeight", height);
        trazabilidad.put("numeroSerieLector", numeroSerie);
        trazabilidad.put("tipoLector", tipoLector);
        trazabilidad.put("rutOperador", rutInstitucion);
        trazabilidad.put("institucion", nombreInstitucion);
        trazabilidad.put("codigoAuditoria", nroAuditoria);
        trazabilidad.put("dedoFecha", dedoFecha);
        trazabilidad.put("versionApp", versionApp);
        trazabilidad.put("operadorMovil", operadorMovil);
        trazabilidad.put("ip", ip);
        trazabilidad.put("androidId", androidId);
        trazabilidad.put("imei", imei);
        trazabilidad.put("ubicacion", ubicacion);
        trazabilidad.put("operacion", operacion);
        trazabilidad.put("origen", origen);
        trazabilidad.put("resultado", resultado);
        trazabilidad.put("trackId", trackID);
        trazabilidad.put("REINTENTOS", mIntentoActual + 1);


        if (!mProposito.equals("")) {
            trazabilidad.put("proposito", mProposito);
        } else {
            trazabilidad.put("proposito", "4");
        }

        trazabilidad.put("fechaNac", mFechaNac);
        trazabilidad.put("fechaVenc", mFechaVencimiento);
        trazabilidad.put("sexo", mSexo);
        trazabilidad.put("nacionalidad", mNacionalidad);
        return trazabilidad;
    }

    /**
     * Applies a validation answer on the UI thread. Status "0" is success; anything else,
     * including a missing status read as "-1", is failure. In verification each answer uses one
     * attempt: with mMaxAttempts 3, the third failure brings mIntentoActual to 3 and ends with
     * VERIFICATION_SUPERADO_INTENTOS_VERIFICACION. A success returns the identity data with
     * RESULT_OK.
     */
    void showValidationResponse(Bundle data) {
        runOnUiThread(() -> {
            boolean isSuccess = false;

            Iterator<String> keys = data.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                Log.d(TAG, String.format("%s : %s", key, data.get(key)));
            }

            // The WSQ, when the answer carries one, is attached to the audit sent after the last
            // failed attempt.
            byte[] muestraEnrolar = data.getByteArray("fingerprint");

            String status = data.getString("status", "-1");

            String nroAuditoria = "";

            if (status.equals("0")) {
                isSuccess = true;
                nroAuditoria = data.getString("nroAuditoria");
            }

            if (!mEnrolment) {
                mIntentoActual = mIntentoActual + 1;
            }

            // Enrolment answers neither count attempts nor finish; a failure starts another
            // capture.
            if (mEnrolment) {

                if (!isSuccess) {
                    runOnUiThread(this::changeViewToFailedState);

                    mPendingCaptureFingerprint = true;
                    currentAttempt = currentAttempt + 1;
                    dismissProgressMessage();
                    dismissProgressMessageNFC();
                    startFingerprintCapture();
                } else {
                    dismissProgressMessage();
                    dismissProgressMessageNFC();
                    runOnUiThread(this::changeViewToSuccessState);
                }
            } else {
                if (!isSuccess) {
                    runOnUiThread(this::changeViewToFailedState);
                    currentAttempt = currentAttempt + 1;
                    if (mIntentoActual >= mMaxAttempts) {
                        if (!mOffline) {
                            createAudit(muestraEnrolar, VERIFICATION_SUPERADO_INTENTOS_VERIFICACION, true);
                        } else {
                            removeNecessaryDataAndFinishWithError(new EvravoMovilException(NO_OK, VERIFICATION_SUPERADO_INTENTOS_VERIFICACION));
                        }
                        return;
                    } else {
                        mPendingCaptureFingerprint = true;
                        dismissProgressMessage();
                        dismissProgressMessageNFC();
                        startFingerprintCapture();
                    }
                } else { // si la verificación es exitosa se retorna el resultado

                    dismissProgressMessage();
                    dismissProgressMessageNFC();
                    runOnUiThread(this::changeViewToSuccessState);

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("rut", mRut);
                    returnIntent.putExtra("dv", mDv);
                    returnIntent.putExtra("ESTADO", ResultStatus.OK.name());
                    returnIntent.putExtra("CODIGO_RESPUESTA", ReturnCode.EXITO.getCode());
                    returnIntent.putExtra("DESCRIPCION", ReturnCode.EXITO.getDescription());
                    returnIntent.putExtra("identidadVerificada", true);
                    returnIntent.putExtra("serialNumber", mSerialNumber);
                    returnIntent.putExtra("codigoAuditoria", nroAuditoria);
                    returnIntent.putExtra("tipoLector", mReaderType);
                    returnIntent.putExtra("trackId", trackID);

                    if (!TextUtils.isEmpty(mNombre))
                        returnIntent.putExtra("nombre", mNombre);

                    if (!TextUtils.isEmpty(mApellido))
                        returnIntent.putExtra("apellidos", mApellido);

                    if (!TextUtils.isEmpty(mFechaNac))
                        returnIntent.putExtra("fechaNac", mFechaNac);

                    // enrolado is set only on the server path, where no card data was read.
                    if (mQRData == null && mPDF417Data == null) {
                        returnIntent.putExtra("enrolado", true);
                    }

                    if (!TextUtils.isEmpty(mFechaVencimiento))
                        returnIntent.putExtra("fechaVencimiento", mFechaVencimiento);

                    if (data.containsKey("urlTraspaso"))
                        returnIntent.putExtra("urlTraspaso", data.getString("urlTraspaso"));

                    if (data.getByteArray("retrato") != null) {
                        returnIntent.putExtra("retrato", data.getByteArray("retrato"));
                    }
                    if (data.getByteArray("firma") != null) {
                        returnIntent.putExtra("firma", data.getByteArray("firma"));
                    }

                    if (mNacionalidad != null) {
                        returnIntent.putExtra("nacionalidad", mNacionalidad);
                    }

                    if (mSexo != null) {
                        returnIntent.putExtra("sexo", mSexo);
                    }

                    // CEDULA tells the caller which card type was checked; the server path sets
                    // neither value.
                    if (mQRData != null) {
                        returnIntent.putExtra("CEDULA", "NUEVA");
                    } else if (mPDF417Data != null) {
                        returnIntent.putExtra("CEDULA", "ANTIGUA");
                    }

                    if (mOti) {
                        returnIntent.putExtra("URL_OTI", data.getString("urlOti"));
                        returnIntent.putExtra("identificacion_proveedor", data.getString("identificacionProveedor"));
                        returnIntent.putExtra("fecha_verificacion", data.getString("fechaVerificacion"));
                        returnIntent.putExtra("tipo_verificacion", data.getString("tipoVerificacion"));
                    }

                    if (mVigencia) {
                        returnIntent.putExtra("estado_cedula", estadoCedula);
                    }

                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
    }


    /**
     * Permission granted: same start as READY in onResume.
     */
    @Override
    public void onNFCAccessGranted() {
        mNfcReader = mNfcManager.getReader(this);
        startReadSmartCard();
    }

    /**
     * Denied and failed permission requests are audited as errors and end the check.
     */
    @Override
    public void onNFCAccessDenied() {
        createAudit(new byte[0], ACCESO_NFC_DENEGADO, false);
        removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ACCESO_NFC_DENEGADO));
    }

    @Override
    public void onNFCAccessError() {
        createAudit(new byte[0], ERROR_EN_PEDIDO_DE_PERMISO_NFC, false);
        removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ERROR_EN_PEDIDO_DE_PERMISO_NFC));
    }

    /**
     * 2025 cards: reads document data through the EID secure channel keyed by the QR's MRZ, then
     * closes the connection and runs doMOCWithPACE for the finger data and matching. If the data
     * is already known and a template is ready, it validates instead. Any throwable restarts the
     * chip read.
     */
    private void getAndSaveKeyDataFromDGsOn2025CIVersion() {
        try {
            boolean shouldGetDocumentInfo = mEidInfo == null;
            if (!shouldGetDocumentInfo && mPendingCaptureFingerprint) {
                dismissProgressMessage();
            }
            dismissProgressMessageNFC();
            mEid = new EID(smartCardConnection);
            mEid.selectMRTD();
            mEid.openSecureChannel(mQRData.getMrz());
            if (shouldGetDocumentInfo) {
                if (mEnrolment) {
                    // Enrolment reads the full data groups into dg1File and dg11File; verification
                    // reads the summary JSON, plus extended data when EXTENDED_MOC is set, with
                    // the NFC countdown stopped first.
                    HashMap allFiles = mEid.getFullDocumentInfo();
                    dg1File = new DG1File(new ByteArrayInputStream((byte[]) allFiles.get("EF_DG1")));
                    dg11File = new DG11File(new ByteArrayInputStream((byte[]) allFiles.get("EF_DG11")));
                } else {
                    mEidInfo = mEid.getDocumentInfo();
                    if (mMocExtendedInfo) {
                        mCountDownTimer.cancel();
                        extendedInfo = mEid.getExtendedDocumentInfo();
                    }
                }
            }

            if (shouldGetDocumentInfo) {
                smartCardConnection.close();
                doMOCWithPACE(dg1File, dg11File);
            } else if (!mPendingCaptureFingerprint) {
                try {
                    validateQRFinger();
                } catch (Throwable throwable) {
                    startReadSmartCard();
                }
            }
        } catch (Throwable throwable) {
            startReadSmartCard();
        }

    }

    /**
     * Runs PACE on the current connection, requests the finger data through the passport service's
     * wrapper, and splits the answer at each 7F60 delimiter. The finger positions of the first two
     * pieces fill the placeholders in mEidInfo, the QR's run is checked against the given RUT,
     * holder data is stored, finger images are drawn and the reader is prepared. A failed PACE or
     * bad status ends with VERIFICACION_PACE_PROTOCOL_EXCEPTION.
     */
    public void doMOCWithPACE(DG1File dg1, DG11File dg11File) throws JSONException {

        if (smartCardConnection == null) {
            finishActivityWithError(new EvravoMovilException(NO_OK, VERIFICACION_PACE_PROTOCOL_EXCEPTION), null);
        }

        IsoDep isoDep = smartCardConnection.getIsoDep();

        AutPACEResult pfr = preparePACEProtocolForMoc(isoDep);
        if (pfr != null) {
            Log.i(TAG, "Inicialización del PACE protocol completada!");
            byte[] tagIds = new byte[]{0x7F, 0x61};
            CommandAPDU normalApdu = passportService.getWrapper().wrapAvailableFingerprint(
                    0, 0xCB, 0x3F, 0xFF, tagIds, 0);
            ResponseAPDU apduResponse = AutMOCUtil.sendAPDUCommand(TAG, passportService, normalApdu.getBytes());
            if (!AutMOCUtil.checkAPDUResponse(TAG, apduResponse)) {
                finishActivityWithError(new EvravoMovilException(NO_OK, VERIFICACION_PACE_PROTOCOL_EXCEPTION), null);
                return;
            }
            byte[] data = passportService.getWrapper().unwrap(apduResponse).getData();
            List<byte[]> sub_tag_7F60 = AutMOCUtil.splitByteArrayByDelimiter(data, new byte[]{0x7F, 0x60});
            byte[] imd1 = sub_tag_7F60.get(0);
            byte[] imd2 = sub_tag_7F60.get(1);
            // el byte 13 de cada plantilla codifica la posición del dedo
            int dedo1 = 0, dedo2 = 0;
            if (imd1 != null && imd1.length == 31) {
                dedo1 = Utils.convertFingerIndexFromISO19785_3ToFingerImagesIndex(Utils.decodeMOCFingerForCI2025(imd1[13]));
            }
            if (imd2 != null && imd2.length == 31) {
                dedo2 = Utils.convertFingerIndexFromISO19785_3ToFingerImagesIndex(Utils.decodeMOCFingerForCI2025(imd2[13]));
            }
            // In enrolment mEidInfo is only a template with two placeholders, so the finger
            // positions become its whole content.
            if (mEnrolment) {
                JSONObject bits = new JSONObject();
                bits.put("bit1", "BIT1_VALUE");
                bits.put("bit2", "BIT2_VALUE");
                mEidInfo = bits.toString();
            }
            // Any BIT1_VALUE and BIT2_VALUE placeholders in the JSON are replaced by the two
            // decoded finger numbers.
            mEidInfo = mEidInfo.replace("BIT1_VALUE", Integer.toString(dedo1));
            mEidInfo = mEidInfo.replace("BIT2_VALUE", Integer.toString(dedo2));
            JSONObject jsonStatus = new JSONObject(mEidInfo);
            // The run is split at '-': "12345678-9" gives 12345678 and '9'.
            String[] splitrun = mQRData.getRun().split("-");
            if (esDistintoRutParametro(mRut, mDv, Integer.parseInt(splitrun[0]), splitrun[1].charAt(0))) {
                removeNecessaryDataAndFinishWithError(new EvravoMovilException(NO_OK, VERIFICATION_RUT_CAPTURADO_NO_COINCIDE_CON_CEDULA,
                        "Rut ingresado: " + mRut + "-" + mDv + " Es distinto al Rut obtenido de la Cedula de Identidad: " + splitrun[0] + "-" + splitrun[1].charAt(0)));
                return;
            }
            boolean[] availablesFingers = ISO19794_2.traslateIsoToBooleanArray(dedo1, dedo2);
            mFingerISOQR[0] = dedo1;
            mFingerISOQR[1] = dedo2;
            if (mEnrolment) {
                // MRZ holder names split at "<<" into surnames and given names and each part at
                // "<": "SURNAME1<SURNAME2<<GIVEN1<GIVEN2" yields SURNAME1, SURNAME2, GIVEN1 and
                // GIVEN2. Optional data 2 of the form "12345678<9" becomes RUT 12345678-9.
                String rawName = dg11File.getNameOfHolder();//primera linea de nombre
                String[] nombre = rawName.split("<<");
                String[] nombreC = nombre[1].split("<");//almacenar nombres
                String[] appellidoC = nombre[0].split("<");//apellidos
                String[] rutC = dg1.getMRZInfo().getOptionalData2().split("<");
                RUT = rutC[0] + "-" + rutC[1];

                mNombre1 = nombreC[0];
                mNombre2 = nombreC[1];
                mApellidoP = appellidoC[0];
                mApellidoM = appellidoC[1];
                nombreMRZ = dg11File.getNameOfHolder();
                mFechaNac = dg1.getMRZInfo().getDateOfBirth();
                fechaExp = dg1.getMRZInfo().getDateOfExpiry();
                mNacionalidad = dg1.getMRZInfo().getNationality();
                nroSerieCI = dg1.getMRZInfo().getDocumentNumber();

                // MALE gives "M"; any other gender value gives "F".
                mSexo = dg1.getMRZInfo().getGender().name().equals("MALE") ? "M" : "F";
            } else {
                mNombre = jsonStatus.getString("nombres");
                mApellido = jsonStatus.getString("apellidos");
                mFechaNac = jsonStatus.getString("fch_nac");
                mFechaVencimiento = jsonStatus.getString("fch_exp");
                mNacionalidad = jsonStatus.getString("nacionalidad");

                mSexo = jsonStatus.getString("sexo");
                if (extendedInfo != null) {
                    JSONObject jsonExtended = new JSONObject(extendedInfo);
                    mFirma = jsonExtended.getString("firma");
                    mRetrato = jsonExtended.getString("retrato");
                }
            }
            mAvalaibleFinderprints = availablesFingers;
            // New-ident cards get the two-page selector; others show the combined hands image.
            if (mNewIdent) {
                init(setCombinedHandImageNFC(dedo1), setCombinedHandImageNFC(dedo2));
            } else
                setCombinedHandImage();
            prepareCaptureFingerprint();
        } else {
            finishActivityWithError(new EvravoMovilException(NO_OK, VERIFICACION_PACE_PROTOCOL_EXCEPTION), null);
        }

    }

    /**
     * Pre-2025 cards: opens the EID secure channel with the QR's MRZ and reads document data on
     * first contact, then calls selectMOC. On first contact the two finger positions come from the
     * card's BIT entries and the flow continues as in doMOCWithPACE; on a later contact with a
     * template ready it goes to validateQRFinger. Any throwable restarts the chip read.
     */
    private void getAndSaveKeyDataFromDGsOnPre2025(SmartCardConnection smartCardConnection) {
        try {
            boolean shouldGetDocumentInfo = mEidInfo == null;
            if (!shouldGetDocumentInfo && mPendingCaptureFingerprint) {
                dismissProgressMessage();
            }
            dismissProgressMessageNFC();
            mEid = new EID(smartCardConnection);
            mEid.selectMRTD();
            mEid.openSecureChannel(mQRData.getMrz());
            if (shouldGetDocumentInfo) {
                if (mEnrolment) {
                    HashMap allFiles = mEid.getFullDocumentInfo();
                    dg1File = new DG1File(new ByteArrayInputStream((byte[]) allFiles.get("EF_DG1")));
                    Log.i("dg1", dg1File.toString());
                    dg11File = new DG11File(new ByteArrayInputStream((byte[]) allFiles.get("EF_DG11")));
                    Log.i("dg11", dg11File.toString());
                } else {
                    mEidInfo = mEid.getDocumentInfo();
                    if (mMocExtendedInfo) {
                        mCountDownTimer.cancel();
                        extendedInfo = mEid.getExtendedDocumentInfo();
                    }
                }
            }

            // selectMOC runs on every contact, and its answer sets mNewIdent.
            mNewIdent = mEid.selectMOC();

            if (shouldGetDocumentInfo) {
                if (mEnrolment) {
                    JSONObject bits = new JSONObject();
                    bits.put("bit1", "BIT1_VALUE");
                    bits.put("bit2", "BIT2_VALUE");
                    mEidInfo = bits.toString();
                }
                // ISO19794_2.decodeMOCFingerPos turns each BIT entry into the finger number put in
                // place of its placeholder.
                mEidInfo = mEidInfo.replace("BIT1_VALUE", Integer.toString(ISO19794_2.decodeMOCFingerPos(mEid.getBIT(1))));
                mEidInfo = mEidInfo.replace("BIT2_VALUE", Integer.toString(ISO19794_2.decodeMOCFingerPos(mEid.getBIT(2))));
                JSONObject jsonStatus = new JSONObject(mEidInfo);
                String[] splitrun = mQRData.getRun().split("-");
                if (esDistintoRutParametro(mRut, mDv, Integer.parseInt(splitrun[0]), splitrun[1].charAt(0))) {
                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(NO_OK, VERIFICATION_RUT_CAPTURADO_NO_COINCIDE_CON_CEDULA,
                            "Rut ingresado: " + mRut + "-" + mDv + " Es distinto al Rut obtenido de la Cedula de Identidad: " + splitrun[0] + "-" + splitrun[1].charAt(0)));
                    return;
                }
                int dedo1 = Integer.parseInt(jsonStatus.getString("bit1"));
                int dedo2 = Integer.parseInt(jsonStatus.getString("bit2"));
                mFingerISOQR[0] = dedo1;
                mFingerISOQR[1] = dedo2;
                boolean[] availablesFingers = ISO19794_2.traslateIsoToBooleanArray(dedo1, dedo2);
                if (mEnrolment) {
                    String rawName = dg11File.getNameOfHolder();//primera linea de nombre
                    String[] nombre = rawName.split("<<");
                    String[] nombreC = nombre[1].split("<");//almacenar nombres
                    String[] appellidoC = nombre[0].split("<");//apellidos
                    String[] rutC = dg1File.getMRZInfo().getOptionalData2().split("<");
                    RUT = rutC[0] + "-" + rutC[1];

                    mNombre1 = nombreC[0];
                    mNombre2 = nombreC[1];
                    mApellidoP = appellidoC[0];
                    mApellidoM = appellidoC[1];
                    nombreMRZ = dg11File.getNameOfHolder();
                    mFechaNac = dg1File.getMRZInfo().getDateOfBirth();
                    fechaExp = dg1File.getMRZInfo().getDateOfExpiry();
                    mNacionalidad = dg1File.getMRZInfo().getNationality();
                    nroSerieCI = dg1File.getMRZInfo().getDocumentNumber();

                    mSexo = dg1File.getMRZInfo().getGender().name().equals("MALE") ? "M" : "F";
                } else {
                    mNombre = jsonStatus.getString("nombres");
                    mApellido = jsonStatus.getString("apellidos");
                    mFechaNac = jsonStatus.getString("fch_nac");
                    mFechaVencimiento = jsonStatus.getString("fch_exp");
                    mNacionalidad = jsonStatus.getString("nacionalidad");

                    mSexo = jsonStatus.getString("sexo");
                    if (extendedInfo != null) {
                        JSONObject jsonExtended = new JSONObject(extendedInfo);
                        mFirma = jsonExtended.getString("firma");
                        mRetrato = jsonExtended.getString("retrato");
                    }
                }
                mAvalaibleFinderprints = availablesFingers;
                if (mNewIdent) {
                    init(setCombinedHandImageNFC(dedo1), setCombinedHandImageNFC(dedo2));
                } else
                    setCombinedHandImage();
                prepareCaptureFingerprint();
            } else if (!mPendingCaptureFingerprint) {
                try {
                    validateQRFinger();
                } catch (Throwable throwable) {
                    startReadSmartCard();
                }
            }
        } catch (Throwable throwable) {
            startReadSmartCard();
        }

    }

    /**
     * True when any ASCII letter appears: "A1234567" gives true, "123456789" false, and null or
     * empty false.
     */
    public static boolean containsLetterRegex(String input) {
        if (input == null || input.isEmpty()) {
            return false;
        }
        return input.matches(".*[a-zA-Z].*");
    }

    /**
     * Entry point for each card connection, synchronized against overlapping calls and ignored
     * after a new-ident enrolment match. A serial with a letter takes the 2025 route, reading
     * document data first while mEidInfo is null and going straight to PACE otherwise; other
     * serials take the pre-2025 route, which decides by itself whether to read data again.
     */
    @Override
    public synchronized void onNewConnection(SmartCardConnection smartCardConnection) {
        if (!skipReadNFC) {
            this.smartCardConnection = smartCardConnection;
            showDialog("Comunicación en curso...");

            if (containsLetterRegex(mQRData.getSerial())) {//CI 2025
                isCI2025 = true;
                if (mEidInfo == null) {
                    getAndSaveKeyDataFromDGsOn2025CIVersion();
                } else {
                    try {
                        doMOCWithPACE(dg1File, dg11File);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                isCI2025 = false;
                getAndSaveKeyDataFromDGsOnPre2025(smartCardConnection);
            }
        }

    }

    /**
     * Writing "ready" to FIRST_START stops the configuration reload in onCreate on later launches.
     */
    @Override
    public void onFingerprintAccessGranted() {
        mPreferences.setString("FIRST_START", "ready");
        mFingerprintReader = mFingerprintManager.getReader(this);
        getInfo();
    }

    @Override
    public void onFingerprintAccessDenied() {
        removeNecessaryDataAndFinishWithError(new EvravoMovilException(NO_OK, ACCESO_HUELLERO_DENEGADO));
    }

    @Override
    public void onFingerprintAccessError() {
        Log.e(TAG, "onFingerprintAccessError");
        removeNecessaryDataAndFinishWithError(new EvravoMovilException(NO_OK, ERROR_EN_PEDIDO_DE_PERMISO_HUELLERO));
    }

    /**
     * Reader info is fetched off the UI thread and answered in infoResult; an exception without a
     * message is reported as a malfunctioning reader.
     */
    void getInfo() {
        showDialog("Cargando...");
        AsyncTask.execute(() -> {
            try {
                mFingerprintReader.getInfo(this);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                } else {
                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_HUELLERO_NO_FUNCIONA_CORRECTAMENTE));
                }
            }
        });
    }

    /**
     * Capture runs off the UI thread and is answered in scanResult. Errors map to a disconnected
     * reader when the text matches NOT_WORKING_PROPERLY, to a malfunctioning reader when there is
     * no message, and otherwise to the generic error only while the activity is still alive.
     */
    void captureFingerprint() {
        AsyncTask.execute(() -> {
            try {
                mFingerprintReader.capture(this);
            } catch (Exception e) {
                if (e.toString().contains(NOT_WORKING_PROPERLY)) {
                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_HUELLERO_DESCONECTADO));
                } else if (e.getMessage() == null) {
                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_HUELLERO_NO_FUNCIONA_CORRECTAMENTE));
                } else if (!isFinishing() && !isDestroyed()) {
                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                }
            }
        });
    }

    /**
     * validateFingerprint touches views, hence the hop to the UI thread.
     */
    @Override
    public void scanResult(FingerprintImage fingerprintImage) {
        runOnUiThread(() -> validateFingerprint(fingerprintImage));
    }

    /**
     * Stores the reader serial and type in preferences, where createAudit and verificarVigencia
     * read them, then picks the next step.
     */
    @Override
    public void infoResult(FingerprintInfo fingerprintInfo) {
        dismissProgressMessage();
        runOnUiThread(() -> {
            mSerialNumber = fingerprintInfo.serialNumber;
            mReaderType = fingerprintInfo.readerType;

            mPreferences.setString("FINGERPRINT_SERIAL_NUMBER", mSerialNumber);
            mPreferences.setString("mReaderType", mReaderType);

            // Offline or with a barcode, parsed card data must exist and capture starts; offline
            // without it ends with CODIGO_BARRAS_INVALIDO. Otherwise the server lists the
            // available fingers first.
            if (mOffline || !TextUtils.isEmpty(mBarcode)) {
                if (mPDF417Data != null || mQRData != null) {
                    startFingerprintCapture();
                } else {
                    removeNecessaryDataAndFinishWithError(new EvravoMovilException(ERROR, CODIGO_BARRAS_INVALIDO));
                }
            } else {
                consultaHuellasDisponibles();
            }
        });
    }

    /**
     * Error results also use RESULT_OK; the outcome travels in CODIGO_RESPUESTA, ESTADO,
     * DESCRIPCION and identidadVerificada false. trackId is added only when set, and
     * codigoAuditoria only when an audit number is passed.
     */
    void finishActivityWithError(EvravoMovilException evravoException, String rechazo) {
        dismissProgressMessage();
        dismissProgressMessageNFC();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("rut", mRut);
        returnIntent.putExtra("dv", mDv);
        returnIntent.putExtra("identidadVerificada", false);
        returnIntent.putExtra("CODIGO_RESPUESTA", evravoException.returnCode.getCode());
        returnIntent.putExtra("ESTADO", evravoException.resultStatus.name());
        returnIntent.putExtra("DESCRIPCION", evravoException.returnCode.getDescription());
        if (!trackID.isEmpty()) {
            returnIntent.putExtra("trackId", trackID);
        }
        if (rechazo != null) {
            returnIntent.putExtra("codigoAuditoria", rechazo);
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Sends an error or rejection audit and then finishes with NO_OK and the given code, whatever
     * the server answers: success passes its audit number, a server error passes the error's
     * status, and an exception while building passes none.
     */
    void createAudit(byte[] huella, ReturnCode returnCode, boolean isRechazo) {
        showDialog("cargando...");

        JSONObject trazabilidad = new JSONObject();
        try {
            String versionApp = AppHelper.getCurrentVersion(this);

            trazabilidad.put("type", returnCode.getDescription());
            trazabilidad.put("rut", String.valueOf(mRut));
            trazabilidad.put("dv", String.valueOf(mDv));
            trazabilidad.put("versionApp", versionApp);
            trazabilidad.put("operadorMovil", DeviceHelper.getOperator(this));
            trazabilidad.put("ip", DeviceHelper.getIPAddress(true));
            trazabilidad.put("androidId", DeviceHelper.getAndroidId(this));

            if (!mProposito.equals("")) {
                trazabilidad.put("proposito", mProposito);
            } else {
                // An empty PROPOSITO is sent as "3" here, unlike the "4" of validation audits.
                trazabilidad.put("proposito", "3");
            }

            if (isRechazo) {
                trazabilidad.put("operacion", AUDIT_TYPE_REJECT);
            } else {
                trazabilidad.put("operacion", AUDIT_TYPE_ERROR);
            }

            if (mVigencia) {
                if (!estadoCedula.equals("")) {
                    trazabilidad.put("vigencia", estadoCedula);
                }
            }

            trazabilidad.put("origen", AUDIT_SOURCE);


            if (trackID != null) {
                trazabilidad.put("trackId", trackID);
            }

            if (mNewIdent) {
                if (!respBIR.equals("")) {
                    if (isRechazo) {
                        // Remaining card tries are added only for rejections on new-ident cards
                        // after a card answer; a respBIR of "true" throws in parseInt and ends in
                        // the outer catch without an audit number.
                        trazabilidad.put("intentosRestantes", Utils.returnCurrentAttempt(Integer.parseInt(respBIR)));
                    }
                }
            }

            // Before infoResult has run, the reader serial and type come from the values stored in
            // preferences.
            if (mSerialNumber == null) {
                try {
                    mSerialNumber = mPreferences.getString("FINGERPRINT_SERIAL_NUMBER");
                    mReaderType = mPreferences.getString("mReaderType");
                } catch (Exception ignored) {
                }
            }

            byte[] muestraBMP = new byte[0];

            if (mFingerprintImage != null) {
                muestraBMP = Utils.bitmapToByteArray(mFingerprintImage.getBitmap());
            }

            // Finger "10" and location "sin datos" are fixed for these audits.
            mEvravoWSClient.genAudit(huella, "wsq", String.format("%s-%s", mRut, mDv), "10"
                    , mReaderType, mSerialNumber, muestraBMP, String.valueOf(returnCode.getCode()), mNombre, trazabilidad.toString(),
                    mRunInstitution, versionApp, "sin datos", "0", "", "", "", "", mInstitution, false, new ResponseCallback() {
                        @Override
                        public void onResponseSuccess(Bundle responseBundle) {
                            // The audit number from the answer is returned to the caller as
                            // codigoAuditoria.
                            GenAuditResponseDto result = new Gson().fromJson(responseBundle.getString("result"), GenAuditResponseDto.class);
                            String nroAuditoria = result.getNroAuditoria();
                            finishActivityWithError(new EvravoMovilException(NO_OK, returnCode), nroAuditoria);
                        }

                        @Override
                        public void onResponseError(EvravoMovilException e) {
                            finishActivityWithError(new EvravoMovilException(NO_OK, returnCode), e.getStatus());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            finishActivityWithError(new EvravoMovilException(NO_OK, returnCode), null);
        }
    }

    /**
     * An INVALID_TOKEN error also deletes the stored reader serial, so later preference reads of
     * it come back without that value.
     */
    public void removeNecessaryDataAndFinishWithError(EvravoMovilException e) {
        if (e.getReturnCode().getCode() == ReturnCode.INVALID_TOKEN.getCode()) {
            Log.d(TAG, "borrando número de serie...");
            mPreferences.deleteKey("FINGERPRINT_SERIAL_NUMBER");
        }
        finishActivityWithError(e, null);
    }

    @Override
    public void negativeButtonClick() {
        onCancelDisclaimer();
    }

    @Override
    public void onError(EvravoMovilException e) {
        // Errors reported through this callback end the check with the error as given.
        removeNecessaryDataAndFinishWithError(e);
    }

    /**
     * Derives the PACE key from the MRZ-based BAC key spec and runs PACE with the agreement
     * identifier and parameter id below, passed as they stand. Any failure is logged and returns
     * null.
     */
    public AutPACEResult doEvravoPACE(AutPassportService service, AutBACKeySpec bacKey) {
        AutPACEResult result;
        try {
            AutPACEKeySpec paceKey = AutPACEKeySpec.createMRZKey(bacKey);
            logAndSetStatus("Intentando PACE...", true);

            String agreementAlg = "0.4.0.127.0.7.2.2.4.2.4";

            result = service.doPACE(paceKey, agreementAlg, AutPACEInfo.toParameterSpec(15));
            Log.i(TAG, result.toString());

            logAndSetStatus("Evravo PACE protocol correctamente inicializado!", true);
            return result;
        } catch (AutPACEException e) {
            logAndSetStatus("Autenticación PACE falló: " + e.getMessage(), false);
            return null;
        } catch (CardServiceException e) {
            logAndSetStatus("Card service error en PACE: " + e.getMessage(), false);
            return null;
        } catch (Exception e) {
            logAndSetStatus("Unexpected error en PACE: " + e.getMessage(), false);
            return null;
        }
    }


    /**
     * dedoUsuario "0" to "4" name the right hand from thumb to little finger and "5" to "9" the
     * left; anything else, including empty, gives null.
     */
    private String getFingerFromIndex() {
        String fingerName = null;
        switch (dedoUsuario) {
            case "0":
                fingerName = getString(R.string.right_thumb_name);
                break;
            case "1":
                fingerName = getString(R.string.right_index_name);
                break;
            case "2":
                fingerName = getString(R.string.right_middle_name);
                break;
            case "3":
                fingerName = getString(R.string.right_ring_name);
                break;
            case "4":
                fingerName = getString(R.string.right_little_name);
                break;
            case "5":
                fingerName = getString(R.string.left_thumb_name);
                break;
            case "6":
                fingerName = getString(R.string.left_index_name);
                break;
            case "7":
                fingerName = getString(R.string.left_middle_name);
                break;
            case "8":
                fingerName = getString(R.string.left_ring_name);
                break;
            case "9":
                fingerName = getString(R.string.left_little_name);
                break;
        }
        return fingerName;
    }

    /**
     * Exactly one finger shows its own drawable and a named instruction; otherwise the composite
     * of all available fingers is drawn. Also called after a failed attempt to put the finger
     * image back.
     */
    private void setCentralImageAccordingToAvailableFingerprint() {

        if (totalFingers == 1) {
            Drawable tempDrawable = getDrawableAccordingToFingerIndex();
            if (tempDrawable != null) {
                _ivHands.setImageDrawable(tempDrawable);
            }
            changeSubTitleAccordingToFingerIndex();
        } else {
            Bitmap bitmap = generateBitmapWithFingersToShow(mAvalaibleFinderprints);
            changeCentralImageViewResource(bitmap);
        }
    }

    /**
     * Counts available fingers 1 to 10 and, only when exactly one is set, keeps its zero-based
     * index: only index 2 set gives totalFingers 1 and dedoUsuario "1". A null array leaves the
     * view unchanged.
     */
    private void setCentralImageAccordingToAvailableFingerprint(boolean[] mAvalaibleFinderprints) {
        if (mAvalaibleFinderprints == null) {
            return;
        }
        totalFingers = 0;
        for (int i = 1; i <= 10; i++) {
            if (mAvalaibleFinderprints[i]) {
                totalFingers++;
                if (totalFingers == 1) {
                    dedoUsuario = String.valueOf(i - 1);
                }
            }
        }
        if (totalFingers != 1) {
            dedoUsuario = "";
        }
        setCentralImageAccordingToAvailableFingerprint();
    }

    /**
     * Success state: green label, success text and a green indicator for the current attempt.
     */
    private void changeViewToSuccessState() {
        _toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbarBackgroundDisabled));
        _instructionError.setVisibility(View.INVISIBLE);
        _roundedTextView.setText(getString(R.string.success_verification));
        _roundedTextView.setBackgroundResource(R.drawable.rounded_background_green);
        _roundedTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        if (mOrientacion.equals(HORIZONTAL_ORIENTATION)) {
            _roundedTextView.setLayoutParams(setExtraLayoutParametersForHorizontalView(_roundedTextView));
        }
        _roundedTextView.setPadding(8, 8, 8, 8);
        changeSubTitleAccordingToFingerIndex();
        _attemptsImages.setVisibility(View.VISIBLE);
        changeRetriesDrawableAccordingToState(RetryVerificationState.SUCCESS);
        changeCentralImageViewResource(R.drawable.fingerprint_5);
    }

    /**
     * Checking state also greys the header and instruction texts.
     */
    private void changeViewToCheckingState() {
        _toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbarBackgroundDisabled));
        _instructionError.setVisibility(View.INVISIBLE);
        if (mOrientacion.equals(HORIZONTAL_ORIENTATION)) {
            _roundedTextView.setLayoutParams(setExtraLayoutParametersForHorizontalView(_roundedTextView));
        }
        _roundedTextView.setText(getString(R.string.checking_verification));
        _roundedTextView.setBackgroundResource(R.drawable.rounded_background_orange);
        _roundedTextView.setTextColor(ContextCompat.getColor(this, R.color.roundedTextOrangeBackground));
        _roundedTextView.setPadding(8, 8, 8, 8);
        _attemptsImages.setVisibility(View.VISIBLE);
        changeSubTitleAccordingToFingerIndex();
        changeRetriesDrawableAccordingToState(RetryVerificationState.CHECKING);
        changeCentralImageViewResource(R.drawable.fingerprint_0);
        disableTextViews();
    }

    /**
     * Failed state later restores the finger image through callCounterFromView.
     */
    private void changeViewToFailedState() {
        _toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbarBackgroundDisabled));
        _roundedTextView.setText(getString(R.string.error_message));
        _instructionError.setVisibility(View.VISIBLE);
        _roundedTextView.setBackgroundResource(R.drawable.rounded_background_red);
        _roundedTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        if (mOrientacion.equals(HORIZONTAL_ORIENTATION)) {
            _roundedTextView.setLayoutParams(setExtraLayoutParametersForHorizontalView(_roundedTextView));
        }
        _roundedTextView.setPadding(8, 8, 8, 8);
        changeSubTitleAccordingToFingerIndex();
        _attemptsImages.setVisibility(View.VISIBLE);
        changeRetriesDrawableAccordingToState(RetryVerificationState.FAILED);
        changeCentralImageViewResource(R.drawable.fingerprint_error);
        callCounterFromView();
    }

    /**
     * The cast assumes the label sits in a LinearLayout. Height 32 dp becomes 64 px at density 2.
     */
    private LinearLayout.LayoutParams setExtraLayoutParametersForHorizontalView(TextView textView) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = dpToPx(32);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * With one known finger the subtitle names it in bold through HTML; otherwise it shows the
     * single-finger or multi-finger generic instruction.
     */
    private void changeSubTitleAccordingToFingerIndex() {
        if (!dedoUsuario.isEmpty()) {
            String instruction = getString(R.string.finger_instruction_part_3,
                    "<b>" + getString(R.string.finger_instruction_part_1) + " " +
                            getFingerFromIndex() + getString(R.string.verification_finger_instruction_part_2) + "</b>");
            Spanned result = HtmlCompat.fromHtml(instruction, HtmlCompat.FROM_HTML_MODE_LEGACY);
            _instructionSubTitle.setText(result);
        } else {
            if (totalFingers == 1) {
                _instructionSubTitle.setText(getString(R.string.verification_first_instruction));
            } else {
                _instructionSubTitle.setText(getString(R.string.verification_first_instruction_multi));
            }
        }
    }

    /**
     * Colours the indicator for currentAttempt; past the seventh attempt there is no indicator and
     * nothing changes.
     */
    private void changeRetriesDrawableAccordingToState(RetryVerificationState retryVerificationState) {
        ImageView imageView = getDrawableAccordingToCurrentAttempt();
        if (imageView != null) {
            switch (retryVerificationState) {
                case SUCCESS:
                    imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.attempts_green));
                    break;
                case CHECKING:
                    imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.attempts_orange));
                    break;
                case FAILED:
                    imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.attempts_red));
                    break;
                case STAND_BY:
                    imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.attempts_grey));
                    break;
            }
        }
    }

    private void changeCentralImageViewResource(int drawable) {
        runOnUiThread(() -> _ivHands.setImageResource(drawable));
    }

    private void changeCentralImageViewResource(Bitmap bitmap) {
        runOnUiThread(() -> _ivHands.setImageBitmap(bitmap));
    }

    private ImageView getDrawableAccordingToCurrentAttempt() {
        return getDrawableAccordingToCurrentAttempt(currentAttempt);
    }

    /**
     * Maps 1 to 7 to the indicators; other values give null, which callers check.
     */
    private ImageView getDrawableAccordingToCurrentAttempt(int attempt) {
        switch (attempt) {
            case 1:
                return _attempt_1;
            case 2:
                return _attempt_2;
            case 3:
                return _attempt_3;
            case 4:
                return _attempt_4;
            case 5:
                return _attempt_5;
            case 6:
                return _attempt_6;
            case 7:
                return _attempt_7;
        }
        return null;
    }

    /**
     * Same index mapping as getFingerFromIndex.
     */
    private Drawable getDrawableAccordingToFingerIndex() {

        switch (dedoUsuario) {
            case "0":
                return AppCompatResources.getDrawable(this, R.drawable.right_thumb);
            case "1":
                return AppCompatResources.getDrawable(this, R.drawable.right_index);
            case "2":
                return AppCompatResources.getDrawable(this, R.drawable.right_middle);
            case "3":
                return AppCompatResources.getDrawable(this, R.drawable.right_ring);
            case "4":
                return AppCompatResources.getDrawable(this, R.drawable.right_little);
            case "5":
                return AppCompatResources.getDrawable(this, R.drawable.left_thumb);
            case "6":
                return AppCompatResources.getDrawable(this, R.drawable.left_index);
            case "7":
                return AppCompatResources.getDrawable(this, R.drawable.left_middle);
            case "8":
                return AppCompatResources.getDrawable(this, R.drawable.left_ring);
            case "9":
                return AppCompatResources.getDrawable(this, R.drawable.left_little);
        }
        return null;
    }

    /**
     * 1 to 7 become words from resources; other counts stay as digits, so 10 gives "10".
     */
    private String numberToWord(int tries) {

        switch (tries) {
            case 1:
                return getString(R.string.one_name);
            case 2:
                return getString(R.string.two_name);
            case 3:
                return getString(R.string.three_name);
            case 4:
                return getString(R.string.four_name);
            case 5:
                return getString(R.string.five_name);
            case 6:
                return getString(R.string.six_name);
            case 7:
                return getString(R.string.seven_word);
        }
        return String.valueOf(tries);
    }

    /**
     * Rounds dp times density: 32 dp at 1.5 gives 48 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void disableTextViews() {
        _toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.textDisabled));
        _instructionTitle.setTextColor(ContextCompat.getColor(this, R.color.textDisabled));
        _instructionSubTitle.setTextColor(ContextCompat.getColor(this, R.color.textDisabled));
        _maxAttemptsInstruction.setTextColor(ContextCompat.getColor(this, R.color.textDisabled));
        _tvTermsAndConditions.setTextColor(ContextCompat.getColor(this, R.color.textDisabled));
    }

    /**
     * When the counter calls back, the finger image that the failure icon replaced is put back.
     */
    private void callCounterFromView() {
        backgroundCounter.startCounterFromJava(0, 1, () -> {
            setCentralImageAccordingToAvailableFingerprint();
            return null;
        });
    }

    /**
     * Inserts a bold count and noun into the resource text: 3 gives the word for three followed by
     * "intentos".
     */
    private Spanned createMaxAttemptInstruction() {
        String maxAttemptInstruction = getResources()
                .getString(R.string.enrollment_retries_number_instructions,
                        "<b>" + numberToWord(mMaxAttempts) + " " +
                                getTriesAccordingToNumber(mMaxAttempts) + "</b>");
        return HtmlCompat.fromHtml(maxAttemptInstruction,
                HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Singular only for exactly 1.
     */
    private String getTriesAccordingToNumber(int maxAttempts) {
        if (maxAttempts == 1) {
            return "intento";
        } else {
            return "intentos";
        }
    }

    /**
     * Up navigation goes through the back dispatcher, so it triggers the cancel audit.
     */
    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * True when number or check digit differ; the digit is compared case-insensitively, so 'k' and
     * 'K' match.
     */
    private boolean esDistintoRutParametro(int rutParametro, char dvParametro, int rutVerificacion, char dvVerificacion) {
        return rutParametro != rutVerificacion
                || Character.toUpperCase(dvParametro) != Character.toUpperCase(dvVerificacion);
    }
}
