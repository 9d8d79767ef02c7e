/*
 * Binds the progress_layout layout: a LinearLayout root holding a Lottie LottieAnimationView,
 * lottie, and a TextView, tv_message. bind resolves both by id under the root, the animation
 * first. The public final fields then give callers direct access to both views for the life of the
 * binding.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

import com.airbnb.lottie.LottieAnimationView;

public final class ProgressLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as LottieAnimationView, so the view with the id lottie must be of that class or the
   * assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final LottieAnimationView lottie;

  @NonNull
  public final TextView tvMessage;

  private ProgressLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView lottie, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.lottie = lottie;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only to build the root's layout parameters from it; attaching
    // is left to the addView step.
    View root = inflater.inflate(R.layout.progress_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      LottieAnimationView lottie = ViewBindings.findChildViewById(rootView, R.id.lottie);
      if (lottie == null) {
        id = R.id.lottie;
        break missingId;
      }

      TextView tvMessage = ViewBindings.findChildViewById(rootView, R.id.tv_message);
      if (tvMessage == null) {
        id = R.id.tv_message;
        break missingId;
      }

      return new ProgressLayoutBinding((LinearLayout) rootView, lottie, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus the name from getResourceName. For example, when only
    // the text view is missing, the prefix is followed by a name of the form
    // package:id/tv_message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
