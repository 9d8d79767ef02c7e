/*
 * Extends the audit-status screen with extra injection, background execution and a launch-intent
 * builder. Creation installs this activity's view notifier, reads the AUDITORIA and BACKGROUND
 * extras into the base fields, and runs afterExtras, all before the base onCreate. setIntent
 * repeats the injection and validation for a new intent. getAudit is overridden so that the base
 * query runs on BackgroundExecutor instead of the caller's thread. IntentBuilder_ builds the
 * launch intent from a Context or a Fragment and sets the two extras under the same keys the
 * injection reads.
 */
package cl.evravo.autentiamovil.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuditStatusActivity_
    extends AuditStatusActivity
	implements
        BeanHolder, HasViews
{

    /**
     * Must equal the keys read in injectExtras_ and declared in AuditStatusActivity.Extras.In.
     */
    public final static String M_AUDIT_EXTRA = "AUDITORIA";
    public final static String M_BACKGROUND_EXTRA = "BACKGROUND";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is active only while creation runs. The previous notifier is
        // restored afterwards, so setContentView calls made during onCreate notify this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the base method already sees mBackground.
        // afterExtras therefore runs before the base class creates its web-service client and
        // preferences.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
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

    public static AuditStatusActivity_.IntentBuilder_ intent(Context context) {
        return new AuditStatusActivity_.IntentBuilder_(context);
    }

    public static AuditStatusActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AuditStatusActivity_.IntentBuilder_(fragment);
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Unchecked cast. Returns null when no bean was stored for that class.
        return ((T) beans_ .get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    private void injectExtras_() {
        // With no extras, mAudit stays "" and mBackground stays false. afterExtras then finishes
        // with PARAMETROS_INVALIDOS.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_ .containsKey(M_AUDIT_EXTRA)) {
                mAudit = ((String) extras_ .getString(M_AUDIT_EXTRA));
            }
            if (extras_ .containsKey(M_BACKGROUND_EXTRA)) {
                mBackground = ((boolean) extras_ .getBoolean(M_BACKGROUND_EXTRA));
            }
        }
        afterExtras();
    }

    @Override
    public void setIntent(Intent intent) {
        // A replacement intent re-reads the extras and runs afterExtras validation again.
        super.setIntent(intent);
        injectExtras_();
    }

    @Override
    void getAudit(final String audit) {
        // Returns at once and runs the base query on BackgroundExecutor. The try/catch in the base
        // onResume therefore cannot catch failures that happen inside the query.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AuditStatusActivity_.super.getAudit(audit);
                } catch (Throwable e) {
                    // Throwables from the background query go to the default uncaught-exception
                    // handler instead of being swallowed.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }

        );
    }

    /**
     * Builds an intent that targets this subclass, so that extra injection and background
     * execution apply when it is launched.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AuditStatusActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AuditStatusActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AuditStatusActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment receives the result. An Activity context starts for a result with any stored
         * options. Any other context starts the activity without a result being delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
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
         * Stored under AUDITORIA, which injectExtras_ copies into mAudit.
         */
        public AuditStatusActivity_.IntentBuilder_ mAudit(String audit) {
            return ((AuditStatusActivity_.IntentBuilder_) super.extra(M_AUDIT_EXTRA, audit));
        }

        public AuditStatusActivity_.IntentBuilder_ mBackground(boolean background) {
            return ((AuditStatusActivity_.IntentBuilder_) super.extra(M_BACKGROUND_EXTRA, background));
        }

    }

}
