/*
 * Binds one NFC-device card: a CardView root with an NFC image, a selection image and a
 * description text. inflate builds R.layout.card_view_nfc_devices and calls bind. bind finds each
 * of the three required views and either returns a binding whose fields are all non-null or throws
 * a NullPointerException naming the first missing id.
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

public final class CardViewNfcDevicesBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivNfc;

  @NonNull
  public final ImageView ivSelectedNfc;

  @NonNull
  public final TextView txtDescNfc;

  private CardViewNfcDevicesBinding(@NonNull CardView rootView, @NonNull ImageView ivNfc,
      @NonNull ImageView ivSelectedNfc, @NonNull TextView txtDescNfc) {
    this.rootView = rootView;
    this.ivNfc = ivNfc;
    this.ivSelectedNfc = ivSelectedNfc;
    this.txtDescNfc = txtDescNfc;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardViewNfcDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies LayoutParams during inflation, and it receives the card only when
   * attachToParent is true. In that case parent must not be null.
   */
  @NonNull
  public static CardViewNfcDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_view_nfc_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks iv_nfc, then iv_selected_nfc, then txt_desc_nfc. If, for example, iv_selected_nfc is
   * absent, id holds R.id.iv_selected_nfc at the break, and txt_desc_nfc is never looked up.
   */
  @NonNull
  public static CardViewNfcDevicesBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.iv_nfc;
      ImageView ivNfc = ViewBindings.findChildViewById(rootView, id);
      if (ivNfc == null) {
        break missingId;
      }

      id = R.id.iv_selected_nfc;
      ImageView ivSelectedNfc = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedNfc == null) {
        break missingId;
      }

      id = R.id.txt_desc_nfc;
      TextView txtDescNfc = ViewBindings.findChildViewById(rootView, id);
      if (txtDescNfc == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CardView, otherwise a ClassCastException is
      // thrown.
      return new CardViewNfcDevicesBinding((CardView) rootView, ivNfc, ivSelectedNfc, txtDescNfc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
