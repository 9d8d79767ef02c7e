/*
 * Gives BlockActivity its layout, view binding and launch helpers. onCreate registers this
 * activity as a listener on its own notifier while that notifier is current, restores the previous
 * notifier, and then sets the activity_block layout. That setContentView call notifies the
 * listener, so onViewChanged binds the lock view and the image and then calls afterViews. The
 * order matters because afterViews needs both fields bound. A class-keyed bean map and
 * IntentBuilder_ complete the class.
 */
package cl.evravo.autentiamovil.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cl.evravo.autentiamovil.R;

import com.nightonke.blurlockview.BlurLockView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BlockActivity_ extends BlockActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap and restore keep registrations made by init_ and the parent onCreate on this
        // activity's notifier, and leave the previous notifier current afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored, which works because the listener stays on
        // onViewChangedNotifier_ and that notifier is called directly.
        setContentView(R.layout.activity_block);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is in place, so onViewChanged can look up its views.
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

    public static BlockActivity_.IntentBuilder_ intent(Context context) {
        return new BlockActivity_.IntentBuilder_(context);
    }

    public static BlockActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BlockActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // One bean per class; a class that was never put gives null.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both ids must exist in the current layout, or the fields stay null and afterViews
        // throws.
        _blurLockView = (BlurLockView) hasViews.internalFindViewById(R.id.blurlockview);
        _imgBlock = (ImageView) hasViews.internalFindViewById(R.id.img_block);
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<BlockActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BlockActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BlockActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the fragment first, then an Activity context, then a plain context. Only the
            // first two return a result, since the plain-context start ignores requestCode.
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
    }
}
