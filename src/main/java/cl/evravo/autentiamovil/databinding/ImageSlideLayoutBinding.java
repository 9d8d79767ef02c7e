/*
 * Binds the image_slide_layout layout, a LinearLayout root holding one required ImageView,
 * hand_image. inflate builds the view tree and passes it to bind. bind either returns an object
 * holding both views or throws a NullPointerException naming hand_image when it is absent.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class ImageSlideLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView handImage;

  private ImageSlideLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView handImage) {
    this.rootView = rootView;
    this.handImage = handImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageSlideLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageSlideLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.image_slide_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageSlideLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      ImageView handImage = ViewBindings.findChildViewById(rootView, R.id.hand_image);
      if (handImage == null) {
        id = R.id.hand_image;
        break missingId;
      }

      // The LinearLayout cast runs only after hand_image is found, so a missing image is reported
      // before a wrong root type.
      return new ImageSlideLayoutBinding((LinearLayout) rootView, handImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
