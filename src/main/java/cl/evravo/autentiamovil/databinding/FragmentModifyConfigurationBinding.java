/*
 * Binds the fragment_modify_configuration layout, a ScrollView root whose only bound child is an
 * included toolbar. bind finds the toolbar view by id, wraps it in a ToolBarBinding, and returns a
 * binding holding that and the root. If the toolbar id is missing, it throws a
 * NullPointerException naming it.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class FragmentModifyConfigurationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * A nested binding for the included toolbar; its views are reached through this field, not as
   * direct fields here.
   */
  @NonNull
  public final ToolBarBinding toolbar;

  private FragmentModifyConfigurationBinding(@NonNull ScrollView rootView,
      @NonNull ToolBarBinding toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModifyConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModifyConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching is the addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_modify_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModifyConfigurationBinding bind(@NonNull View rootView) {
    // The lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.toolbar;
      View binding_toolbar = ViewBindings.findChildViewById(rootView, id);
      if (binding_toolbar == null) {
        break missingId;
      }
      // Wrapping happens only after the null check, so ToolBarBinding.bind is never given null
      // from here.
      ToolBarBinding binding_toolbar1 = ToolBarBinding.bind(binding_toolbar);

      // Casting throws ClassCastException if the root is not a ScrollView.
      return new FragmentModifyConfigurationBinding((ScrollView) rootView, binding_toolbar1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
