/*
 * Extends the barcode screen with extra injection, result routing and a launch-intent builder.
 * Creation installs this activity's view notifier and reads the REVERSE, PARAMETER_TYPE and
 * PORTRAIT extras into the base fields. It then calls afterExtras, which starts the camera screen,
 * all before the base onCreate. setIntent repeats this for a new intent. onActivityResult sends
 * request code 17 to onRequestCameraResult, which produces the final result. IntentBuilder_
 * creates the launch intent from a Context or a Fragment and sets the three options under the keys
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

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BarcodeScannerActivity_
    extends BarcodeScannerActivity
	implements
        BeanHolder, HasViews
{

    /**
     * These names must equal BarcodeScannerActivity.Extras.In, since the base class forwards the
     * same keys to the scanner.
     */
    public final static String REVERSE_EXTRA = "REVERSE";
    public final static String PARAMETER_TYPE_EXTRA = "PARAMETER_TYPE";
    public final static String PORTRAIT_EXTRA = "PORTRAIT";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the duration of creation, then the previous one is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected, and the camera screen is started by afterExtras, before the base
        // onCreate runs.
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

    public static BarcodeScannerActivity_.IntentBuilder_ intent(Context context) {
        return new BarcodeScannerActivity_.IntentBuilder_(context);
    }

    public static BarcodeScannerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BarcodeScannerActivity_.IntentBuilder_(fragment);
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Unchecked cast. Returns null for a class with no stored bean.
        return ((T) beans_ .get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    private void injectExtras_() {
        // Without extras, reverse and portrait stay false and parameterType stays "". The scanner
        // is then started with no options.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_ .containsKey(REVERSE_EXTRA)) {
                reverse = ((boolean) extras_ .getBoolean(REVERSE_EXTRA));
            }
            if (extras_ .containsKey(PARAMETER_TYPE_EXTRA)) {
                parameterType = ((String) extras_ .getString(PARAMETER_TYPE_EXTRA));
            }
            if (extras_ .containsKey(PORTRAIT_EXTRA)) {
                portrait = ((boolean) extras_ .getBoolean(PORTRAIT_EXTRA));
            }
        }
        afterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-reads the options and calls afterExtras again, which launches
        // another scan.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is REQUEST_CAMERA_BARCODE in the base class. Results for any other request code are
        // ignored.
        switch (requestCode) {
            case 17:
                onRequestCameraResult(resultCode, data);
                break;
            default:
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BarcodeScannerActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BarcodeScannerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BarcodeScannerActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment gets the result. An Activity context starts for a result with any stored
         * options. Any other context starts the activity plainly, and no result comes back.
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
         * Stored under REVERSE, which the base class forwards to the scanner only when true.
         */
        public BarcodeScannerActivity_.IntentBuilder_ reverse(boolean reverse) {
            return ((BarcodeScannerActivity_.IntentBuilder_) super.extra(REVERSE_EXTRA, reverse));
        }

        /**
         * Stored under PARAMETER_TYPE, which is forwarded only when non-empty.
         */
        public BarcodeScannerActivity_.IntentBuilder_ parameterType(String parameterType) {
            return ((BarcodeScannerActivity_.IntentBuilder_) super.extra(PARAMETER_TYPE_EXTRA, parameterType));
        }

        /**
         * Stored under PORTRAIT, which is forwarded only when true.
         */
        public BarcodeScannerActivity_.IntentBuilder_ portrait(boolean portrait) {
            return ((BarcodeScannerActivity_.IntentBuilder_) super.extra(PORTRAIT_EXTRA, portrait));
        }

    }

}
