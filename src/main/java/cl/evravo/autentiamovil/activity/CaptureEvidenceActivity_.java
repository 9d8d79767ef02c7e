/*
 * Extends CaptureEvidenceActivity to wire it through the AndroidAnnotations runtime: it reads
 * launch extras into the parent's fields, restores the saved fingerprint state, binds four views
 * once a layout is set, and moves selected methods onto the UI thread or a background executor.
 * During onCreate, init_ registers this activity as a view-changed listener. Later, setContentView
 * fires notifyViewChanged, which calls onViewChanged and then afterViews. Extras are injected
 * before super.onCreate, so afterExtras runs before the parent's own onCreate logic.
 * IntentBuilder_ launches the activity and writes the same extra keys that injectExtras_ reads.
 */
package cl.evravo.autentiamovil.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.reader.FingerprintImage;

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

public final class CaptureEvidenceActivity_
        extends CaptureEvidenceActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys read by injectExtras_; IntentBuilder_ repeats them as literal strings, so a
     * changed key must be changed in both places.
     */
    public static final String M_TITLE_EXTRA = "TITLE";
    public static final String M_SUBTITLE_EXTRA = "SUBTITLE";
    public static final String M_COLOR_TITLE_EXTRA = "COLOR_TITLE";
    public static final String M_COLOR_SUBTITLE_EXTRA = "COLOR_SUBTITLE";
    public static final String M_COLOR_PRIMARY_EXTRA = "COLOR_PRIMARY";
    public static final String M_COLOR_PRIMARY_DARK_EXTRA = "COLOR_PRIMARY_DARK";
    public static final String RUT_EXTRA = "RUN";
    public static final String INTENTO_EN_CURSO_EXTRA = "INTENTO_EN_CURSO";
    public static final String M_ICON_EXTRA = "ICON";
    public static final String MAX_INTENTOS_EXTRA = "INTENTOS";
    /**
     * Owned by this instance; it holds the listener that init_ registers and is notified by every
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One bean per class: putBean replaces any earlier bean of the same class, and getBean returns
     * null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the old one,
        // so the registration in init_ lands here; the old one is put back once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Called after init_, so the parent's onCreate already sees injected extras and the
        // restored mFingerprintCurrentState.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The override below notifies listeners, so this call binds the view fields and runs
        // afterViews.
        setContentView(R.layout.activity_capture_evidence);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched view type only fails with ClassCastException where the
        // caller assigns the result.
        return ((T) (findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Runs after injectExtras_, so a saved fingerprint state overrides anything afterExtras
        // set in that field.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so each setContentView call re-binds the four view fields and
        // runs afterViews again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) (beans_.get(beanClass)));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // A field is null if its id is absent from the current layout; afterViews runs only after
        // all four are assigned.
        _ivHands = ((ImageView) hasViews.internalFindViewById(R.id.iv_hands_evidence));
        _tvRut = ((TextView) hasViews.internalFindViewById(R.id.tv_rut));
        _layoutIntentos = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_attempts));
        _toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        afterViews();
    }

    private void injectExtras_() {
        // getExtras is null when the intent carries no extras; then no field changes, but
        // afterExtras still runs.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each containsKey guard leaves the parent's default when a key is missing, while a
            // key present with a null value sets the field to null.
            if (extras_.containsKey(RUT_EXTRA)) {
                rut = ((String) extras_.getString(RUT_EXTRA));
            }
            if (extras_.containsKey(M_ICON_EXTRA)) {
                mIcon = ((byte[]) extras_.getByteArray(M_ICON_EXTRA));
            }
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                mTitle = ((String) extras_.getString(M_TITLE_EXTRA));
            }
            if (extras_.containsKey(M_SUBTITLE_EXTRA)) {
                mSubtitle = ((String) extras_.getString(M_SUBTITLE_EXTRA));
            }
            if (extras_.containsKey(M_COLOR_TITLE_EXTRA)) {
                mColorTitle = ((String) extras_.getString(M_COLOR_TITLE_EXTRA));
            }
            if (extras_.containsKey(M_COLOR_SUBTITLE_EXTRA)) {
                mColorSubtitle = ((String) extras_.getString(M_COLOR_SUBTITLE_EXTRA));
            }
            if (extras_.containsKey(M_COLOR_PRIMARY_EXTRA)) {
                mColorPrimary = ((String) extras_.getString(M_COLOR_PRIMARY_EXTRA));
            }
            if (extras_.containsKey(M_COLOR_PRIMARY_DARK_EXTRA)) {
                mColorPrimaryDark = ((String) extras_.getString(M_COLOR_PRIMARY_DARK_EXTRA));
            }
            if (extras_.containsKey(MAX_INTENTOS_EXTRA)) {
                // Bundle.getInt returns 0 when the key holds a value that is not an int.
                maxIntentos = extras_.getInt(MAX_INTENTOS_EXTRA);
            }
            if (extras_.containsKey(INTENTO_EN_CURSO_EXTRA)) {
                intentoEnCurso = extras_.getInt(INTENTO_EN_CURSO_EXTRA);
            }
        }
        afterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent re-reads every extra and calls afterExtras again.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mFingerprintCurrentState is saved; every other field is rebuilt from the intent
        // extras on recreation.
        outState.putSerializable("mFingerprintCurrentState", mFingerprintCurrentState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first launch has no saved bundle, so the field keeps its initial value.
        if (savedInstanceState == null) {
            return;
        }
        mFingerprintCurrentState = ((InternalState) savedInstanceState.getSerializable("mFingerprintCurrentState"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 49 is routed to the parent, with the result code and data; any other
        // code is ignored here after super has run.
        switch (requestCode) {
            case 49:
                onRequestFingerprintAccessResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void scanResult(final FingerprintImage fi) {
        // On the main thread the parent runs at once and synchronously; from any other thread it
        // is posted with no delay, and the caller returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.scanResult(fi);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    CaptureEvidenceActivity_.super.scanResult(fi);
                }
            }, 0L);
        }
    }

    @Override
    protected void showProgressMessage(final String title, final String message, final boolean cancelable) {
        // Same thread check as scanResult, so the progress dialog is only touched on the main
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressMessage(title, message, cancelable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    CaptureEvidenceActivity_.super.showProgressMessage(title, message, cancelable);
                }
            }, 0L);
        }
    }

    @Override
    protected void updateProgressMessage(final String message, final int progressPercent) {
        // When posted, message and progressPercent are the values captured at the call, not read
        // later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateProgressMessage(message, progressPercent);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    CaptureEvidenceActivity_.super.updateProgressMessage(message, progressPercent);
                }
            }, 0L);
        }
    }

    @Override
    protected void dismissProgressMessage() {
        // A posted dismiss can run after a show or update posted later from another thread only if
        // that thread posts first, because ordering follows the post order.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dismissProgressMessage();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    CaptureEvidenceActivity_.super.dismissProgressMessage();
                }
            }, 0L);
        }
    }

    @Override
    void getInfo() {
        // The parent's getInfo always runs on a background thread, even when it is called from the
        // main thread, so this method returns before the work is done.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CaptureEvidenceActivity_.super.getInfo();
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught-exception handler rather
                    // than being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void captureFingerprint() {
        // Same background dispatch as getInfo, so the capture never blocks the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CaptureEvidenceActivity_.super.captureFingerprint();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent launcher for this activity: each setter stores one extra under the key injectExtras_
     * reads.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CaptureEvidenceActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is the context; the fragment is kept so the result is
            // delivered back to it.
            super(fragment.getActivity(), CaptureEvidenceActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result goes to the fragment. With an Activity context, the
            // result goes to that activity along with lastOptions. Any other context gets a plain
            // start.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A non-activity context cannot receive results, so requestCode and
                    // lastOptions are dropped here.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * The stored key is "RUN", matching RUT_EXTRA and the rut field.
         */
        public IntentBuilder_ rut(String rut) {
            return super.extra("RUN", rut);
        }

        public IntentBuilder_ mIcon(byte[] mIcon) {
            return super.extra("ICON", mIcon);
        }

        public IntentBuilder_ mTitle(String mTitle) {
            return super.extra("TITLE", mTitle);
        }

        public IntentBuilder_ mSubtitle(String mSubtitle) {
            return super.extra("SUBTITLE", mSubtitle);
        }

        public IntentBuilder_ mColorTitle(String mColorTitle) {
            return super.extra("COLOR_TITLE", mColorTitle);
        }

        public IntentBuilder_ mColorSubtitle(String mColorSubtitle) {
            return super.extra("COLOR_SUBTITLE", mColorSubtitle);
        }

        public IntentBuilder_ mColorPrimary(String mColorPrimary) {
            return super.extra("COLOR_PRIMARY", mColorPrimary);
        }

        public IntentBuilder_ mColorPrimaryDark(String mColorPrimaryDark) {
            return super.extra("COLOR_PRIMARY_DARK", mColorPrimaryDark);
        }

        /**
         * Stored as an int under "INTENTOS", matching MAX_INTENTOS_EXTRA, so getInt reads it back
         * unchanged.
         */
        public IntentBuilder_ maxIntentos(int maxIntentos) {
            return super.extra("INTENTOS", maxIntentos);
        }

        public IntentBuilder_ intentoEnCurso(int intentoEnCurso) {
            return super.extra("INTENTO_EN_CURSO", intentoEnCurso);
        }

    }

}
