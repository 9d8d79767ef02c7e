/*
 * Subclass of NavegationMenuActivity that adds AndroidAnnotations plumbing around it. onCreate
 * installs its own OnViewChangedNotifier so that the listener registered in init_ lands there.
 * Every later setContentView then calls onViewChanged, which binds toolbar and navigationView and
 * runs afterViews. It also routes onActivityResult request codes to the parent's handlers. Three
 * parent methods are made to run on the main thread, and loadConfiguration is moved to a
 * background executor. IntentBuilder_ builds and starts intents aimed at this subclass.
 */
package cl.evravo.autentiamovil.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cl.evravo.autentiamovil.R;

import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavegationMenuActivity_
    extends NavegationMenuActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier; notifyViewChanged on it
     * reaches this activity's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class, so a second putBean for the same class replaces
     * the first bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, because registerOnViewChangedListener adds to whichever
        // notifier is current. The previous notifier is restored after super.onCreate so that
        // later registrations elsewhere are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the notifier is restored, but the overridden setContentView still fires
        // onViewChangedNotifier_, so the view fields are bound and afterViews runs only after
        // super.onCreate has finished.
        setContentView(R.layout.activity_navegation_menu);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Views are looked up in the activity's current content; the result is null when the id is
        // not in that layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds the view fields and reruns afterViews, so calling
        // setContentView twice runs afterViews twice.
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

    /**
     * Callers start the subclass through this builder rather than NavegationMenuActivity, so the
     * wiring in this class takes effect.
     */
    public static NavegationMenuActivity_ .IntentBuilder_ intent(Context context) {
        return new NavegationMenuActivity_ .IntentBuilder_(context);
    }

    /**
     * With the fragment form, the launch goes through the fragment, so results arrive in the
     * fragment's onActivityResult.
     */
    public static NavegationMenuActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new NavegationMenuActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast to the requested type; returns null when nothing was stored for that
        // class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups must succeed before afterViews runs; if an id is absent the field is null,
        // and a view of another type throws ClassCastException.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        navigationView = ((NavigationView) hasViews.internalFindViewById(R.id.nav_view));
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each known request code goes to one handler of the parent, and only some of those
        // handlers receive the data intent. Unknown codes reach default and are ignored after the
        // super call.
        switch (requestCode) {
            case  50 :
                onLoginResult(resultCode, data);
                break;
            case  49 :
                onRequestFingerprintAccessResult(resultCode, data);
                break;
            case  17 :
                onBlockFingerPrintResult(resultCode);
                break;
            case  273 :
                onBlockFingerRalletix(resultCode, data);
                break;
            case  18 :
                onBlockNFCResult(resultCode);
                break;
            case  19 :
                onBlockEvidenceOfflineResult(resultCode);
                break;
            case  16 :
                onBlockNewConfigResult(resultCode, data);
                break;
            case  20 :
                onBarcodeResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    void showProgressDownload() {
        // On the main thread the parent method runs inline, which keeps its order relative to the
        // caller. From any other thread it is posted to UiThreadExecutor with no delay, and the
        // call returns before the parent method has run.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.showProgressDownload();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NavegationMenuActivity_ .super.showProgressDownload();
                }

            }
            , 0L);
        }
    }

    @Override
    void dismissProgressDownload() {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.dismissProgressDownload();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NavegationMenuActivity_ .super.dismissProgressDownload();
                }

            }
            , 0L);
        }
    }

    /**
     * props is final so the Runnable can capture it; a caller off the main thread returns before
     * the properties are processed.
     */
    @Override
    void processProperties(final Properties props) {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.processProperties(props);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NavegationMenuActivity_ .super.processProperties(props);
                }

            }
            , 0L);
        }
    }

    @Override
    void loadConfiguration() {
        // The parent method always runs off the calling thread, even when called from the main
        // thread, and this method returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NavegationMenuActivity_.super.loadConfiguration();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught handler instead of being
                    // swallowed inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder for intents that target NavegationMenuActivity_, remembering the fragment when it is
     * built from one.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<NavegationMenuActivity_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NavegationMenuActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() becomes the builder's context, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), NavegationMenuActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is: the fragment if one was given, then an Activity context with
            // lastOptions, then plain startActivity. In that last case requestCode and options are
            // dropped and no result comes back.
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
