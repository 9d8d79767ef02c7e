/*
 * Holds typed references to the views of the fragment_nfc_configuration layout: a header bound
 * through LayoutHeadBinding and the RecyclerView rv_nfc_devices. Both inflate overloads end in
 * bind, which looks up each required id under the root. The private constructor is the only place
 * the public final fields are set, and bind calls it only after every view is found, so a returned
 * object always has all of them.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class FragmentNfcConfigurationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding rather than a raw view; its getRoot() is the header view found under this
   * root.
   */
  @NonNull
  public final LayoutHeadBinding fragmentNfcHeader;

  @NonNull
  public final RecyclerView rvNfcDevices;

  private FragmentNfcConfigurationBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutHeadBinding fragmentNfcHeader, @NonNull RecyclerView rvNfcDevices) {
    this.rootView = rootView;
    this.fragmentNfcHeader = fragmentNfcHeader;
    this.rvNfcDevices = rvNfcDevices;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNfcConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNfcConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout parameters from parent.
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_nfc_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNfcConfigurationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      View fragmentNfcHeader = ViewBindings.findChildViewById(rootView, R.id.fragment_nfc_header);
      if (fragmentNfcHeader == null) {
        id = R.id.fragment_nfc_header;
        break missingId;
      }
      // LayoutHeadBinding.bind throws if its own evravoImage or bt_menu is missing. In that case
      // the exception names that inner id, and rv_nfc_devices is never checked.
      LayoutHeadBinding binding_fragmentNfcHeader = LayoutHeadBinding.bind(fragmentNfcHeader);

      RecyclerView rvNfcDevices = ViewBindings.findChildViewById(rootView, R.id.rv_nfc_devices);
      if (rvNfcDevices == null) {
        id = R.id.rv_nfc_devices;
        break missingId;
      }

      return new FragmentNfcConfigurationBinding((LinearLayout) rootView, binding_fragmentNfcHeader,
          rvNfcDevices);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
