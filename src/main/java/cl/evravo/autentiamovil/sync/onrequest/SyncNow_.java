/*
 * Activity subclass of SyncNow that keeps a per-instance bean map and notifies view-changed
 * listeners whenever content is set. It also runs syncNow and getTyC on BackgroundExecutor instead
 * of the calling thread. The nested IntentBuilder_ builds launch intents from a Context or a
 * support Fragment.
 */
package cl.evravo.autentiamovil.sync.onrequest;

import android.app.Activity;
import android.content.Context;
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

public final class SyncNow_
    extends SyncNow
    implements BeanHolder, HasViews
{

    /**
     * Collects listeners registered during creation and fires them each time content is set
     * through any setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * A HashMap keyed by class, so it holds one bean per class and a later put replaces the
     * earlier bean. getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap wraps both init_ and super.onCreate so that listeners registered during
        // creation attach to this instance's notifier. Restoring the previous notifier afterwards
        // leaves the shared one as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails only where the result is
        // used, with a ClassCastException.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified after the superclass has set the content, so they can find the
        // new views.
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

    public static SyncNow_ .IntentBuilder_ intent(Context context) {
        return new SyncNow_ .IntentBuilder_(context);
    }

    public static SyncNow_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new SyncNow_ .IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    void syncNow() {
        // The call returns at once with zero delay, so a caller on the UI thread is not blocked,
        // and any result must come from the superclass code itself.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // SyncNow_.super reaches the SyncNow implementation. Calling syncNow() here
                    // would re-enter this override and queue tasks without end.
                    SyncNow_.super.syncNow();
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught handler instead of being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getTyC(final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // context is final so the anonymous task can capture it, and it is held until
                    // the task runs.
                    SyncNow_.super.getTyC(context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SyncNow_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SyncNow_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SyncNow_.class);
            // Remembering the fragment makes startForResult start the activity from the fragment
            // instead of its activity.
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts the activity for result itself, and an Activity context starts it
            // for result with any stored options. Any other context can only start it plainly, so
            // requestCode is ignored in that case.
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
