/*
 * Binds one fingerprint-device card: a CardView root holding a fingerprint image, a selection
 * image and a description text. inflate builds R.layout.card_view_firgerprint_devices and passes
 * its root to bind. bind looks up the three views and throws a NullPointerException naming the
 * first absent id. All three are required, so every field of a returned binding is non-null.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class CardViewFirgerprintDevicesBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivFingerprint;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView txtDescFingerprint;

  private CardViewFirgerprintDevicesBinding(@NonNull CardView rootView,
      @NonNull ImageView ivFingerprint, @NonNull ImageView ivSelected,
      @NonNull TextView txtDescFingerprint) {
    this.rootView = rootView;
    this.ivFingerprint = ivFingerprint;
    this.ivSelected = ivSelected;
    this.txtDescFingerprint = txtDescFingerprint;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardViewFirgerprintDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the parent with attachToParent false lets the parent shape LayoutParams while leaving
   * attachment to whoever owns the parent. If attachToParent is true, parent must be non-null.
   */
  @NonNull
  public static CardViewFirgerprintDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_view_firgerprint_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order iv_fingerprint, iv_selected, txt_desc_fingerprint. The first absent
   * one stops the search and is the one reported; later views are not checked.
   */
  @NonNull
  public static CardViewFirgerprintDevicesBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.iv_fingerprint;
      ImageView ivFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (ivFingerprint == null) {
        break missingId;
      }

      id = R.id.iv_selected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.txt_desc_fingerprint;
      TextView txtDescFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (txtDescFingerprint == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a CardView.
      return new CardViewFirgerprintDevicesBinding((CardView) rootView, ivFingerprint, ivSelected,
          txtDescFingerprint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
