/*
 * Binds the fragment_fingerprintreader_configuration layout: a LinearLayout root holding an
 * included header and a RecyclerView. bind finds the header view, wraps it with
 * LayoutHeadBinding.bind, then finds the RecyclerView. If either lookup fails, it throws a
 * NullPointerException naming that id; on success it goes through the private constructor.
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

public final class FragmentFingerprintreaderConfigurationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding for the included header; the header's views are reached through it rather
   * than as fields of this class.
   */
  @NonNull
  public final LayoutHeadBinding fragmentFingerprintHeader;

  /**
   * Only the view is bound here; no adapter or layout manager is set, and a RecyclerView shows no
   * items until the caller supplies both.
   */
  @NonNull
  public final RecyclerView rvFingerprintDevices;

  private FragmentFingerprintreaderConfigurationBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutHeadBinding fragmentFingerprintHeader,
      @NonNull RecyclerView rvFingerprintDevices) {
    this.rootView = rootView;
    this.fragmentFingerprintHeader = fragmentFingerprintHeader;
    this.rvFingerprintDevices = rvFingerprintDevices;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFingerprintreaderConfigurationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFingerprintreaderConfigurationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; the inflater never attaches, and the
    // addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_fingerprintreader_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFingerprintreaderConfigurationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A break lands on the throw with id still set to the lookup that failed. For example, with
    // the header found but no rv_fingerprint_devices, the message names rv_fingerprint_devices.
    missingId: {
      id = R.id.fragment_fingerprint_header;
      View fragmentFingerprintHeader = ViewBindings.findChildViewById(rootView, id);
      if (fragmentFingerprintHeader == null) {
        break missingId;
      }
      // The header binding is built before the RecyclerView is checked, so a failure inside
      // LayoutHeadBinding.bind surfaces first and propagates out of this bind.
      LayoutHeadBinding binding_fragmentFingerprintHeader = LayoutHeadBinding.bind(fragmentFingerprintHeader);

      id = R.id.rv_fingerprint_devices;
      RecyclerView rvFingerprintDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvFingerprintDevices == null) {
        break missingId;
      }

      return new FragmentFingerprintreaderConfigurationBinding((LinearLayout) rootView,
          binding_fragmentFingerprintHeader, rvFingerprintDevices);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
