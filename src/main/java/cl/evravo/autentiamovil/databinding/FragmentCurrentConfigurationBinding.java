/*
 * Binds the fragment_current_configuration layout: a LinearLayout root with an included header, a
 * ProgressBar and six TextViews. bind finds the header's root view and wraps it with
 * LayoutHeadBinding.bind, so callers reach the header's own views through
 * fragmentCurrentConfigHeader. It then looks up the remaining seven ids. Any id not found stops
 * bind with a NullPointerException naming it; otherwise the private constructor stores all eight
 * references.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class FragmentCurrentConfigurationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is a nested binding rather than a View: the included layout's views are reached through
   * it, and fragmentCurrentConfigHeader.getRoot() gives the header's root.
   */
  @NonNull
  public final LayoutHeadBinding fragmentCurrentConfigHeader;

  @NonNull
  public final ProgressBar progressBarAudit;

  @NonNull
  public final TextView tvAmbiente;

  @NonNull
  public final TextView tvHuellero;

  @NonNull
  public final TextView tvInstitucion;

  @NonNull
  public final TextView tvNfc;

  @NonNull
  public final TextView tvPreauditoria;

  @NonNull
  public final TextView tvUrlBase;

  private FragmentCurrentConfigurationBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutHeadBinding fragmentCurrentConfigHeader,
      @NonNull ProgressBar progressBarAudit, @NonNull TextView tvAmbiente,
      @NonNull TextView tvHuellero, @NonNull TextView tvInstitucion, @NonNull TextView tvNfc,
      @NonNull TextView tvPreauditoria, @NonNull TextView tvUrlBase) {
    this.rootView = rootView;
    this.fragmentCurrentConfigHeader = fragmentCurrentConfigHeader;
    this.progressBarAudit = progressBarAudit;
    this.tvAmbiente = tvAmbiente;
    this.tvHuellero = tvHuellero;
    this.tvInstitucion = tvInstitucion;
    this.tvNfc = tvNfc;
    this.tvPreauditoria = tvPreauditoria;
    this.tvUrlBase = tvUrlBase;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCurrentConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout params are not applied until it is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCurrentConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's layout params; attaching is done by the addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_current_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCurrentConfigurationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A null from any lookup breaks to the throw with id naming it. For example, with tv_nfc
    // missing, the header, the progress bar and three earlier TextViews pass, and the message
    // names tv_nfc.
    missingId: {
      id = R.id.fragment_current_config_header;
      View fragmentCurrentConfigHeader = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCurrentConfigHeader == null) {
        break missingId;
      }
      // The header is wrapped in its own binding before the next lookup, so an exception from
      // LayoutHeadBinding.bind ends this bind before progressBarAudit is checked; it is not caught
      // here.
      LayoutHeadBinding binding_fragmentCurrentConfigHeader = LayoutHeadBinding.bind(fragmentCurrentConfigHeader);

      id = R.id.progressBarAudit;
      ProgressBar progressBarAudit = ViewBindings.findChildViewById(rootView, id);
      if (progressBarAudit == null) {
        break missingId;
      }

      id = R.id.tv_ambiente;
      TextView tvAmbiente = ViewBindings.findChildViewById(rootView, id);
      if (tvAmbiente == null) {
        break missingId;
      }

      id = R.id.tv_huellero;
      TextView tvHuellero = ViewBindings.findChildViewById(rootView, id);
      if (tvHuellero == null) {
        break missingId;
      }

      id = R.id.tv_institucion;
      TextView tvInstitucion = ViewBindings.findChildViewById(rootView, id);
      if (tvInstitucion == null) {
        break missingId;
      }

      id = R.id.tv_nfc;
      TextView tvNfc = ViewBindings.findChildViewById(rootView, id);
      if (tvNfc == null) {
        break missingId;
      }

      id = R.id.tv_preauditoria;
      TextView tvPreauditoria = ViewBindings.findChildViewById(rootView, id);
      if (tvPreauditoria == null) {
        break missingId;
      }

      id = R.id.tv_url_base;
      TextView tvUrlBase = ViewBindings.findChildViewById(rootView, id);
      if (tvUrlBase == null) {
        break missingId;
      }

      // Stores the header binding, not the raw header view; the root cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new FragmentCurrentConfigurationBinding((LinearLayout) rootView,
          binding_fragmentCurrentConfigHeader, progressBarAudit, tvAmbiente, tvHuellero,
          tvInstitucion, tvNfc, tvPreauditoria, tvUrlBase);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
