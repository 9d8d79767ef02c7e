/*
 * Adds the AndroidAnnotations behaviour behind the annotations on EnrolmentActivity. onCreate
 * injects the RUT, DV and TIMEOUT extras and calls afterExtras before super.onCreate, then sets
 * the layout, whose change notification calls afterViews; so the client and preferences exist
 * before the views are used. Activity results are routed by request code, showDialog is moved onto
 * the main thread, and the two background methods run on BackgroundExecutor. IntentBuilder_ lets
 * callers start the activity with those extras under the same keys that injection reads.
 */
package cl.evravo.autentiamovil.enrolment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cl.evravo.autentiamovil.R;

import java.util.ArrayList;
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
import org.json.JSONObject;

public final class EnrolmentActivity_ extends EnrolmentActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String M_DV_EXTRA = "DV";
    public final static String M_RUT_EXTRA = "RUT";
    public final static String M_TIME_OUT_EXTRA = "TIMEOUT";
    /**
     * Tells this activity when a content view is set; beans_ holds one bean per class, keyed by
     * type.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so listeners registered
        // there attach to this activity's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires notifyViewChanged, which calls onViewChanged and so
        // afterViews, after the extras were injected.
        setContentView(R.layout.activity_enrolment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
    public static EnrolmentActivity_.IntentBuilder_ intent(Context context) {
        return new EnrolmentActivity_.IntentBuilder_(context);
    }

    public static EnrolmentActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EnrolmentActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Only keys that are present overwrite the field defaults, so a missing RUT keeps 0 and a
     * missing DV keeps '\0'. afterExtras runs even when the intent carries no extras at all.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_RUT_EXTRA)) {
                mRut  = extras_.getInt(M_RUT_EXTRA);
            }
            if (extras_.containsKey(M_DV_EXTRA)) {
                mDv  = extras_.getChar(M_DV_EXTRA);
            }
            if (extras_.containsKey(M_TIME_OUT_EXTRA)) {
                mTimeOut  = extras_.getInt(M_TIME_OUT_EXTRA);
            }
        }
        afterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-injects the extras and runs afterExtras again, which rebuilds
        // the client and preferences.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 16 and 17 match the base class request codes; other codes are ignored after the
        // superclass call.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 16:
                infoResult(resultCode, data);
                break;
            case 17:
                enrolmentResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    public void showDialog(final String message) {
        // On the main thread the dialog is shown directly. From any other thread the call is
        // posted with zero delay, so the dialog appears after this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDialog(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    EnrolmentActivity_.super.showDialog(message);
                }
            }, 0L);
        }
    }

    @Override
    void sendEnrolmentData(final JSONObject jsonEnrolamiento, final ArrayList<byte[]> fingerPrintValidated, final String mSerialNumber, final String mInstitution) {
        // The base method runs on an executor thread, and any Throwable is passed to the default
        // uncaught-exception handler instead of being dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EnrolmentActivity_.super.sendEnrolmentData(jsonEnrolamiento, fingerPrintValidated, mSerialNumber, mInstitution);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void verificarVigencia(final String run, final String serial) {
        // Same executor handoff as sendEnrolmentData, so the status request and its callbacks
        // start off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EnrolmentActivity_.super.verificarVigencia(run, serial);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds and starts the intent for EnrolmentActivity_.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<EnrolmentActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, EnrolmentActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment so the result goes
         * back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EnrolmentActivity_.class);
            fragment_ = fragment;
        }

        /**
         * With a fragment, the result returns to the fragment. With an Activity context, it starts
         * through ActivityCompat with any stored options. Any other context gets a plain start, so
         * requestCode is unused and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * These setters store extras under the keys injectExtras_ reads; for example mRut(1234)
         * puts 1234 under "RUT".
         */
        public EnrolmentActivity_.IntentBuilder_ mRut(int mRut) {
            return super.extra(M_RUT_EXTRA, mRut);
        }

        public EnrolmentActivity_.IntentBuilder_ mDv(char mDv) {
            return super.extra(M_DV_EXTRA, mDv);
        }

        public EnrolmentActivity_.IntentBuilder_ mTimeOut(int mTimeOut) {
            return super.extra(M_TIME_OUT_EXTRA, mTimeOut);
        }

    }

}
