/*
 * Subclass of CurrentConfigurationFragment that inflates the fragment_current_configuration
 * layout, binds its eight widgets, and keeps a bean map keyed by class. onCreate makes its own
 * OnViewChangedNotifier current while init_ registers this fragment, then restores the previous
 * notifier. onViewCreated fires the notifier, which calls onViewChanged, which binds every widget
 * and then runs afterViews. Instances come from builder().build(), which attaches the builder's
 * arguments.
 */
package cl.evravo.autentiamovil.configuration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cl.evravo.autentiamovil.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public  final class CurrentConfigurationFragment_
    extends CurrentConfigurationFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the span between onCreateView and onDestroyView, because
        // contentView_ is set only during that span.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so the swap must surround it.
        // Restoring afterwards leaves any outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent takes priority, and the layout is inflated only when super
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_current_configuration, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every reference after destruction, including the static progressBarAudit, turns
        // setOnOff into a no-op for all instances until a view is bound again.
        contentView_ = null;
        _etUrlBase = null;
        _etInstitution = null;
        _etCodeEnviroment = null;
        _etFingerprint = null;
        _etNFCReader = null;
        _etQuatityAudit = null;
        _btMenu = null;
        progressBarAudit = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Triggers onViewChanged, so the widgets are bound and afterViews runs only once the view
        // exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CurrentConfigurationFragment_.FragmentBuilder_ builder() {
        return new CurrentConfigurationFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field takes the widget with its layout id. afterViews, called at the end, uses
        // _btMenu and the text views, so these must all be bound first.
        _etUrlBase = ((TextView) hasViews.internalFindViewById(R.id.tv_url_base));
        _etInstitution = ((TextView) hasViews.internalFindViewById(R.id.tv_institucion));
        _etCodeEnviroment = ((TextView) hasViews.internalFindViewById(R.id.tv_ambiente));
        _etFingerprint = ((TextView) hasViews.internalFindViewById(R.id.tv_huellero));
        _etNFCReader = ((TextView) hasViews.internalFindViewById(R.id.tv_nfc));
        _etQuatityAudit = ((TextView) hasViews.internalFindViewById(R.id.tv_preauditoria));
        _btMenu = ((ImageView) hasViews.internalFindViewById(R.id.bt_menu));
        progressBarAudit = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBarAudit));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CurrentConfigurationFragment_.FragmentBuilder_ , CurrentConfigurationFragment>
    {


        @Override
        public CurrentConfigurationFragment build() {
            // The returned fragment is this subclass, so view binding and the notifier steps above
            // apply to it.
            CurrentConfigurationFragment_ fragment_ = new CurrentConfigurationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
            // A class that was never stored returns null, and calling putBean again with the same
            // class replaces the earlier bean.
            return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

}
