/*
 * Extends IdentityCardStatusActivity with intent-extra injection, view-change notification and a
 * bean map, and moves the status query off the main thread. onCreate copies the BARCODE, SERIE and
 * RUT extras into the base fields and runs afterExtras, all before the base onCreate; setIntent
 * repeats that injection. getStatusNEC is routed through BackgroundExecutor. IntentBuilder_ builds
 * the launching intent with the same extra keys and starts the activity for a result.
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

public final class IdentityCardStatusActivity_ extends IdentityCardStatusActivity
        implements HasViews, BeanHolder {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String M_BARCODE_EXTRA = "BARCODE";
    public static final String M_RUT_EXTRA = "RUT";
    public static final String M_SERIE_EXTRA = "SERIE";

    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current during init and the base onCreate, then the
        // previous one is restored, so view listeners registered in between attach here.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Extras are injected before this call, so afterExtras runs before the base creates its
        // clients.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong type parameter only fails where the caller uses the view.
        return (T) findViewById(id);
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

    public static IdentityCardStatusActivity_.IntentBuilder_ intent(Context context) {
        return new IdentityCardStatusActivity_.IntentBuilder_(context);
    }

    public static IdentityCardStatusActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IdentityCardStatusActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean of that class was put.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Only keys that are present overwrite, so missing ones keep their defaults: null for
        // mBarcode, "" for mSerie and mRut_.
        if (extras_ != null) {
            if (extras_.containsKey(M_BARCODE_EXTRA)) {
                mBarcode = extras_.getString(M_BARCODE_EXTRA);
            }
            if (extras_.containsKey(M_SERIE_EXTRA)) {
                mSerie = extras_.getString(M_SERIE_EXTRA);
            }
            if (extras_.containsKey(M_RUT_EXTRA)) {
                mRut_ = extras_.getString(M_RUT_EXTRA);
            }
        }
        // Runs even when there are no extras, and then ends the activity as
        // CODIGO_BARRAS_INVALIDO.
        afterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent is read again and re-parsed through afterExtras.
        injectExtras_();
    }

    @Override
    void getStatusNEC(final String rut, final String serie) {
        // Task with an empty id and serial and no delay; the base method and its web call run on
        // the executor's background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    IdentityCardStatusActivity_.super.getStatusNEC(rut, serie);
                } catch (Throwable e) {
                    // Throwables go to the default uncaught handler rather than being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IdentityCardStatusActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IdentityCardStatusActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), IdentityCardStatusActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch returns the result to the fragment, and an Activity context uses
            // ActivityCompat with any stored options; any other context starts the activity
            // without a result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter writes the key that injectExtras_ reads.
         */
        public IdentityCardStatusActivity_.IntentBuilder_ mBarcode(String mBarcode) {
            return super.extra(M_BARCODE_EXTRA, mBarcode);
        }

        public IdentityCardStatusActivity_.IntentBuilder_ mSerie(String mSerie) {
            return super.extra(M_SERIE_EXTRA, mSerie);
        }

        public IdentityCardStatusActivity_.IntentBuilder_ mRut_(String mRut_) {
            return super.extra(M_RUT_EXTRA, mRut_);
        }
    }
}
