/*
 * Supplies EvidenceOfflineFragment's layout and binds its view fields. During onCreate it installs
 * its own OnViewChangedNotifier so that init_ registers this instance as a listener, then puts
 * back the previous notifier. onCreateView inflates fragment_pending_evidence when the parent
 * returns no view. onViewCreated then notifies listeners, so onViewChanged looks up the three
 * views by id and calls afterViews. onDestroyView drops the view references, a class-keyed map
 * holds beans, and FragmentBuilder_ creates instances with arguments.
 */
package cl.evravo.autentiamovil.configuration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.evravo.autentiamovil.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EvidenceOfflineFragment_
    extends EvidenceOfflineFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener attaches to whichever notifier is current, so the swap
        // must surround init_; restoring afterwards leaves any outer notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before onCreateView or after onDestroyView return null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used whenever the parent returns null; attachToRoot is false because the fragment
            // manager adds the returned view itself.
            contentView_ = inflater.inflate(R.layout.fragment_pending_evidence, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old views be collected while the fragment instance survives, for
        // example on the back stack; the next view cycle rebinds them.
        contentView_ = null;
        _rvEvidenceOffline = null;
        _txtVacio = null;
        _btMenu = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static EvidenceOfflineFragment_.FragmentBuilder_ builder() {
        return new EvidenceOfflineFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super means afterViews runs only once the view exists and contentView_
        // is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private final Map<Class<?> , Object> beans_ = (new HashMap<>());

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; a class that was never put yields null.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the widget type declared for that id in the inflated layout.
        _rvEvidenceOffline = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_internal_data));
        _txtVacio = ((TextView) hasViews.internalFindViewById(R.id.txtVacio));
        _btMenu = ((ImageView) hasViews.internalFindViewById(R.id.bt_menu));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EvidenceOfflineFragment_.FragmentBuilder_, EvidenceOfflineFragment>
    {

        @Override
        public EvidenceOfflineFragment build() {
            // Always builds this subclass, so the view binding above takes effect; args holds
            // whatever was set through the inherited builder methods.
            EvidenceOfflineFragment_ fragment_ = new EvidenceOfflineFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
