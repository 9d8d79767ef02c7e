/*
 * Extends BrowseableActivity so that it can be launched and can receive results, and keeps dialog
 * work on the main thread. onCreate makes this activity's notifier current only while init_ and
 * the parent onCreate run, then restores the previous notifier; the setContentView overloads
 * report view changes to it. onActivityResult sends request code 153, the parent's REQUEST_VIEW,
 * to onRequestViewResult. The progress-dialog methods run at once on the main thread and otherwise
 * post themselves there, so they can be called from other threads. IntentBuilder_ and the
 * class-keyed bean map serve launchers and bean lookups.
 */
package cl.evravo.autentiamovil.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BrowseableActivity_ extends BrowseableActivity
        implements BeanHolder, HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only registrations made during init_ and the parent onCreate attach to this notifier,
        // and init_ registers nothing.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the type the caller expects; gives null when the id is absent.
        return ((T) findViewById(id));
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

    public static BrowseableActivity_.IntentBuilder_ intent(Context context) {
        return new BrowseableActivity_.IntentBuilder_(context);
    }

    public static BrowseableActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BrowseableActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // One bean per class; a class that was never put gives null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<BrowseableActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BrowseableActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from the fragment's host activity, so the fragment needs to be
            // attached.
            super(fragment.getActivity(), BrowseableActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment launches return the result to the fragment; a non-Activity context starts
            // without a result and ignores requestCode.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent call runs first; request codes other than 153 are ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 153:
                onRequestViewResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void showProgressMessage(final String title, final String message, final boolean showCancel) {
        // Compares the current thread with the main looper's thread. Off the main thread the call
        // is posted with no delay, so it runs later and the caller doesn't wait for it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressMessage(title, message, showCancel);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    // The qualified super call reaches the parent's version rather than this
                    // override, so the posted task doesn't post itself again.
                    BrowseableActivity_.super.showProgressMessage(title, message, showCancel);
                }
            }
                    , 0);
        }
    }

    @Override
    protected void dismissProgressMessage() {
        // Uses the same main-thread check as showProgressMessage. evravoWSCaller's callbacks call
        // this method, so it works on whatever thread they run on.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dismissProgressMessage();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    BrowseableActivity_.super.dismissProgressMessage();
                }
            }
                    , 0);
        }
    }

}
