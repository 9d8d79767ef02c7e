/*
 * Adds layout inflation and view binding to NFCReaderConfigurationFragment. onCreate swaps in this
 * instance's OnViewChangedNotifier while init_ registers the fragment as its listener, then
 * restores the earlier notifier. onCreateView falls back to fragment_nfc_configuration, and
 * onViewCreated fires the notifier. onViewChanged then binds the recycler and menu button and
 * calls afterViews. onDestroyView clears the view references, a class-keyed map stores beans, and
 * FragmentBuilder_ creates instances carrying arguments.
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

public final class NFCReaderConfigurationFragment_
    extends NFCReaderConfigurationFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ targets the current notifier, so the swap must come first and be
        // reverted after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Outside the view lifetime every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used when the parent gives no view; not attached to container because the fragment
            // manager adds it.
            contentView_ = inflater.inflate(R.layout.fragment_nfc_configuration, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the old views while the fragment object may persist; the next view cycle
        // rebinds them.
        contentView_ = null;
        _rvNFCDevices = null;
        _btMenu = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static NFCReaderConfigurationFragment_.FragmentBuilder_ builder() {
        return new NFCReaderConfigurationFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super so afterViews runs against a fully created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private final Map<Class<?> , Object> beans_ = (new HashMap<>());

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; a class with no stored bean gives null.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids have these widget types in the inflated layout.
        _rvNFCDevices = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_nfc_devices));
        _btMenu = ((ImageView) hasViews.internalFindViewById(R.id.bt_menu));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NFCReaderConfigurationFragment_.FragmentBuilder_, NFCReaderConfigurationFragment>
    {

        @Override
        public NFCReaderConfigurationFragment build() {
            // Builds the subclass so view binding applies; args holds values set through the
            // inherited builder.
            NFCReaderConfigurationFragment_ fragment_ = new NFCReaderConfigurationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
