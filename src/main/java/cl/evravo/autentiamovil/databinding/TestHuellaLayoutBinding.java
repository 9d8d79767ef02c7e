/*
 * Wraps the test_huella_layout view tree in a holder whose root is a LinearLayout and which
 * exposes the ImageView ivDefaultImage and the TextView tvCopiar. Both inflate overloads end in
 * bind, and callers with an existing root can call bind directly. bind resolves each child by id
 * once, so later code reads the final fields instead of repeating lookups.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class TestHuellaLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivDefaultImage;

  @NonNull
  public final TextView tvCopiar;

  private TestHuellaLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivDefaultImage, @NonNull TextView tvCopiar) {
    this.rootView = rootView;
    this.ivDefaultImage = ivDefaultImage;
    this.tvCopiar = tvCopiar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestHuellaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestHuellaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated with attachToRoot false so that the new layout root comes back
    // and can be passed to bind. parent still supplies layout parameters, and the view is added to
    // it afterwards only when attachToParent is true; that case needs a non-null parent, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.test_huella_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestHuellaLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the last id tried, so a break leaves it naming the first view that was not
    // found. For example, with iv_default_image present and tv_copiar absent, the exception names
    // tv_copiar. A root that is not a LinearLayout fails the cast below with ClassCastException.
    missingId: {
      id = R.id.iv_default_image;
      ImageView ivDefaultImage = ViewBindings.findChildViewById(rootView, id);
      if (ivDefaultImage == null) {
        break missingId;
      }

      id = R.id.tv_copiar;
      TextView tvCopiar = ViewBindings.findChildViewById(rootView, id);
      if (tvCopiar == null) {
        break missingId;
      }

      return new TestHuellaLayoutBinding((LinearLayout) rootView, ivDefaultImage, tvCopiar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
