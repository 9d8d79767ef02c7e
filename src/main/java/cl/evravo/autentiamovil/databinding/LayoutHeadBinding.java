/*
 * Binds the layout_head layout: a ConstraintLayout root with two ImageViews, evravoImage and
 * bt_menu. FragmentNfcConfigurationBinding and FragmentPendingEvidenceBinding call bind on the
 * header view they find. Any failure here therefore surfaces while binding those screens, with
 * this layout's ids in the message. The two inflate overloads serve callers that build the header
 * on its own.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class LayoutHeadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView evravoImage;

  /**
   * Looked up by the id bt_menu. Renaming that id in the layout needs a matching change in bind.
   */
  @NonNull
  public final ImageView btMenu;

  private LayoutHeadBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView evravoImage,
      @NonNull ImageView btMenu) {
    this.rootView = rootView;
    this.evravoImage = evravoImage;
    this.btMenu = btMenu;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from attaching the view. Attaching happens below only when
    // attachToParent is set, so parent supplies just the layout parameters.
    View root = inflater.inflate(R.layout.layout_head, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHeadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // evravoImage is checked before bt_menu. If both are missing, only evravoImage is named.
      ImageView evravoImage = ViewBindings.findChildViewById(rootView, R.id.evravoImage);
      if (evravoImage == null) {
        id = R.id.evravoImage;
        break missingId;
      }

      ImageView btMenu = ViewBindings.findChildViewById(rootView, R.id.bt_menu);
      if (btMenu == null) {
        id = R.id.bt_menu;
        break missingId;
      }

      // A header whose root is not a ConstraintLayout throws a ClassCastException here, but only
      // after both images have been found.
      return new LayoutHeadBinding((ConstraintLayout) rootView, evravoImage, btMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
