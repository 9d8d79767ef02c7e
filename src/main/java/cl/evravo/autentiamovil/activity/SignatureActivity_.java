/*
 * Subclass of SignatureActivity that fills its annotated extra and view fields and offers a
 * builder for launching it. onCreate swaps in its own view-change notifier, registers itself and
 * injects extras, which then runs afterExtras, all before the parent's onCreate. The parent's
 * setContentView then triggers onViewChanged, which looks up the views and calls afterViews, and
 * the previous notifier is restored afterwards. IntentBuilder_ writes extras under the same keys
 * that injectExtras_ reads.
 */
package cl.evravo.autentiamovil.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cl.evravo.autentiamovil.R;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignatureActivity_ extends SignatureActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Key strings shared by injectExtras_ and IntentBuilder_; TERMS and ORIENTATION equal the
     * parent's Extras.In values.
     */
    public final static String M_ICON_EXTRA = "ICON";

    public final static String M_COLOR_PRIMARY_EXTRA = "COLOR_PRIMARY";

    public final static String M_TERMS_EXTRA = "TERMS";

    public final static String M_ORIENTARION_EXTRA = "ORIENTATION";

    public final static String M_RUT_EXTRA = "RUT";

    public final static String M_DV_EXTRA = "DV";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Per-activity bean store; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast: the requested type must match what was stored for that class.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap routes notifications from setContentView during super.onCreate to this
        // activity; restoring afterwards stops the static notifier from keeping this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate so the parent sees the injected orientation and other
        // extras.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews dereferences each of these, so both the portrait and landscape layouts must
        // contain all five ids, or a lookup yields null.
        _signaturePad = (SignaturePad) hasViews.internalFindViewById(R.id.signature_pad);
        _reintentarButton = (Button) hasViews.internalFindViewById(R.id.reintentar_button);
        _finalizarButton = (Button) hasViews.internalFindViewById(R.id.finalizar_button);
        _txtTerms = (TextView) hasViews.internalFindViewById(R.id.txt_permisos);
        _toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        // afterViews therefore runs inside setContentView, before the rest of the parent's
        // onCreate.
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the layout is set, so the fields are bound
        // right away.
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

    private void injectExtras_() {
        // With no extras bundle the fields keep their defaults, but afterExtras still runs.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // A field is overwritten only when its key is present; a key present with a null value
            // sets the field to null.
            if (extras_.containsKey(M_ICON_EXTRA)) {
                mIcon = ((byte[]) extras_.getByteArray(M_ICON_EXTRA));
            }
            if (extras_.containsKey(M_COLOR_PRIMARY_EXTRA)) {
                mColorPrimary = extras_.getString(M_COLOR_PRIMARY_EXTRA);
            }
            if (extras_.containsKey(M_TERMS_EXTRA)) {
                mTerms = extras_.getString(M_TERMS_EXTRA);
            }
            if (extras_.containsKey(M_ORIENTARION_EXTRA)) {
                mOrientarion = extras_.getString(M_ORIENTARION_EXTRA);
            }
            if (extras_.containsKey(M_RUT_EXTRA)) {
                mRut = extras_.getInt(M_RUT_EXTRA);
            }
            if (extras_.containsKey(M_DV_EXTRA)) {
                mDv = extras_.getChar(M_DV_EXTRA);
            }
        }
        afterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-injects extras and reruns afterExtras, but the layout and
        // orientation chosen in onCreate stay as they are.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Set only by the fragment constructor; startForResult uses it to decide who starts the
         * activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SignatureActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SignatureActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result itself; an Activity context launches through
            // ActivityCompat with any stored options; any other Context starts the activity
            // without a request code, so no result comes back.
            if (fragmentSupport_ != null) {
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
         * Each setter stores its value under the matching extra key and returns the builder for
         * chaining.
         */
        public IntentBuilder_ mIcon(byte[] mIcon) {
            return super.extra(M_ICON_EXTRA, mIcon);
        }

        public IntentBuilder_ mColorPrimary(String mColorPrimary) {
            return super.extra(M_COLOR_PRIMARY_EXTRA, mColorPrimary);
        }

        public IntentBuilder_ mTerms(String mTerms) {
            return super.extra(M_TERMS_EXTRA, mTerms);
        }

        public IntentBuilder_ mOrientarion(String mOrientarion) {
            return super.extra(M_ORIENTARION_EXTRA, mOrientarion);
        }

        public IntentBuilder_ mRut(int mRut) {
            return super.extra(M_RUT_EXTRA, mRut);
        }

        public IntentBuilder_ mDv(char mDv) {
            return super.extra(M_DV_EXTRA, mDv);
        }
    }
}
