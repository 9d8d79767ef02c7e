/*
 * Binds the layout_test_result_fragment layout: two action Buttons, an ImageView iv_default_image,
 * a LinearLayout ll_action_buttons and two TextViews, tv_sub_title and tv_title, under a
 * LinearLayout root. The root is stored twice, as rootView and as linearLayoutTerms, the same
 * field name LayoutTermsInBinding uses for its root. inflate always hands the new tree to bind.
 * bind either fills every field through the private constructor or throws, so callers never get a
 * partly bound object.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class LayoutTestResultFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnFirstAction;

  @NonNull
  public final Button btnSecondAction;

  @NonNull
  public final ImageView ivDefaultImage;

  /**
   * Not found by id; it is the root itself, so it equals getRoot().
   */
  @NonNull
  public final LinearLayout linearLayoutTerms;

  @NonNull
  public final LinearLayout llActionButtons;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  private LayoutTestResultFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnFirstAction, @NonNull Button btnSecondAction,
      @NonNull ImageView ivDefaultImage, @NonNull LinearLayout linearLayoutTerms,
      @NonNull LinearLayout llActionButtons, @NonNull TextView tvSubTitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnFirstAction = btnFirstAction;
    this.btnSecondAction = btnSecondAction;
    this.ivDefaultImage = ivDefaultImage;
    this.linearLayoutTerms = linearLayoutTerms;
    this.llActionButtons = llActionButtons;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTestResultFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): with no parent, the root gets no layout
    // parameters from a container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTestResultFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_test_result_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTestResultFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The steps run in a fixed order: btn_first_action, btn_second_action, iv_default_image,
      // then the root cast, ll_action_buttons, tv_sub_title and tv_title. The first failure ends
      // bind.
      Button btnFirstAction = ViewBindings.findChildViewById(rootView, R.id.btn_first_action);
      if (btnFirstAction == null) {
        id = R.id.btn_first_action;
        break missingId;
      }

      Button btnSecondAction = ViewBindings.findChildViewById(rootView, R.id.btn_second_action);
      if (btnSecondAction == null) {
        id = R.id.btn_second_action;
        break missingId;
      }

      ImageView ivDefaultImage = ViewBindings.findChildViewById(rootView, R.id.iv_default_image);
      if (ivDefaultImage == null) {
        id = R.id.iv_default_image;
        break missingId;
      }

      // Because this cast comes after three lookups, a root that is a ViewGroup but not a
      // LinearLayout fails here with a ClassCastException only once both buttons and the image
      // exist.
      LinearLayout linearLayoutTerms = (LinearLayout) rootView;

      LinearLayout llActionButtons = ViewBindings.findChildViewById(rootView, R.id.ll_action_buttons);
      if (llActionButtons == null) {
        id = R.id.ll_action_buttons;
        break missingId;
      }

      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, R.id.tv_sub_title);
      if (tvSubTitle == null) {
        id = R.id.tv_sub_title;
        break missingId;
      }

      TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tv_title);
      if (tvTitle == null) {
        id = R.id.tv_title;
        break missingId;
      }

      // The root is cast again here; this cannot fail because the same cast already succeeded
      // above.
      return new LayoutTestResultFragmentBinding((LinearLayout) rootView, btnFirstAction,
          btnSecondAction, ivDefaultImage, linearLayoutTerms, llActionButtons, tvSubTitle, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
