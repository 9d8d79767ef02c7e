/*
 * Extends FingerprintReaderConfigurationFragment with layout inflation and view binding. onCreate
 * temporarily installs this instance's OnViewChangedNotifier so that init_ registers the fragment
 * as its listener, then restores the prior notifier. onCreateView falls back to
 * fragment_fingerprintreader_configuration, and onViewCreated fires the notifier. This leads
 * onViewChanged to fetch the recycler and menu button and call afterViews. View references are
 * cleared in onDestroyView, beans live in a class-keyed map, and FragmentBuilder_ produces
 * configured instances.
 */
package cl.evravo.autentiamovil.configuration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cl.evravo.autentiamovil.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FingerprintReaderConfigurationFragment_
    extends FingerprintReaderConfigurationFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with the notifier that is current at that moment, so the replacement has
        // to happen first and be undone after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no content view, every lookup yields null rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Applies only when the parent produced no view; attachToRoot is false because the
            // fragment manager attaches the returned view.
            contentView_ = inflater.inflate(R.layout.fragment_fingerprintreader_configuration, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these after super.onDestroyView releases the old views while the fragment
        // object may still be kept; a new view cycle rebinds them.
        contentView_ = null;
        _rvFingerprintDevices = null;
        _btMenu = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static FingerprintReaderConfigurationFragment_.FragmentBuilder_ builder() {
        return new FingerprintReaderConfigurationFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so afterViews sees a created view and a set contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private final Map<Class<?> , Object> beans_ = (new HashMap<>());

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; unknown classes return null.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids are declared with these widget types in the inflated layout.
        _rvFingerprintDevices = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_fingerprint_devices));
        _btMenu = ((ImageView) hasViews.internalFindViewById(R.id.bt_menu));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FingerprintReaderConfigurationFragment_.FragmentBuilder_, FingerprintReaderConfigurationFragment>
    {

        @Override
        public FingerprintReaderConfigurationFragment build() {
            // Returns the subclass so binding happens; args carries what was set through the
            // inherited builder calls.
            FingerprintReaderConfigurationFragment_ fragment_ = new FingerprintReaderConfigurationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
