/*
 * Wraps VerificationActivity with lifecycle plumbing from the AndroidAnnotations library. During
 * onCreate it copies intent extras into the parent's fields and restores two saved state values,
 * both before super.onCreate runs. Each later setContentView binds the layout's views into parent
 * fields, attaches the disclaimer button handlers and then calls afterViews. It routes activity
 * results with request codes 48 and 49, moves UI methods onto the main thread and runs
 * long-running ones on a background executor. IntentBuilder_ builds launch intents using the same
 * extra keys that injectExtras_ reads.
 */
package cl.evravo.autentiamovil.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.reader.FingerprintImage;
import cl.evravo.autentiamovil.reader.FingerprintInfo;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VerificationActivity_ extends VerificationActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_. Changing a value here breaks any
     * caller that puts the key as a literal string, because the fields are then left at their
     * defaults.
     */
    public static final String M_ADICIONAL_EXTRA = "ADICIONAL";
    public static final String M_BARCODE_EXTRA = "BARCODE";
    public static final String M_CODE_EXTRA = "code";
    public static final String M_CODIGO_DOC_DEC_EXTRA = "COD_DOCUMENTO";
    public static final String M_COLOR_PRIMARY_DARK_EXTRA = "COLOR_PRIMARY_DARK";
    public static final String M_COLOR_PRIMARY_EXTRA = "COLOR_PRIMARY";
    public static final String M_COLOR_SUBTITLE_EXTRA = "COLOR_SUBTITLE";
    public static final String M_COLOR_TITLE_EXTRA = "COLOR_TITLE";
    public static final String M_DV_EXTRA = "DV";
    public static final String M_ENROLMENT_EXTRA = "ENROLAR";
    public static final String M_HIDE_RUT_EXTRA = "HIDE_RUT";
    public static final String M_ICON_EXTRA = "ICON";
    public static final String M_INSTITUCION_DEC_EXTRA = "INSTITUCION_DEC";
    public static final String M_MAX_ATTEMPTS_EXTRA = "INTENTOS";
    public static final String M_MOC_EXTENDED_INFO_EXTRA = "EXTENDED_MOC";
    public static final String M_OFFLINE_EXTRA = "OFFLINE_MODE";
    public static final String M_OPERADOR_EXTRA = "operador";
    public static final String M_ORIENTACION_EXTRA = "ORIENTACION";
    public static final String M_OTI_EXTRA = "OTI";
    public static final String M_PREVIRED_EXTRA = "PREVIRED";
    public static final String M_PROPOSITO_EXTRA = "PROPOSITO";
    public static final String M_RUT_EXTRA = "RUT";
    public static final String M_SKIP_TERMS_EXTRA = "SKIP_TERMS";
    public static final String M_SUBTITLE_EXTRA = "SUBTITLE";
    public static final String M_TIME_OUT_EXTRA = "TIMEOUT";
    public static final String M_TITLE_EXTRA = "TITLE";
    public static final String M_TRASPASO_EXTRA = "TRASPASO";
    public static final String M_URL_DOCUMENT_EXTRA = "URL_DOCUMENT";
    public static final String M_URL_TIMEOUT_EXTRA = "URL_TIMEOUT";
    public static final String M_VIGENCIA_EXTRA = "VIGENCIA";
    public static final String TRACK_ID_EXTRA = "trackId";

    /**
     * Collects the listeners registered during onCreate; the setContentView overrides fire it so
     * that onViewChanged binds views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by class for getBean/putBean; a class that was never put returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle bundle) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that extras and restored state are already in the fields
        // when the parent's onCreate reads them.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; if the caller's declared type does not match the view, the
        // ClassCastException appears at the caller's assignment, not here.
        return (T) findViewById(id);
    }

    private void init_(Bundle bundle) {
        // Registers with whatever notifier is current, which is onViewChangedNotifier_ because of
        // the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Window flags are set before any content view is attached, so the first layout is drawn
        // full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Extras are injected first and saved state second. Only the two state fields come from
        // the bundle, so everything else is rebuilt from the intent on every creation.
        injectExtras_();
        restoreSavedInstanceState_(bundle);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated the layout, so the id lookups in onViewChanged
        // can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use:
     * intent(context).mRut(...).mDv(...).mSkipTerms(true).startForResult(requestCode); each setter
     * returns the same builder.
     */
    public static VerificationActivity_.IntentBuilder_ intent(Context context) {
        return new VerificationActivity_.IntentBuilder_(context);
    }

    public static VerificationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new VerificationActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Unchecked cast of the stored value; the put/get pair is only as type-safe as putBean's
        // generic signature makes it.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the current layout lacks that id. Only the two disclaimer
        // buttons are null-checked before use here; the other fields are assigned as they are.
        _toolbar = hasViews.internalFindViewById(R.id.toolbar);
        _placeSmartcard = hasViews.internalFindViewById(R.id.place_smartcard);
        _disclamer = hasViews.internalFindViewById(R.id.wv_terms_and_conditions);
        _ivHands = hasViews.internalFindViewById(R.id.iv_hands);
        _ivFingerPrint = hasViews.internalFindViewById(R.id.iv_fingerprint);
        _layoutIntentos = hasViews.internalFindViewById(R.id.ll_attempts);
        _contentView = hasViews.internalFindViewById(R.id.layout_fingerprint_capture);
        _tvRut = hasViews.internalFindViewById(R.id.tv_rut);
        _tvHelpVerification = hasViews.internalFindViewById(R.id.tv_help_verification);
        _disclamerButtons = hasViews.internalFindViewById(R.id.ll_disclamer_buttons);
        _linearLayoutTermsAndConditions = hasViews.internalFindViewById(R.id.linear_layout_terms);
        _linearLayoutVerification = hasViews.internalFindViewById(R.id.ll_content);
        _btnCancel = hasViews.internalFindViewById(R.id.btn_cancel_terms);
        _btnAceptTerms = hasViews.internalFindViewById(R.id.btn_acept_terms);
        _btnCancelar = hasViews.internalFindViewById(R.id.btn_cancelar);
        _btnTermsAndConditions = hasViews.internalFindViewById(R.id.btn_terms_and_conditions);
        _tvNfcAttempts = hasViews.internalFindViewById(R.id._tvIntentosNfc);
        // Guard so a layout without the accept button does not throw when the listener is
        // attached.
        if (_btnAceptTerms != null) {
            _btnAceptTerms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VerificationActivity_.this.onAceptDisclamer(view);
                }
            });
        }
        if (_btnCancel != null) {
            _btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VerificationActivity_.this.onCancelDisclamer(view);
                }
            });
        }
        // Runs after every view field is bound and the listeners are attached. Because each
        // setContentView call reaches here, calling it again rebinds the fields and runs
        // afterViews again.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras. In that case every field keeps
        // its current value, but afterExtras below still runs.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // The containsKey check keeps a field's existing value when its key is absent. If a
            // key is present with another type, the typed Bundle getter returns that type's
            // default (0, false, '\0' or null) instead of throwing.
            if (extras_.containsKey(M_CODE_EXTRA)) {
                mCode = extras_.getInt(M_CODE_EXTRA);
            }
            if (extras_.containsKey(M_RUT_EXTRA)) {
                // Read as an int, which matches the int taken by IntentBuilder_.mRut; a caller
                // that puts the RUT as a String gets 0 here.
                mRut = extras_.getInt(M_RUT_EXTRA);
            }
            if (extras_.containsKey(M_DV_EXTRA)) {
                // Read with getChar, so the caller must put a char (as IntentBuilder_.mDv does),
                // not a one-letter String.
                mDv = extras_.getChar(M_DV_EXTRA);
            }
            if (extras_.containsKey(M_BARCODE_EXTRA)) {
                mBarcode = extras_.getString(M_BARCODE_EXTRA);
            }
            if (extras_.containsKey(M_OFFLINE_EXTRA)) {
                mOffline = extras_.getBoolean(M_OFFLINE_EXTRA);
            }
            if (extras_.containsKey(M_TIME_OUT_EXTRA)) {
                mTimeOut = extras_.getInt(M_TIME_OUT_EXTRA);
            }
            if (extras_.containsKey(M_SKIP_TERMS_EXTRA)) {
                mSkipTerms = extras_.getBoolean(M_SKIP_TERMS_EXTRA);
            }
            if (extras_.containsKey(M_MAX_ATTEMPTS_EXTRA)) {
                mMaxAttempts = extras_.getInt(M_MAX_ATTEMPTS_EXTRA);
            }
            if (extras_.containsKey(M_ICON_EXTRA)) {
                // Raw bytes; this code does not decode them.
                mIcon = extras_.getByteArray(M_ICON_EXTRA);
            }
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                mTitle = extras_.getString(M_TITLE_EXTRA);
            }
            if (extras_.containsKey(M_SUBTITLE_EXTRA)) {
                mSubtitle = extras_.getString(M_SUBTITLE_EXTRA);
            }
            if (extras_.containsKey(M_COLOR_TITLE_EXTRA)) {
                mColorTitle = extras_.getString(M_COLOR_TITLE_EXTRA);
            }
            if (extras_.containsKey(M_COLOR_SUBTITLE_EXTRA)) {
                mColorSubtitle = extras_.getString(M_COLOR_SUBTITLE_EXTRA);
            }
            if (extras_.containsKey(M_COLOR_PRIMARY_EXTRA)) {
                mColorPrimary = extras_.getString(M_COLOR_PRIMARY_EXTRA);
            }
            if (extras_.containsKey(M_COLOR_PRIMARY_DARK_EXTRA)) {
                mColorPrimaryDark = extras_.getString(M_COLOR_PRIMARY_DARK_EXTRA);
            }
            if (extras_.containsKey(M_HIDE_RUT_EXTRA)) {
                mHideRut = extras_.getBoolean(M_HIDE_RUT_EXTRA);
            }
            if (extras_.containsKey(M_PREVIRED_EXTRA)) {
                mPrevired = extras_.getBoolean(M_PREVIRED_EXTRA);
            }
            if (extras_.containsKey(M_TRASPASO_EXTRA)) {
                mTraspaso = extras_.getBoolean(M_TRASPASO_EXTRA);
            }
            if (extras_.containsKey(M_URL_DOCUMENT_EXTRA)) {
                mUrlDocument = extras_.getString(M_URL_DOCUMENT_EXTRA);
            }
            if (extras_.containsKey(M_URL_TIMEOUT_EXTRA)) {
                mUrlTimeout = extras_.getInt(M_URL_TIMEOUT_EXTRA);
            }
            if (extras_.containsKey(M_ORIENTACION_EXTRA)) {
                mOrientacion = extras_.getString(M_ORIENTACION_EXTRA);
            }
            if (extras_.containsKey(M_CODIGO_DOC_DEC_EXTRA)) {
                mCodigoDocDec = extras_.getString(M_CODIGO_DOC_DEC_EXTRA);
            }
            if (extras_.containsKey(M_INSTITUCION_DEC_EXTRA)) {
                mInstitucionDec = extras_.getString(M_INSTITUCION_DEC_EXTRA);
            }
            if (extras_.containsKey(M_PROPOSITO_EXTRA)) {
                mProposito = extras_.getString(M_PROPOSITO_EXTRA);
            }
            if (extras_.containsKey(M_OTI_EXTRA)) {
                mOti = extras_.getBoolean(M_OTI_EXTRA);
            }
            if (extras_.containsKey(M_OPERADOR_EXTRA)) {
                mOperador = extras_.getBoolean(M_OPERADOR_EXTRA);
            }
            if (extras_.containsKey(M_ENROLMENT_EXTRA)) {
                mEnrolment = extras_.getBoolean(M_ENROLMENT_EXTRA);
            }
            if (extras_.containsKey(M_ADICIONAL_EXTRA)) {
                mAdicional = extras_.getString(M_ADICIONAL_EXTRA);
            }
            if (extras_.containsKey(M_VIGENCIA_EXTRA)) {
                mVigencia = extras_.getBoolean(M_VIGENCIA_EXTRA);
            }
            if (extras_.containsKey(M_MOC_EXTENDED_INFO_EXTRA)) {
                mMocExtendedInfo = extras_.getBoolean(M_MOC_EXTENDED_INFO_EXTRA);
            }
            if (extras_.containsKey(TRACK_ID_EXTRA)) {
                // The only key in lower camel case ("trackId"), and it fills the field trackID.
                trackID = extras_.getString(TRACK_ID_EXTRA);
            }
        }
        // Called on every injection, including the re-injection from setIntent, so afterExtras
        // must tolerate running more than once.
        afterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Stores the new intent first so that getIntent inside injectExtras_ sees it. Only keys
        // present in the new intent overwrite fields; any others keep the values from the earlier
        // intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only these two state values survive recreation; all other configuration comes back from
        // the intent extras. InternalState must stay Serializable for this to work.
        bundle.putSerializable("mNFCCurrentState", mNFCCurrentState);
        bundle.putSerializable("mFingerprintCurrentState", mFingerprintCurrentState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a first launch, so both state fields keep their initial values.
        if (savedInstanceState == null) {
            return;
        }
        // A missing key yields null, which the cast passes through; the parent must handle a null
        // state.
        mNFCCurrentState = ((InternalState) savedInstanceState.getSerializable("mNFCCurrentState"));
        mFingerprintCurrentState = ((InternalState) savedInstanceState.getSerializable("mFingerprintCurrentState"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed after super handles them. Code 48 goes to the NFC-access handler,
        // code 49 to the fingerprint-access handler, and any other code is ignored here.
        switch (requestCode) {
            case 48:
                onRequestNfcAccessResult(resultCode, data);
                break;
            case 49:
                onRequestFingerprintAccessResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showDialog(final String mensaje) {
        // Already on the main thread: the call runs synchronously. From another thread it is
        // posted with zero delay, so the caller returns before the dialog appears.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDialog(mensaje);
        } else {
            // The empty id means the task is not tied to any cancellable group.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    VerificationActivity_.super.showDialog(mensaje);
                }
            }, 0L);
        }
    }

    @Override
    protected void showProgressMessage(final String mensaje,final  int size) {
        // Same thread check as showDialog. A worker thread can call this and updateProgressMessage
        // directly, but updates posted from a worker land in the order they were posted, after any
        // already-queued main-thread work.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressMessage(mensaje, size);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    VerificationActivity_.super.showProgressMessage(mensaje, size);
                }
            }, 0L);
        }
    }

    @Override
    protected void updateProgressMessage(final String mensaje, final int size) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateProgressMessage(mensaje, size);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    VerificationActivity_.super.updateProgressMessage(mensaje, size);
                }
            }, 0L);
        }
    }

    @Override
    protected void dismissProgressMessage() {
        // A dismiss posted from a worker can run after a show that was called directly on the main
        // thread later, so order across threads is not guaranteed by this method alone.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dismissProgressMessage();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    VerificationActivity_.super.dismissProgressMessage();
                }
            }, 0L);
        }
    }

    @Override
    protected void dismissProgressMessageNFC() {
        // Dismisses the NFC progress indicator with the same main-thread routing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dismissProgressMessageNFC();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    VerificationActivity_.super.dismissProgressMessageNFC();
                }
            }, 0L);
        }
    }

    @Override
    void startFingerprintCapture() {
        // Unlike showDialog, this always posts, even from the main thread, so the parent method
        // runs only after the current main-thread work returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VerificationActivity_.super.startFingerprintCapture();
            }
        }, 0L);
    }

    @Override
    void skipTerms() {
        // Always posted, so a caller that relies on the terms being hidden immediately after this
        // call will not see that yet.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VerificationActivity_.super.skipTerms();
            }
        }, 0L);
    }

    @Override
    void setCombinedHandImage(final ImageView _imageView) {
        // The ImageView is captured as a final reference and handed to the parent on the main
        // thread later.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VerificationActivity_.super.setCombinedHandImage(_imageView);
            }
        }, 0L);
    }

    @Override
    void setVisibleTermsAndConditions() {
        // Posted asynchronously; showing the terms happens after the caller returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VerificationActivity_.super.setVisibleTermsAndConditions();
            }
        }, 0L);
    }

    @Override
    public void scanResult(final FingerprintImage fpImage) {
        // Fingerprint reader callbacks can arrive on any thread; this routes scan results to the
        // main thread, directly when already there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.scanResult(fpImage);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    VerificationActivity_.super.scanResult(fpImage);
                }
            }, 0L);
        }
    }

    @Override
    public void infoResult(final FingerprintInfo infoFinger) {
        // Same routing for reader info results as for scan results.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.infoResult(infoFinger);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    VerificationActivity_.super.infoResult(infoFinger);
                }
            }, 0L);
        }
    }

    @Override
    void startReadSmartCard() {
        // Always posted to the main thread, so the smartcard read starts after the current
        // main-thread work.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VerificationActivity_.super.startReadSmartCard();
            }
        }, 0L);
    }

    @Override
    void showValidationResponse(final Bundle bundle) {
        // The response bundle is captured and shown on the main thread after the caller returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VerificationActivity_.super.showValidationResponse(bundle);
            }
        }, 0L);
    }

    @Override
    void loadConfiguration() {
        // Runs the parent method on a background thread. Any Throwable is passed to the default
        // uncaught-exception handler, so a failure surfaces like an uncaught crash instead of
        // being lost silently inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    VerificationActivity_.super.loadConfiguration();
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void consultaHuellasDisponibles() {
        // Runs on a background thread; UI work inside the parent method must go through the
        // main-thread wrappers above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    VerificationActivity_.super.consultaHuellasDisponibles();
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void verificarVigencia(final String tipo, final String serie) {
        // tipo and serie are captured as finals and passed unchanged to the parent on a background
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    VerificationActivity_.super.verificarVigencia(tipo, serie);
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void validateFingerprintAccordingVerificationType(final byte[] selectedFinger) {
        // The selected-finger byte array is captured by reference. Changing it after this call
        // returns can affect the background run.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    VerificationActivity_.super.validateFingerprintAccordingVerificationType(selectedFinger);
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void endingProcessCompareFinger(final boolean finalBitMatched) {
        // The match flag is passed to the parent on a background thread; the caller does not wait
        // for the result.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    VerificationActivity_.super.endingProcessCompareFinger(finalBitMatched);
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void getInfo() {
        // Background fetch; no result is returned to the caller, so the parent must report back
        // through the main-thread wrappers.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    VerificationActivity_.super.getInfo();
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void captureFingerprint() {
        // Fingerprint capture runs off the main thread. Its results come back through scanResult
        // and infoResult, which switch back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    VerificationActivity_.super.captureFingerprint();
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void createAudit(final byte[] photo, final String resultado, final int codigoErrorFicha, final boolean black) {
        // The audit arguments are captured and sent on a background thread. The array reference is
        // shared with the caller, so it should not be changed afterwards.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    VerificationActivity_.super.createAudit(photo, resultado, codigoErrorFicha, black);
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Collects extras under the keys injectExtras_ reads, then launches the activity from a
     * Context or a Fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<VerificationActivity_.IntentBuilder_> {

        /**
         * Null when the builder is made from a Context; set only by the Fragment constructor.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VerificationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), VerificationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch preference: the fragment first, so the result returns to it; otherwise the
            // activity. A plain non-Activity context falls back to startActivity, which ignores
            // requestCode and never delivers a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // lastOptions carries any launch options set on the builder, and
                    // ActivityCompat applies them where the platform supports them.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra under the matching key and returns this builder for
         * chaining. The value's type must match the getter used in injectExtras_, or the field
         * reads as a default.
         */
        public VerificationActivity_.IntentBuilder_ mCode(int mCode) {
            return super.extra(VerificationActivity_.M_CODE_EXTRA, mCode);
        }

        public VerificationActivity_.IntentBuilder_ mRut(int mRut) {
            return super.extra(VerificationActivity_.M_RUT_EXTRA, mRut);
        }

        /**
         * Stored as a char extra, which matches the getChar read in injectExtras_.
         */
        public VerificationActivity_.IntentBuilder_ mDv(char mDv) {
            return super.extra(VerificationActivity_.M_DV_EXTRA, mDv);
        }

        public VerificationActivity_.IntentBuilder_ mBarcode(String mBarcode) {
            return super.extra(VerificationActivity_.M_BARCODE_EXTRA, mBarcode);
        }

        public VerificationActivity_.IntentBuilder_ mOffline(boolean mOffline) {
            return super.extra(VerificationActivity_.M_OFFLINE_EXTRA, mOffline);
        }

        public VerificationActivity_.IntentBuilder_ mTimeOut(int mTimeOut) {
            return super.extra(VerificationActivity_.M_TIME_OUT_EXTRA, mTimeOut);
        }

        public VerificationActivity_.IntentBuilder_ mSkipTerms(boolean mSkipTerms) {
            return super.extra(VerificationActivity_.M_SKIP_TERMS_EXTRA, mSkipTerms);
        }

        public VerificationActivity_.IntentBuilder_ mMaxAttempts(int mMaxAttempts) {
            return super.extra(VerificationActivity_.M_MAX_ATTEMPTS_EXTRA, mMaxAttempts);
        }

        /**
         * The array goes into the intent as a byte array extra, which matches the getByteArray
         * read.
         */
        public VerificationActivity_.IntentBuilder_ mIcon(byte[] mIcon) {
            return super.extra(VerificationActivity_.M_ICON_EXTRA, mIcon);
        }

        public VerificationActivity_.IntentBuilder_ mTitle(String mTitle) {
            return super.extra(VerificationActivity_.M_TITLE_EXTRA, mTitle);
        }

        public VerificationActivity_.IntentBuilder_ mSubtitle(String mSubtitle) {
            return super.extra(VerificationActivity_.M_SUBTITLE_EXTRA, mSubtitle);
        }

        public VerificationActivity_.IntentBuilder_ mColorTitle(String mColorTitle) {
            return super.extra(VerificationActivity_.M_COLOR_TITLE_EXTRA, mColorTitle);
        }

        public VerificationActivity_.IntentBuilder_ mColorSubtitle(String mColorSubtitle) {
            return super.extra(VerificationActivity_.M_COLOR_SUBTITLE_EXTRA, mColorSubtitle);
        }

        public VerificationActivity_.IntentBuilder_ mColorPrimary(String mColorPrimary) {
            return super.extra(VerificationActivity_.M_COLOR_PRIMARY_EXTRA, mColorPrimary);
        }

        public VerificationActivity_.IntentBuilder_ mColorPrimaryDark(String mColorPrimaryDark) {
            return super.extra(VerificationActivity_.M_COLOR_PRIMARY_DARK_EXTRA, mColorPrimaryDark);
        }

        public VerificationActivity_.IntentBuilder_ mHideRut(boolean mHideRut) {
            return super.extra(VerificationActivity_.M_HIDE_RUT_EXTRA, mHideRut);
        }

        public VerificationActivity_.IntentBuilder_ mPrevired(boolean mPrevired) {
            return super.extra(VerificationActivity_.M_PREVIRED_EXTRA, mPrevired);
        }

        public VerificationActivity_.IntentBuilder_ mTraspaso(boolean mTraspaso) {
            return super.extra(VerificationActivity_.M_TRASPASO_EXTRA, mTraspaso);
        }

        public VerificationActivity_.IntentBuilder_ mUrlDocument(String mUrlDocument) {
            return super.extra(VerificationActivity_.M_URL_DOCUMENT_EXTRA, mUrlDocument);
        }

        /**
         * An int extra read with getInt; a long or a String under this key would read as 0.
         */
        public VerificationActivity_.IntentBuilder_ mUrlTimeout(int mUrlTimeout) {
            return super.extra(VerificationActivity_.M_URL_TIMEOUT_EXTRA, mUrlTimeout);
        }

        public VerificationActivity_.IntentBuilder_ mOrientacion(String mOrientacion) {
            return super.extra(VerificationActivity_.M_ORIENTACION_EXTRA, mOrientacion);
        }

        public VerificationActivity_.IntentBuilder_ mCodigoDocDec(String mCodigoDocDec) {
            return super.extra(VerificationActivity_.M_CODIGO_DOC_DEC_EXTRA, mCodigoDocDec);
        }

        public VerificationActivity_.IntentBuilder_ mInstitucionDec(String mInstitucionDec) {
            return super.extra(VerificationActivity_.M_INSTITUCION_DEC_EXTRA, mInstitucionDec);
        }

        public VerificationActivity_.IntentBuilder_ mProposito(String mProposito) {
            return super.extra(VerificationActivity_.M_PROPOSITO_EXTRA, mProposito);
        }

        public VerificationActivity_.IntentBuilder_ mOti(boolean mOti) {
            return super.extra(VerificationActivity_.M_OTI_EXTRA, mOti);
        }

        public VerificationActivity_.IntentBuilder_ mOperador(boolean mOperador) {
            return super.extra(VerificationActivity_.M_OPERADOR_EXTRA, mOperador);
        }

        public VerificationActivity_.IntentBuilder_ mEnrolment(boolean mEnrolment) {
            return super.extra(VerificationActivity_.M_ENROLMENT_EXTRA, mEnrolment);
        }

        public VerificationActivity_.IntentBuilder_ mAdicional(String mAdicional) {
            return super.extra(VerificationActivity_.M_ADICIONAL_EXTRA, mAdicional);
        }

        public VerificationActivity_.IntentBuilder_ mVigencia(boolean mVigencia) {
            return super.extra(VerificationActivity_.M_VIGENCIA_EXTRA, mVigencia);
        }

        public VerificationActivity_.IntentBuilder_ mMocExtendedInfo(boolean mMocExtendedInfo) {
            return super.extra(VerificationActivity_.M_MOC_EXTENDED_INFO_EXTRA, mMocExtendedInfo);
        }

        /**
         * Writes the lower camel case key "trackId", which injectExtras_ reads into trackID.
         */
        public VerificationActivity_.IntentBuilder_ trackID(String trackId) {
            return super.extra(VerificationActivity_.TRACK_ID_EXTRA, trackId);
        }
    }

}
