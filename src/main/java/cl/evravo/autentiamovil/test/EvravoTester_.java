/*
 * Concrete activity that adds what EvravoTester's annotations ask for: binding finger_button
 * whenever a layout is set, saving and restoring mFingerprintCurrentState, routing activity
 * results to the annotated handlers by request code, posting @UiThread methods to the main thread
 * and running @Background methods on BackgroundExecutor. onCreate installs its own view-change
 * notifier around the superclass onCreate and then sets the layout, whose setContentView override
 * fires onViewChanged to bind the button. Other screens start it through intent(...) and
 * IntentBuilder_.
 */
package cl.evravo.autentiamovil.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.reader.FingerprintImage;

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

public final class EvravoTester_
        extends EvravoTester
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Fired by each setContentView override; this activity registers as its listener in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs BeanHolder with one bean per class; putBean replaces any earlier bean for the same
     * class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so init_'s registration lands on this activity's notifier,
        // and state is restored before super.onCreate runs; the layout is set last, so
        // finger_button is still null during EvravoTester.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_tester);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each content-view variant notifies listeners, so finger_button is rebound whenever the
        // content changes.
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

    public static EvravoTester_.IntentBuilder_ intent(Context context) {
        return new EvravoTester_.IntentBuilder_(context);
    }

    public static EvravoTester_.IntentBuilder_ intent(Fragment fragment) {
        return new EvravoTester_.IntentBuilder_(fragment);
    }

    @Override
    public<T >T getBean(Class<T> clazz) {
        // Unchecked cast of the stored bean; null when nothing was stored for the class.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the button by id from the current layout.
        finger_button = ((Button) hasViews.internalFindViewById(R.id.bt_fingerprint));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_.
        outState.putSerializable("mFingerprintCurrentState", mFingerprintCurrentState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first launch has no bundle, so the default JUST_STARTING is kept.
        if (savedInstanceState == null) {
            return ;
        }
        mFingerprintCurrentState = ((InternalState) savedInstanceState.getSerializable("mFingerprintCurrentState"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Case values match REQUEST_INTENT_BARCODE_CEDULA (2), REQUEST_INTENT_INFO_CEDULA (3),
        // REQUEST_FINGERPRINT_ACCESS (49) and REQUEST_INTENT_BARCODE (1); other codes only reach
        // the superclass.
        switch (requestCode) {
            case 2:
                onBarcodeCedulaResult(data);
                break;
            case 3:
                onInfoCedulaResult(resultCode, data);
                break;
            case 49:
                onRequestFingerprintAccessResult(resultCode, data);
                break;
            case 1:
                onBarcodeResult(resultCode, data);
                break;
        }
    }

    @Override
    public void scanResult(final FingerprintImage image) {
        // Runs at once on the main thread; otherwise it is posted with no delay and the calling
        // thread continues without waiting, and the UI-thread overrides below follow the same
        // pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.scanResult(image);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    EvravoTester_.super.scanResult(image);
                }
            }, 0L);
        }
    }

    @Override
    void dismissProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dismissProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    EvravoTester_.super.dismissProgress();
                }
            }, 0L);
        }
    }

    @Override
    void showMessage(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMessage(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    EvravoTester_.super.showMessage(message);
                }
            }, 0L);
        }
    }

    @Override
    void showResult(final byte[] img_celuda) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showResult(img_celuda);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    EvravoTester_.super.showResult(img_celuda);
                }
            }, 0L);
        }
    }

    @Override
    void getInfo() {
        // Runs the superclass body on BackgroundExecutor and returns immediately; any Throwable
        // goes to the default uncaught-exception handler instead of being lost on the worker
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EvravoTester_.super.getInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getConnectionStatus() {
        // Same background dispatch as getInfo, so conexionTest returns while the check is still
        // running.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EvravoTester_.super.getConnectionStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * startForResult from a fragment delivers the result to that fragment; from an Activity
     * context it uses ActivityCompat with lastOptions; any other context falls back to
     * startActivity and no result is returned.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<EvravoTester_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EvravoTester_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EvravoTester_.class);
            fragmentSupport_ = fragment;
        }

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

    }

}
