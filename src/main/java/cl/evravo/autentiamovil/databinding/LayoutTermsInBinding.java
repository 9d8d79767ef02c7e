/*
 * Binds the layout_terms_in layout: two Buttons, btn_acept_terms and btn_cancel_terms, a
 * LinearLayout ll_disclamer_buttons and a TextView tv_text_terms, under a LinearLayout root. The
 * root is also exposed as linearLayoutTerms, so that field and getRoot() return the same object.
 * bind looks up the views in declaration order and stops at the first missing one. It then throws
 * a NullPointerException that carries that view's resource name.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class LayoutTermsInBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAceptTerms;

  @NonNull
  public final Button btnCancelTerms;

  /**
   * No lookup backs this field; it is rootView cast to LinearLayout.
   */
  @NonNull
  public final LinearLayout linearLayoutTerms;

  /**
   * A container looked up by id. bind does not tie the two buttons to it; they are found by
   * searching from the root.
   */
  @NonNull
  public final LinearLayout llDisclamerButtons;

  @NonNull
  public final TextView tvTextTerms;

  private LayoutTermsInBinding(@NonNull LinearLayout rootView, @NonNull Button btnAceptTerms,
      @NonNull Button btnCancelTerms, @NonNull LinearLayout linearLayoutTerms,
      @NonNull LinearLayout llDisclamerButtons, @NonNull TextView tvTextTerms) {
    this.rootView = rootView;
    this.btnAceptTerms = btnAceptTerms;
    this.btnCancelTerms = btnCancelTerms;
    this.linearLayoutTerms = linearLayoutTerms;
    this.llDisclamerButtons = llDisclamerButtons;
    this.tvTextTerms = tvTextTerms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTermsInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTermsInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_terms_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTermsInBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      Button btnAceptTerms = ViewBindings.findChildViewById(rootView, R.id.btn_acept_terms);
      if (btnAceptTerms == null) {
        id = R.id.btn_acept_terms;
        break missingId;
      }

      Button btnCancelTerms = ViewBindings.findChildViewById(rootView, R.id.btn_cancel_terms);
      if (btnCancelTerms == null) {
        id = R.id.btn_cancel_terms;
        break missingId;
      }

      // This cast comes after the two button lookups. If the root is not a LinearLayout, a missing
      // button is reported first; otherwise a ClassCastException is thrown here before
      // ll_disclamer_buttons is checked.
      LinearLayout linearLayoutTerms = (LinearLayout) rootView;

      LinearLayout llDisclamerButtons = ViewBindings.findChildViewById(rootView, R.id.ll_disclamer_buttons);
      if (llDisclamerButtons == null) {
        id = R.id.ll_disclamer_buttons;
        break missingId;
      }

      TextView tvTextTerms = ViewBindings.findChildViewById(rootView, R.id.tv_text_terms);
      if (tvTextTerms == null) {
        id = R.id.tv_text_terms;
        break missingId;
      }

      return new LayoutTermsInBinding((LinearLayout) rootView, btnAceptTerms, btnCancelTerms,
          linearLayoutTerms, llDisclamerButtons, tvTextTerms);
    }
    // For example, with only tv_text_terms missing, the message is the prefix followed by the
    // resource name of tv_text_terms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
