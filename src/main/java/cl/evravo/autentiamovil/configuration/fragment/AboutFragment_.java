/*
 * Subclass of AboutFragment that inflates the fragment_about layout, binds txt_about once the view
 * exists, and keeps a bean map keyed by class. During onCreate it installs its own
 * OnViewChangedNotifier as the current one, so the registration in init_ goes to it, and then
 * restores the previous notifier. onViewCreated later fires that notifier, which calls
 * onViewChanged, which binds the view and runs afterViews. Instances come from builder().build(),
 * which attaches the builder's arguments.
 */
package cl.evravo.autentiamovil.configuration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cl.evravo.autentiamovil.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public  final class AboutFragment_
    extends AboutFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    /**
     * Returns null before onCreateView and after onDestroyView, because contentView_ is set only
     * between those two calls.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so this swap must surround it.
        // Restoring the previous notifier afterwards leaves any outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent takes priority. Only a null from super causes the layout
        // to be inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_about, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references after destruction keeps stale widgets from being reached
        // through this fragment.
        contentView_ = null;
        _txtAbout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // This call triggers onViewChanged, so binding and afterViews happen only after the view
        // has been created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AboutFragment_.FragmentBuilder_ builder() {
        return new AboutFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        _txtAbout = ((TextView) hasViews.internalFindViewById(R.id.txt_about));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AboutFragment_.FragmentBuilder_ , AboutFragment>
    {


        @Override
        public AboutFragment build() {
            AboutFragment_ fragment_ = new AboutFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * A class that was never stored returns null, and calling putBean again with the same class
     * replaces the earlier bean.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
            return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

}
