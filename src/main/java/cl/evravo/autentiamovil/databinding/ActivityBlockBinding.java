/*
 * Wraps the activity_block layout so callers reach its blur lock view and image without casting.
 * Either inflate variant builds the view tree and hands it to bind. bind looks up both children by
 * id, casts the root to RelativeLayout and throws a NullPointerException naming the first id it
 * cannot find.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

import com.nightonke.blurlockview.BlurLockView;

public final class ActivityBlockBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BlurLockView blurlockview;

  @NonNull
  public final ImageView imgBlock;

  private ActivityBlockBinding(@NonNull RelativeLayout rootView,
      @NonNull BlurLockView blurlockview, @NonNull ImageView imgBlock) {
    this.rootView = rootView;
    this.blurlockview = blurlockview;
    this.imgBlock = imgBlock;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from any container and is not
   * attached.
   */
  @NonNull
  public static ActivityBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so attaching happens only through the addView below; a
    // true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBlockBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id pointing at the view that
    // was missing.
    missingId: {
      id = R.id.blurlockview;
      BlurLockView blurlockview = ViewBindings.findChildViewById(rootView, id);
      if (blurlockview == null) {
        break missingId;
      }

      id = R.id.img_block;
      ImageView imgBlock = ViewBindings.findChildViewById(rootView, id);
      if (imgBlock == null) {
        break missingId;
      }

      return new ActivityBlockBinding((RelativeLayout) rootView, blurlockview, imgBlock);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
