/*
 * Runs a fingerprint enrolment for the person whose RUT and check digit arrive in the launching
 * intent, using a USB reader and remote calls made on the IO dispatcher. onCreate wires views and
 * collaborators, then afterViews checks the RUT and opens the terms sheet. Accepting the terms
 * starts a small reader state machine: check the USB reader, obtain permission, read the reader
 * info, then capture. Each scan is validated off the main thread, and showValidationResponse
 * updates four attempt markers until four successes start enrolment or seven failures request a
 * rejection audit. Both the error path and the enrolment path finish with setResult(RESULT_OK) and
 * CODIGO_RESPUESTA and DESCRIPCION extras.
 */
package cl.evravo.autentiamovil.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.text.Spanned
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import cl.evravo.autentiamovil.R
import cl.evravo.autentiamovil.configuration.ConfigurationHandler
import cl.evravo.autentiamovil.databinding.ActivityEnrolmentBinding
import cl.evravo.autentiamovil.databinding.ProgressLayoutBinding
import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.autentiamovil.http.EvravoWSClient
import cl.evravo.autentiamovil.preferences.EvravoPreferences
import cl.evravo.autentiamovil.reader.FingerprintGrantReceiver
import cl.evravo.autentiamovil.reader.FingerprintImage
import cl.evravo.autentiamovil.reader.FingerprintInfo
import cl.evravo.autentiamovil.reader.FingerprintManager
import cl.evravo.autentiamovil.reader.FingerprintReader
import cl.evravo.autentiamovil.ui.fragment.BottomSheetTermsFragment
import cl.evravo.autentiamovil.ui.fragment.BottomSheetTermsFragment.ButtonSheetTermsAndConditionFragmentType
import cl.evravo.autentiamovil.ui.utils.ActivityUtils
import cl.evravo.autentiamovil.ui.utils.InternalState
import cl.evravo.autentiamovil.utils.BackgroundCounter
import cl.evravo.autentiamovil.utils.Utils
import cl.evravo.common.ResultStatus
import cl.evravo.common.ReturnCode

import com.digitalpersona.uareu.Engine
import com.digitalpersona.uareu.UareUGlobal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The implemented interfaces are how the reader, the access grant and the terms sheet call back
 * into this screen: scanResult, infoResult, the onFingerprintAccess methods, onError and the two
 * sheet button clicks.
 */
class EnrollmentActivity : AppCompatActivity(), FingerprintReader.ScanCallback, FingerprintReader.InfoCallback,
    FingerprintGrantReceiver, BottomSheetTermsFragment.OnTermsAndConditionButtonSheetFragmentListener {
    internal val TAG = "EnrollmentActivity"
    internal val fingerprintNotWorkingProperlyError = "The reader is not working properly"
    private var usbManager: UsbManager? = null
    /**
     * Obtained from mFingerprintManager only once USB access is granted. finishProcess and
     * onDestroy both close it.
     */
    internal var mFingerprintReader: FingerprintReader? = null
    internal var mFingerprintManager: FingerprintManager? = null
    private var mEngine: Engine? = null
    internal lateinit var mEvravoWSClient: EvravoWSClient
    internal lateinit var mPreferences: EvravoPreferences
    private val landscapeOrientation = "HORIZONTAL"
    private var mAcceptTermsAndConditions: Boolean = false
    private val backgroundCounter = BackgroundCounter()
    /**
     * Set back to true before each new capture that showValidationResponse starts.
     */
    private var mPendingCaptureFingerprint = true
    /**
     * Failed validations allowed before showValidationResponse asks for a rejection audit. The
     * same number is shown to the user through numberToWord, where 7 maps to R.string.seven_word.
     */
    private var mMaxAttempts: Int = 7
    /**
     * Successful captures needed before enrolment starts. It matches the four attempt markers and
     * the four slots in fingers.
     */
    private var mMaxSuccessAttempts: Int = 4
    /**
     * One-based and advanced only on a successful validation. It picks both the marker (1 to 4)
     * and the fingers slot (currentAttempt - 1). After the fourth success it is 5, so the marker
     * lookup returns null.
     */
    private var currentAttempt: Int = 1
    private var successAttemptCount: Int = 0
    /**
     * Counts failures over the whole session and is never reset by a success. For example, 2
     * failures, then 1 success, then 5 more failures reaches 7 and ends the capture loop.
     */
    private var failedAttemptCount: Int = 0
    internal var mReaderType: String? = null
    internal var mSerialNumber: String? = null
    /**
     * Filled from the ORIENTACION extra. Only "HORIZONTAL" locks landscape and applies the
     * horizontal text-view layout; any other value gives portrait.
     */
    var mOrientacion: String = ""
    internal var mRunInstitution: String? = null
    /**
     * Finger index held as a string "0" to "9". It is taken from the first successful validation
     * result and then kept. It must parse as an Int, because getDrawableAccordingToFingerIndex
     * calls toInt on it.
     */
    internal var dedoUsuario: String? = null
    /**
     * Four slots that receive the wsqToSave string of each successful capture, filled in the order
     * of the successes.
     */
    internal val fingers: MutableList<String?>  = List(4){null}.toMutableList()
    private lateinit var activityEnrolmentBinding: ActivityEnrolmentBinding
    /**
     * Reader progress: JUST_STARTING, WAITING_FOR_PERMISSION or READY. It is restored from the
     * saved bundle in onCreate and advanced in prepareCaptureFingerprint.
     */
    private var mFingerprintCurrentState: InternalState = InternalState.JUST_STARTING
    internal var mInstitution: String? = null
    /**
     * Request code passed to requestAccess. onActivityResult matches it before handing the grant
     * to the manager.
     */
    private val REQUEST_FINGERPRINT_ACCESS = 49
    private var optionDialog: AlertDialog? = null
    internal val AUDIT_SOURCE = "ANDROID"
    internal val AUDIT_TYPE_REJECT = "RECHAZO"
    internal val AUDIT_TYPE_ERROR = "ERROR"
    /**
     * Indexed 0 to 10 by generateBitmapWithFingersToShow. Index 0 selects the whole-hands picture;
     * indices 1 to 10 each overlay one finger.
     */
    internal var mAvalaibleFinderprints: BooleanArray? = null

    /**
     * Bundle key read in onCreate. Its value must be the name of an InternalState constant.
     */
    private val FINGERPRINT_STATE = "FINGER_PRINT_STATE"

    //Input parameters
    internal var mRut: Int = 0
    /**
     * The NUL character marks a missing check digit, and validateRut rejects it.
     */
    internal var mDv: Char = '\u0000'
    internal var mProposito: String = ""
    internal var mNombre: String? = null
    internal var mNewIdent = false
    internal var mFingerprintImage: FingerprintImage? = null
    internal var respBIR: String = ""

    /**
     * A missing RUT extra defaults to 0 and a missing DV to NUL, so afterViews rejects the request
     * with RUT_INVALIDO.
     */
    private fun setExtras(intent: Intent) {
        mRut = intent.getIntExtra("RUT", 0)
        mDv = ActivityUtils.getCharValueFromIntent(intent, "DV", '\u0000')
    }

    //Views
    private var _roundedTextView: TextView? = null
    private var _instructionError: TextView? = null
    private var _centralImage: ImageView? = null
    private var _attempt_1: ImageView? = null
    private var _attempt_2: ImageView? = null
    private var _attempt_3: ImageView? = null
    private var _attempt_4: ImageView? = null
    private var _attemptsImages: LinearLayout? = null
    private var _maxAttemptsInstruction: TextView? = null
    private var _instructionTitle: TextView? = null
    private var _instructionSubTitle: TextView? = null
    private var _tvTermsAndConditions: TextView? = null
    private var _toolbar: Toolbar? = null
    private var _toolbarTitle: TextView? = null

    /**
     * Must run after the binding is inflated. It also installs the toolbar as the action bar with
     * an up arrow, which reaches onSupportNavigateUp.
     */
    private fun attachView() {
        _instructionTitle = activityEnrolmentBinding.instructionTitle
        _instructionSubTitle = activityEnrolmentBinding.instructionSubTitle
        _toolbar = activityEnrolmentBinding.toolbar
        _toolbarTitle = activityEnrolmentBinding.toolbarTitle
        setSupportActionBar(_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        _centralImage = activityEnrolmentBinding.centralImage
        _attemptsImages = activityEnrolmentBinding.attemptsImages
        _roundedTextView = activityEnrolmentBinding.roundedTextView
        _instructionError = activityEnrolmentBinding.errorInstruction
        _attempt_1 = activityEnrolmentBinding.attempt1
        _attempt_2 = activityEnrolmentBinding.attempt2
        _attempt_3 = activityEnrolmentBinding.attempt3
        _attempt_4 = activityEnrolmentBinding.attempt4
        _maxAttemptsInstruction = activityEnrolmentBinding.InstructionsAttempts
        _tvTermsAndConditions = activityEnrolmentBinding.InstructionsBottom
    }

    private fun changeCentralImageViewResource(resource: Int){
        _centralImage?.setImageResource(resource)
    }

    private fun changeCentralImageViewResource(bitmap: Bitmap?){
        _centralImage?.setImageBitmap(bitmap)
    }

    /**
     * Greys out the header and instruction texts while a capture is being checked or reported.
     */
    private fun disableTextViews(){
        _toolbarTitle?.setTextColor(ContextCompat.getColor(this,  R.color.textDisabled))
        _instructionTitle?.setTextColor(ContextCompat.getColor(this,  R.color.textDisabled))
        _instructionSubTitle?.setTextColor(ContextCompat.getColor(this,  R.color.textDisabled))
        _maxAttemptsInstruction?.setTextColor(ContextCompat.getColor(this,  R.color.textDisabled))
        _tvTermsAndConditions?.setTextColor(ContextCompat.getColor(this,  R.color.textDisabled))
    }

    /**
     * Paints the current attempt marker orange and shows a fingerprint image that grows with the
     * attempt. For example, attempt 2 shows fingerprint_3 and attempt 5 falls back to
     * fingerprint_1.
     */
    private fun changeViewToCheckingState(attemptNumber: Int){
        _toolbar?.setBackgroundColor(ContextCompat.getColor(this,  R.color.toolbarBackgroundDisabled))
        _instructionError?.visibility = View.INVISIBLE
        if(mOrientacion == landscapeOrientation){
            _roundedTextView?.layoutParams = setExtraLayoutParametersForHorizontalView(_roundedTextView)
        }
        _roundedTextView?.text = getString(R.string.keep_finger_instruction)
        _roundedTextView?.setBackgroundResource(R.drawable.rounded_background_orange)
        _roundedTextView?.setTextColor(ContextCompat.getColor(this,  R.color.roundedTextOrangeBackground))
        _roundedTextView?.setPadding(8, 8, 8, 8)
        _attemptsImages?.visibility = View.VISIBLE
        changeSubTitleAccordingToFingerIndex()
        changeRetriesDrawableAccordingToState(RetryVerificationState.CHECKING)
        changeCentralImageViewResource(getDrawableFromAttempt(attemptNumber))
        disableTextViews()
        disableTextViews()
    }

    /**
     * Changes the text view's existing params in place, giving full width and a height of 32 dp.
     * The cast requires the view to sit in a LinearLayout, and it throws if the params are null or
     * of another type.
     */
    private fun setExtraLayoutParametersForHorizontalView(textView: TextView?): LinearLayout.LayoutParams {
        val params = textView?.layoutParams as LinearLayout.LayoutParams
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        params.height = dpToPx(32)
        params.gravity = Gravity.CENTER
        return params
    }

    /**
     * Turns the current marker green and shows the lift-and-press prompt. It must run before
     * currentAttempt is incremented, so the marker for the capture that just passed is the one
     * painted.
     */
    private fun changeViewToSuccessState(attemptNumber: Int){
        _toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbarBackgroundDisabled))
        _instructionError?.visibility = View.INVISIBLE
        _roundedTextView?.text = getString(R.string.lift_and_press_instruction)
        _roundedTextView?.setBackgroundResource(R.drawable.rounded_background_green)
        _roundedTextView?.setTextColor(ContextCompat.getColor(this, R.color.white))
        if(mOrientacion == landscapeOrientation){
            _roundedTextView?.layoutParams = setExtraLayoutParametersForHorizontalView(_roundedTextView)
        }
        _roundedTextView?.setPadding(8, 8, 8, 8)
        changeSubTitleAccordingToFingerIndex()
        _attemptsImages?.visibility = View.VISIBLE
        changeRetriesDrawableAccordingToState(RetryVerificationState.SUCCESS)
        changeCentralImageViewResource(getDrawableFromAttempt(attemptNumber))
        callCounterFromView()
    }

    /**
     * Rounds dp times the screen density. For example, 32 dp is 64 px at density 2.0 and 48 px at
     * 1.5.
     */
    private fun dpToPx(dp: Int): Int {
        return Math.round(dp * resources.displayMetrics.density)
    }

    /**
     * Runs on lifecycleScope, so it is cancelled with the activity. The central image switches to
     * the finger picture only after backgroundCounter.startCounter(0, 1) returns.
     */
    private fun callCounterFromView() {
        this.lifecycleScope.launch{
            backgroundCounter.startCounter(0, 1)
            changeCentralImageAccordingToFingerIndex()
        }
    }

    /**
     * currentAttempt is not advanced on failure, so the same marker turns red now and orange again
     * when the next scan is checked.
     */
    private fun changeViewToFailedState(){
        _toolbar?.setBackgroundColor(ContextCompat.getColor(this,  R.color.toolbarBackgroundDisabled))
        _roundedTextView?.text = getString(R.string.error_message)
        _instructionError?.visibility = View.VISIBLE
        _roundedTextView?.setBackgroundResource(R.drawable.rounded_background_red)
        _roundedTextView?.setTextColor(ContextCompat.getColor(this,  R.color.white))
        if(mOrientacion == landscapeOrientation){
            _roundedTextView?.layoutParams = setExtraLayoutParametersForHorizontalView(_roundedTextView)
        }
        _roundedTextView?.setPadding(8, 8, 8, 8)
        changeSubTitleAccordingToFingerIndex()
        _attemptsImages?.visibility = View.VISIBLE
        changeRetriesDrawableAccordingToState(RetryVerificationState.FAILED)
        changeCentralImageViewResource(R.drawable.fingerprint_error)
        callCounterFromView()
    }

    /**
     * Until a finger is known, this shows the generic first instruction. After that, it builds a
     * bold HTML phrase with the finger's name, for example "1" giving R.string.right_index_name,
     * and places it in the finger_instruction_part_3 template.
     */
    private fun changeSubTitleAccordingToFingerIndex() {
        dedoUsuario?.let{ dedo ->
            val fingerInstruction = getString(
                R.string.finger_instruction_part_3, "<b>" + getString(R.string.finger_instruction_part_1) + " "
                        + getFingerFromIndex(dedo) + " " + getString(R.string.finger_instruction_part_2) + " " + "</b>")
            val spannedText = HtmlCompat.fromHtml(fingerInstruction, HtmlCompat.FROM_HTML_MODE_LEGACY)
            _instructionSubTitle?.text = spannedText
        } ?: run {
            _instructionSubTitle?.text = getString(R.string.enrollment_first_instruction)
        }
    }

    /**
     * Maps attempts 1 to 4 to their markers. Any other value gives null, and callers then skip the
     * marker update.
     */
    private fun getDrawableAccordingToCurrentAttempt(): ImageView? {
        return when(currentAttempt){
            1 -> {
                _attempt_1
            }
            2 -> {
                _attempt_2
            }
            3 -> {
                _attempt_3
            }
            4 -> {
                _attempt_4
            }
            else -> {
                null
            }
        }
    }


    private fun changeRetriesDrawableAccordingToState(retryVerificationState: RetryVerificationState){
        getDrawableAccordingToCurrentAttempt()?.let{
            when(retryVerificationState){
                RetryVerificationState.SUCCESS -> {
                    it.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.attempts_green))
                }
                RetryVerificationState.CHECKING -> {
                    it.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.attempts_orange))
                }
                RetryVerificationState.FAILED -> {
                    it.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.attempts_red))
                }
                RetryVerificationState.STAND_BY -> {
                    it.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.attempts_grey))
                }
            }
        }
    }

    /**
     * Shows the chosen finger's picture when dedoUsuario maps to one. Otherwise it draws a
     * composite of mAvalaibleFinderprints. If that array is null too, the image is left as it is.
     */
    internal fun changeCentralImageAccordingToFingerIndex() {
        getDrawableAccordingToFingerIndex()?.let{
            _centralImage?.setImageDrawable(it)
        } ?: run {
            mAvalaibleFinderprints?.let{
                changeCentralImageViewResource(generateBitmapWithFingersToShow(it))
            }
        }
    }

    /**
     * Upper-cases a 'k' check digit first, so validation and the toolbar title both see 'K'. Any
     * exception ends the activity through removeNecessaryDataAndFinishWithError; non-Evravo
     * exceptions become ERROR_GENERICO.
     */
    private fun afterViews(){
        try{
            if(mDv =='k'){
                mDv = 'K'
            }

            // validateRut returns true when the RUT is invalid.
            if(validateRut()){
                throw (EvravoMovilException(ResultStatus.NO_OK, ReturnCode.RUT_INVALIDO))
            }

            // For example, RUT 12345678 with 'K' shows "12345678-K".
            _toolbarTitle?.text = String.format("%s-%s", mRut, mDv)
            _maxAttemptsInstruction?.text = createMaxAttemptInstruction()

            initVerification()

        }catch (ee: EvravoMovilException){
            removeNecessaryDataAndFinishWithError(ee)
        }catch (e: Exception){
            removeNecessaryDataAndFinishWithError(EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.message?:""))
        }
    }

    /**
     * Gives true when the RUT is 0, the DV is NUL, or Utils.validaRutDV rejects the pair.
     */
    private fun validateRut(): Boolean {
        return !((mRut!= 0) && (mDv != '\u0000') && Utils.validaRutDV(mRut, mDv))
    }

    /**
     * Wraps the attempt count and " intentos" in bold before placing it in the retries template.
     * With 7, the word comes from R.string.seven_word.
     */
    private fun createMaxAttemptInstruction(): Spanned? {
        val modifiedString = getString(R.string.enrollment_retries_number_instructions,
            "<b>" + numberToWord(mMaxAttempts) + " intentos" + "</b>")
        return HtmlCompat.fromHtml(modifiedString, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * Gets the reader again from the manager and closes it. Exceptions are only printed, so
     * super.onDestroy always runs.
     */
    override fun onDestroy() {
        dismissProgressMessage()
        try {
            mFingerprintReader = mFingerprintManager?.getReader(this)
            mFingerprintReader?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        val _intent = intent
        if (_intent != null) {
            mOrientacion = ActivityUtils.getStringWithDefaultValue(_intent, "ORIENTACION", "")
        }
        // Set before super.onCreate and before the layout is inflated, so the first layout is
        // built in the locked orientation.
        requestedOrientation = if (landscapeOrientation == mOrientacion) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        activityEnrolmentBinding= ActivityEnrolmentBinding.inflate(layoutInflater)
        val view: View = activityEnrolmentBinding.root
        setContentView(view)
        // enableEdgeToEdge lets content draw behind the system bars, so the root view is padded by
        // the system bar insets.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        //Restaura estado
        savedInstanceState?.let{bundle->
            val fpState = bundle.getString(FINGERPRINT_STATE)
            // A missing saved value restarts at JUST_STARTING. A present value goes through
            // valueOf, which throws IllegalArgumentException for a name that is not an
            // InternalState constant.
            mFingerprintCurrentState = if (fpState == null) {
                InternalState.JUST_STARTING
            } else {
                InternalState.valueOf(fpState)
            }
        }

        //Obtiene el USB_Manager
        if (usbManager == null) {
            // Needed by checkForDevices and by the vendor-id lookup of the FingerprintManager
            // below.
            usbManager = getSystemService(USB_SERVICE) as UsbManager
        }

        //Automatic Variables
        attachView()
        setExtras(_intent)

        // Any failure while creating the client, the preferences, the manager or the engine ends
        // the activity and returns early, so afterViews and the listeners are never set up.
        try {
            mEvravoWSClient = EvravoWSClient(this)
            mPreferences = EvravoPreferences(this)
            mInstitution = mPreferences.getString("INSTITUTION")
            mRunInstitution = mPreferences.getString("RUN_INSTITUTION")
            mFingerprintManager = FingerprintManager.getInstance(this)
            mFingerprintManager = FingerprintManager.getFingerprintManagerInstanceFromVendorId(usbManager, this)
            mEngine = UareUGlobal.GetEngine()
        } catch (e: Exception) {
            removeNecessaryDataAndFinishWithError(EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.message ?: ""))
            return
        }

        // checkForDevices is true when no USB device is attached. The configuration is reloaded
        // only in that case and only while the FIRST_START preference is exactly "false".
        if (!checkForDevices() && mPreferences.getString("FIRST_START") == "false") {
            val c = ConfigurationHandler(this)
            c.loadConfiguration(false)
        }

        // afterViews opens the terms sheet, and the capture flow then waits for
        // positiveButtonClick.
        afterViews()
        setOnClickListener()
        handleOnBackPressed()
    }

    private fun handleOnBackPressed() {
        // This enabled callback takes every back press, including the toolbar up arrow forwarded
        // by onSupportNavigateUp. It records a VERIFICACION_CANCELADA audit with an empty image
        // and reject set to false, and it does not call finish itself.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createAudit(byteArrayOf(), ReturnCode.VERIFICACION_CANCELADA, false)
            }
        }
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * The bottom terms text opens the INTERNAL sheet, which positiveButtonClick ignores.
     */
    fun setOnClickListener() {
        _tvTermsAndConditions?.setOnClickListener {
            callTermsAndConditionsFragment(ButtonSheetTermsAndConditionFragmentType.INTERNAL)
        }
    }

    /**
     * An INVALID_TOKEN result also removes the stored reader serial before finishing. No audit
     * code is attached.
     */
    fun removeNecessaryDataAndFinishWithError(evravoMovilException: EvravoMovilException) {
        if (evravoMovilException.returnCode.code == ReturnCode.INVALID_TOKEN.code) {
            mPreferences.deleteKey("FINGERPRINT_SERIAL_NUMBER")
        }
        finishActivityWithError(evravoMovilException, null)
    }

    /**
     * Stops the reader first. The result uses RESULT_OK even on failure, so the caller must read
     * identidadVerificada (always false here) together with CODIGO_RESPUESTA, ESTADO and
     * DESCRIPCION. codigoAuditoria is added only when an audit code is given.
     */
    fun finishActivityWithError(evravoMovilException: EvravoMovilException, mAudRechazo: String?) {
        finishProcess()
        val returnIntent = Intent()
        returnIntent.putExtra("rut", mRut)
        returnIntent.putExtra("dv", mDv)
        returnIntent.putExtra("identidadVerificada", false)
        returnIntent.putExtra("CODIGO_RESPUESTA", evravoMovilException.returnCode.code)
        returnIntent.putExtra("ESTADO", evravoMovilException.resultStatus.name)
        returnIntent.putExtra("DESCRIPCION", evravoMovilException.returnCode.description)
        if (mAudRechazo != null) {
            returnIntent.putExtra("codigoAuditoria", mAudRechazo)
        }
        setResult(RESULT_OK, returnIntent)
        finish()
    }


    /**
     * Returns true when no USB device is attached, and also when usbManager or its device list is
     * null.
     */
    private fun checkForDevices(): Boolean {
        var isEmpty = true
        usbManager?.let { manager ->
            val deviceList = manager.deviceList
            if (deviceList != null) {
                isEmpty = deviceList.isEmpty()
            }
        }
        return isEmpty
    }

    /**
     * Cancels any capture in progress before closing the reader. Failures are only logged, so
     * finishing continues.
     */
    private fun finishProcess() {
        dismissProgressMessage()
        try {
            if (mFingerprintReader != null) {
                mFingerprintReader?.cancelCapture()
                mFingerprintReader?.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "exception: " + e.message)
        }
    }

    /**
     * The tag lookup keeps a second sheet from opening while one is already shown. The sheet reads
     * TYPE as the enum name.
     */
    private fun callTermsAndConditionsFragment(type: ButtonSheetTermsAndConditionFragmentType) {
        //Llamamos al fragmento
        if(supportFragmentManager.findFragmentByTag("BOTTOM_SHEET_DIALOG") == null) {
            val bottomSheetTermsFragment = BottomSheetTermsFragment()
            val bundle = Bundle()
            bundle.putString("TYPE", type.name)
            bottomSheetTermsFragment.arguments = bundle
            bottomSheetTermsFragment.show(supportFragmentManager, "BOTTOM_SHEET_DIALOG")
        }
    }

    @Throws(Exception::class)
    fun initVerification(){
        callTermsAndConditionsFragment(ButtonSheetTermsAndConditionFragmentType.PRINCIPAL)
    }

    /**
     * The progress dialog is shown on the UI thread, and consultaHuellasCoroutine runs on the IO
     * dispatcher within lifecycleScope.
     */
    private fun consultaHuellasDisponibles(){
        showDialog("Obteniendo huellas disponibles...")
        this.lifecycleScope.launch{
            withContext(Dispatchers.IO){
                consultaHuellasCoroutine()
            }
        }
    }

    /**
     * The bitmap takes the drawable's intrinsic size. Bitmap.createBitmap throws for a width or
     * height of 0 or less, which drawables without an intrinsic size report.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }


    /**
     * Needs dedos and Utils.fingersForEnrollment to hold at least 11 entries, because indices 1 to
     * 10 are read. Every overlay is drawn at the origin at its own intrinsic size, so alignment
     * depends on the overlays sharing the background's size. Returns null only when the background
     * drawable cannot be loaded.
     */
    private fun generateBitmapWithFingersToShow(dedos: BooleanArray): Bitmap? {
        val fingersForEnrollment = Utils.fingersForEnrollment
        val drawable1 = ContextCompat.getDrawable(this, R.drawable.enrollment_hands)
        drawable1?.let {bgDrawable->
            val bgBitmap = drawableToBitmap(bgDrawable)
            // A fresh bitmap is drawn into instead of the background copy, with the same size and
            // config.
            val bitmap = Bitmap.createBitmap(bgBitmap.width, bgBitmap.height, bgBitmap.config!!)
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(bgBitmap, 0f, 0f, null)

            // dedos[0] short-circuits the per-finger loop and draws the whole-hands picture over
            // the background.
            if(dedos[0]){
                drawResource(canvas, R.drawable.enrollment_hands);
            }else{
                for(i in 1..10){
                    if(dedos[i]) {
                        drawResource(canvas, fingersForEnrollment[i]);
                    }
                }
            }

            return bitmap
        }
        return null
    }

    private fun drawResource(canvas: Canvas, resource: Int) {
        ContextCompat.getDrawable(this, resource)?.let { drawable ->
            val currentBitmap = drawableToBitmap(drawable)
            canvas.drawBitmap(currentBitmap, 0f, 0f, null)
        }
    }

    /**
     * Shows a loading dialog and then runs createAuditCoroutine on the IO dispatcher. Callers pass
     * either null or an empty array as the image.
     */
    fun createAudit(baseImagen: ByteArray?, returnCode: ReturnCode, reject: Boolean){
        showDialog("cargando...")

        this.lifecycleScope.launch{
            withContext(Dispatchers.IO){
                createAuditCoroutine(returnCode, reject, baseImagen)
            }
        }
    }


    /**
     * Moves to the UI thread because it can be reached from background work. The progress dialog
     * is closed before the next capture starts.
     */
    internal fun startFingerprintCapture() {
        runOnUiThread {
            dismissProgressMessage()
            captureFingerprint()
        }
    }

    private fun getInfo(){
        showDialog("Cargando...")
        this.lifecycleScope.launch{
            withContext(Dispatchers.IO){
                getInfoCoroutine()
            }
        }
    }

    /**
     * Ignores repeated accepts, so the capture process starts at most once.
     */
    private fun onAcceptDisclaimer() {
        if (mAcceptTermsAndConditions) {
            return
        }
        mAcceptTermsAndConditions = true
        startProcess()
    }

    private fun onCancelDisclaimer() {
        createAudit(byteArrayOf(), ReturnCode.VERIFICATION_NO_ACEPTACION_TERMINOS_Y_CONDICIONES, true)
    }

    private fun startProcess() {
        prepareCaptureFingerprint()
    }

    /**
     * Steps through the reader states. At JUST_STARTING, a missing reader fails the activity, an
     * accessible reader moves straight to READY and reads the reader info, and otherwise it asks
     * for permission. WAITING_FOR_PERMISSION asks again, and READY reads the reader info again. A
     * null manager does nothing.
     */
    private fun prepareCaptureFingerprint() {
        try {
            mFingerprintManager?.also { fpManager  ->
                if (mFingerprintCurrentState == InternalState.JUST_STARTING) {
                    if (!fpManager.isUsbPresent) {
                        throw EvravoMovilException(
                            ResultStatus.ERROR,
                            ReturnCode.VERIFICATION_DISPOSITIVO_NO_CONECTADO
                        )
                    }
                    // The comparison with true treats a null accessibility value as not
                    // accessible, which leads to a permission request.
                    if (fpManager.isUsbAccessible == true) {
                        mFingerprintCurrentState = InternalState.READY
                        mFingerprintReader = fpManager.getReader(this)
                        getInfo()
                    } else {
                        mFingerprintCurrentState = InternalState.WAITING_FOR_PERMISSION
                        // The answer comes back through onActivityResult and processAccessGrant,
                        // then to one of the onFingerprintAccess callbacks.
                        fpManager.requestAccess(REQUEST_FINGERPRINT_ACCESS)
                    }
                } else if(mFingerprintCurrentState == InternalState.WAITING_FOR_PERMISSION){
                    fpManager.requestAccess(REQUEST_FINGERPRINT_ACCESS)
                }else if (mFingerprintCurrentState == InternalState.READY ) {
                    mFingerprintReader = fpManager.getReader(this)
                    getInfo()
                }
            }
        }catch (ae: EvravoMovilException){
            removeNecessaryDataAndFinishWithError(ae)
        }catch (e1: Exception){
            removeNecessaryDataAndFinishWithError(EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e1.message ?: ""))
        }
    }

    private fun captureFingerprint(){
        this.lifecycleScope.launch{
            withContext(Dispatchers.IO){
                captureFingerprintCoroutine()
            }
        }
    }

    /**
     * Posted to the UI thread because coroutines finishing on the IO dispatcher call it too.
     */
    private fun dismissProgressMessage() {
        runOnUiThread{
            if (optionDialog?.isShowing == true) {
                optionDialog?.dismiss()
            }
        }
    }

    /**
     * A null image is dropped: no state change and no new capture.
     */
    override fun scanResult(image: FingerprintImage?) {
        image?.let{
            runOnUiThread{
                validateFingerprint(image)
            }
        }
    }

    /**
     * Marks the scan as being checked, keeps the image in mFingerprintImage, and passes its WSQ
     * bytes to the overload that calls the server. Errors are only logged, leaving the screen in
     * the checking state.
     */
    @Synchronized
    private fun validateFingerprint(pfingerprintImage: FingerprintImage?) {
        changeViewToCheckingState(currentAttempt)
        mFingerprintImage = pfingerprintImage
        try {
            validateFingerprint(pfingerprintImage?.imageWSQ)
        } catch (e: Exception) {
            Log.e(TAG, "Error Validating Fingerprint: ${e.message}")
        }
    }

    /**
     * Runs validateFingerprintWithServer on the IO dispatcher within lifecycleScope.
     */
    private fun validateFingerprint(fingerWSQ: ByteArray?){
        this.lifecycleScope.launch{
            withContext(Dispatchers.IO){
                validateFingerprintWithServer(fingerWSQ)
            }
        }
    }

    /**
     * Logs every key and value of the bundle, one line each.
     */
    private fun showValues(bundle: Bundle) {
        //log bundle values
        val iterator = bundle.keySet().iterator()
        while (iterator.hasNext()) {
            val key = iterator.next().toString()
            val value = String.format("%s : %s", key, bundle.get(key))
            Log.d(TAG, value)
        }
    }

    /**
     * Reads identidadVerificada. On success, it stores wsqToSave in slot currentAttempt - 1,
     * advances the attempt, keeps the first dedoUsuario received, and then either enrols (at four
     * successes) or captures again. On failure, it counts the failure and either requests a
     * rejection audit or captures again.
     */
    internal fun showValidationResponse(result: Bundle){
        dismissProgressMessage()
        runOnUiThread{
            if (result.getBoolean("identidadVerificada")) {
                changeViewToSuccessState(currentAttempt)
                fingers[currentAttempt -1] = result.getString("wsqToSave")
                currentAttempt++
                successAttemptCount++
                if(dedoUsuario == null){
                    dedoUsuario = result.getString("dedoUsuario")
                }
                // With mMaxSuccessAttempts at 4, the fourth success fills fingers[3] and starts
                // enrolment instead of another capture.
                if(successAttemptCount == mMaxSuccessAttempts){
                    enrollFingerprintPattern()
                }else{
                    mPendingCaptureFingerprint = true
                    startFingerprintCapture()
                }
            } else {
                changeViewToFailedState()
                failedAttemptCount++
                if (failedAttemptCount >= mMaxAttempts) {
                    createAudit(null, ReturnCode.VERIFICATION_SUPERADO_INTENTOS_VERIFICACION, true)
                } else {
                    mPendingCaptureFingerprint = true
                    startFingerprintCapture()
                }
            }
        }
    }

    /**
     * Shows the enrolment dialog, then runs enrollFingerprintPatternCoroutine on the IO
     * dispatcher.
     */
    private fun enrollFingerprintPattern(){
        showDialog("Enrolando...")
        this.lifecycleScope.launch{
            withContext(Dispatchers.IO){
                enrollFingerprintPatternCoroutine()
            }
        }
    }

    /**
     * Builds the success result from the reader info saved in infoResult and from the enrolment
     * result bundle. RESULT_OK with EXITO marks success.
     */
    internal fun returnEnrollmentResponse(result: Bundle){
        //Envia respuesta de enrolamiento
        val returnIntent = Intent()
        returnIntent.putExtra("rut", mRut)
        returnIntent.putExtra("dv", mDv)
        returnIntent.putExtra("CODIGO_RESPUESTA", ReturnCode.EXITO.code)
        returnIntent.putExtra("DESCRIPCION", ReturnCode.EXITO.description)
        returnIntent.putExtra("estadoEnrolamiento", true)
        returnIntent.putExtra("serialNumber", mSerialNumber)
        returnIntent.putExtra("tipoLector", mReaderType)
        // dedoUsuarioIndex is taken from the enrolment result, while dedoEnrolado is the display
        // name of the finger kept in dedoUsuario.
        returnIntent.putExtra("dedoUsuarioIndex", result.getString("dedoUsuario"))
        returnIntent.putExtra("dedoEnrolado", dedoUsuario?.let { getFingerFromIndex(it) })
        returnIntent.putExtra("codigoAuditoria", result.getString("auditoria"))

        setResult(RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Any dialog already showing is dismissed first, so only one progress dialog exists. The
     * dialog cannot be dismissed by touch or back, so it stays until dismissProgressMessage or a
     * later showDialog replaces it.
     */
    private fun showDialog(message: String?){
        runOnUiThread{
            if(optionDialog?.isShowing == true) {
                optionDialog?.dismiss()
            }

            optionDialog = AlertDialog.Builder(this).create()

            val activityProgressLayoutBinding: ProgressLayoutBinding = ProgressLayoutBinding.inflate(layoutInflater)
            val view = activityProgressLayoutBinding.root
            activityProgressLayoutBinding.tvMessage.text = message
            try{
                // A failure to load the animation asset is only printed, and the dialog still
                // shows with its message.
                activityProgressLayoutBinding.lottie.setAnimation(assets.open("fingerprintlottie.json"), "fingerprintlottie")
            }catch (ae: Exception){
                ae.printStackTrace()
            }
            activityProgressLayoutBinding.lottie.playAnimation()
            activityProgressLayoutBinding.lottie.setScale(10f)
            // A repeat count of -1 loops the animation without end.
            activityProgressLayoutBinding.lottie.setRepeatCount(-1)

            optionDialog?.let {
                it.setView(view)
                it.setCanceledOnTouchOutside(false)
                it.setCancelable(false)
                it.show()
            }
        }
    }

    /**
     * Saves the reader serial and type in the fields and in preferences, then asks for the
     * available fingers. A null info only closes the dialog, and the flow stops there.
     */
    override fun infoResult(info: FingerprintInfo?) {
        dismissProgressMessage()
        runOnUiThread{
            info?.let{
                mSerialNumber = info.serialNumber
                mReaderType = info.readerType
                mPreferences.setString("FINGERPRINT_SERIAL_NUMBER", mSerialNumber)
                mPreferences.setString("mReaderType", mReaderType)
                consultaHuellasDisponibles()
            }
        }

    }

    /*****
     * Método para ejecutar cuando el permiso es concedido.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The reader permission comes back from UsbDeviceAccessRequestActivity.
        if (requestCode == REQUEST_FINGERPRINT_ACCESS) {
            // processAccessGrant passes this screen as the receiver, so the outcome arrives in
            // onFingerprintAccessGranted, onFingerprintAccessDenied or onFingerprintAccessError.
            mFingerprintManager?.processAccessGrant(resultCode, data, this)
        }
    }

    override fun onFingerprintAccessGranted() {
        // The FIRST_START preference moves away from "false", which stops the configuration reload
        // in later onCreate calls.
        mPreferences.setString("FIRST_START", "ready")
        mFingerprintReader = mFingerprintManager?.getReader(this)
        getInfo()
    }

    /*****
     * Método para ejecutar cuando el permiso es denegado.
     */
    override fun onFingerprintAccessDenied() {
        removeNecessaryDataAndFinishWithError(EvravoMovilException(ResultStatus.NO_OK,ReturnCode.ACCESO_HUELLERO_DENEGADO))
    }

    /*****
     * Método para ejecutar cuando un error al tratar de conceder o denegar el permiso ocurre.
     */
    override fun onFingerprintAccessError() {
        Log.e(TAG, "onFingerprintAccessError")
        removeNecessaryDataAndFinishWithError(EvravoMovilException(ResultStatus.NO_OK,ReturnCode.ERROR_EN_PEDIDO_DE_PERMISO_HUELLERO))
    }

    /**
     * Any error reported through this callback ends the activity, and an INVALID_TOKEN code also
     * removes the stored serial.
     */
    override fun onError(evravoMovilException: EvravoMovilException) {
        removeNecessaryDataAndFinishWithError(evravoMovilException)
    }

    /**
     * Only the PRINCIPAL sheet starts the process and clears the FIRST_TRY preference. An accept
     * on the INTERNAL sheet does nothing.
     */
    override fun positiveButtonClick(type: ButtonSheetTermsAndConditionFragmentType) {
        if(type == ButtonSheetTermsAndConditionFragmentType.PRINCIPAL) {
            onAcceptDisclaimer()
            mPreferences.setBoolean("FIRST_TRY", false)
        }
    }

    override fun negativeButtonClick() {
       // createAudit shows its own dialog right after this one, replacing it.
       showDialog("Cargando...")
        onCancelDisclaimer()
    }

    /**
     * Only 4 to 7 have word resources. Other values fall back to digits, for example 3 gives "3".
     */
    private fun numberToWord(number: Int): String?{
        return when(number){
            4 -> getString(R.string.four_name)
            5 -> getString(R.string.five_name)
            6 -> getString(R.string.six_name)
            7 -> getString(R.string.seven_word)
            else -> number.toString()
        }
    }

    /**
     * Matches only single-digit strings "0" to "9", with 0 to 4 on the right hand and 5 to 9 on
     * the left. Anything else gives null.
     */
    private fun getFingerFromIndex(index: String): String?{
        return when(index){
            "0" -> getString(R.string.right_thumb_name)
            "1" -> getString(R.string.right_index_name)
            "2" -> getString(R.string.right_middle_name)
            "3" -> getString(R.string.right_ring_name)
            "4" -> getString(R.string.right_little_name)
            "5" -> getString(R.string.left_thumb_name)
            "6" -> getString(R.string.left_index_name)
            "7" -> getString(R.string.left_middle_name)
            "8" -> getString(R.string.left_ring_name)
            "9" -> getString(R.string.left_little_name)
            else -> null
        }
    }

    /**
     * The same index order as getFingerFromIndex. A dedoUsuario that is not numeric throws
     * NumberFormatException from toInt, and an out-of-range number gives null.
     */
    private fun getDrawableAccordingToFingerIndex(): Drawable? {
        return when(dedoUsuario?.toInt()){
            0 -> {
                AppCompatResources.getDrawable(this, R.drawable.right_thumb)
            }

            1 -> {
                AppCompatResources.getDrawable(this, R.drawable.right_index)
            }

            2 -> {
                AppCompatResources.getDrawable(this, R.drawable.right_middle)
            }

            3 -> {
                AppCompatResources.getDrawable(this, R.drawable.right_ring)
            }

            4 -> {
                AppCompatResources.getDrawable(this, R.drawable.right_little)
            }

            5 -> {
                AppCompatResources.getDrawable(this, R.drawable.left_thumb)
            }

            6 -> {
                AppCompatResources.getDrawable(this, R.drawable.left_index)
            }

            7 -> {
                AppCompatResources.getDrawable(this, R.drawable.left_middle)
            }

            8 -> {
                AppCompatResources.getDrawable(this, R.drawable.left_ring)
            }

            9 -> {
                AppCompatResources.getDrawable(this, R.drawable.left_little)
            }

            else -> {
                null
            }
        }
    }

    /**
     * Attempts 1 to 4 map to fingerprint_2 through fingerprint_5. Every other value, including 5
     * after the last success, maps to fingerprint_1.
     */
    private fun getDrawableFromAttempt(attempt: Int): Int {
        return when(attempt){
            1 -> R.drawable.fingerprint_2
            2 -> R.drawable.fingerprint_3
            3 -> R.drawable.fingerprint_4
            4 -> R.drawable.fingerprint_5
            else -> R.drawable.fingerprint_1
        }
    }

    /**
     * changeRetriesDrawableAccordingToState maps these to marker drawables: SUCCESS green,
     * CHECKING orange, FAILED red and STAND_BY grey.
     */
    enum class RetryVerificationState{
        SUCCESS,
        CHECKING,
        FAILED,
        STAND_BY
    }
}
