/*
 * Subclass of PhotoActivity that adds AndroidAnnotations plumbing around it. Before super.onCreate
 * it copies the TYPE, CAMARA, RUT, DV and CANTIDAD extras into the parent's fields and calls
 * afterExtras, so the RUT check and orientation request happen first. Its notifier turns each
 * setContentView into an afterViews call. IntentBuilder_ has typed setters that write the same
 * keys injectExtras_ reads.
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

import cl.evravo.autentiamovil.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoActivity_
    extends PhotoActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys must match between IntentBuilder_'s setters and injectExtras_, since both use
     * these constants.
     */
    public final static String TYPE_EXTRA = "TYPE";
    public final static String M_ORIENTACION_CAMARA_EXTRA = "CAMARA";
    public final static String M_RUT_EXTRA = "RUT";
    public final static String M_DV_EXTRA = "DV";
    public final static String M_CANT_EXTRA = "CANTIDAD";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, so that the listener registration lands in
        // onViewChangedNotifier_; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // PhotoActivity.onCreate already sets the layout, so this branch is normally skipped; that
        // avoids a second afterViews and a second Camera.open.
        if (((ViewGroup) findViewById(android.R.id.content)).getChildCount() == 0) {
            setContentView(R.layout.preview_camera_layout);
        }
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Extras are injected before the listener is registered, so the fields are set before
        // PhotoActivity.onCreate triggers afterViews.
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

    public static PhotoActivity_ .IntentBuilder_ intent(Context context) {
        return new PhotoActivity_ .IntentBuilder_(context);
    }

    public static PhotoActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new PhotoActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras the fields keep their defaults, but afterExtras still runs and rejects
        // the zero RUT.
        if (extras_!= null) {
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = ((String) extras_.getString(TYPE_EXTRA));
            }
            if (extras_.containsKey(M_ORIENTACION_CAMARA_EXTRA)) {
                mOrientacionCamara = ((String) extras_.getString(M_ORIENTACION_CAMARA_EXTRA));
            }
            if (extras_.containsKey(M_RUT_EXTRA)) {
                mRut = ((int) extras_.getInt(M_RUT_EXTRA));
            }
            if (extras_.containsKey(M_DV_EXTRA)) {
                // Bundle.getChar returns 0 when the value under DV is not a char, which
                // afterExtras then treats as missing.
                mDv = ((char) extras_.getChar(M_DV_EXTRA));
            }
            if (extras_.containsKey(M_CANT_EXTRA)) {
                mCant = ((int) extras_.getInt(M_CANT_EXTRA));
            }
        }
        afterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads the extras and reruns afterExtras, so validation and the
        // orientation request are repeated.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No view fields are bound here; each content change only reruns afterViews.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PhotoActivity_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PhotoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PhotoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PhotoActivity_ .IntentBuilder_ type(String type) {
            // Each setter stores its value under the matching constant and returns the builder for
            // chaining.
            return super.extra(TYPE_EXTRA, type);
        }

        public PhotoActivity_ .IntentBuilder_ mOrientacionCamara(String mOrientacionCamara) {
            return super.extra(M_ORIENTACION_CAMARA_EXTRA, mOrientacionCamara);
        }

        public PhotoActivity_ .IntentBuilder_ mRut(int mRut) {
            return super.extra(M_RUT_EXTRA, mRut);
        }

        public PhotoActivity_ .IntentBuilder_ mDv(char mDv) {
            // Stored as a char so that getChar in injectExtras_ can read it back.
            return super.extra(M_DV_EXTRA, mDv);
        }

        public PhotoActivity_ .IntentBuilder_ mCant(int mCant) {
            return super.extra(M_CANT_EXTRA, mCant);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is: the fragment if one was given, then an Activity context with
            // lastOptions, then plain startActivity, where requestCode is dropped and no result
            // comes back.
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

    }

}
