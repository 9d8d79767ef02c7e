/*
 * Binds the layout_terms layout: a LinearLayout root with a TextView TandCTitle, a Button
 * btn_acept_terms and a TextView tv_text_terms. bind checks them in that order, so the exception
 * names the earliest missing one. For example, a layout lacking both the button and tv_text_terms
 * reports only btn_acept_terms. The ids btn_acept_terms and tv_text_terms also appear in
 * LayoutTermsInBinding, and each binding resolves them only under its own root.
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

public final class LayoutTermsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field name keeps the capitalisation of the layout id TandCTitle, so it starts with a
   * capital letter.
   */
  @NonNull
  public final TextView TandCTitle;

  @NonNull
  public final Button btnAceptTerms;

  @NonNull
  public final TextView tvTextTerms;

  private LayoutTermsBinding(@NonNull LinearLayout rootView, @NonNull TextView TandCTitle,
      @NonNull Button btnAceptTerms, @NonNull TextView tvTextTerms) {
    this.rootView = rootView;
    this.TandCTitle = TandCTitle;
    this.btnAceptTerms = btnAceptTerms;
    this.tvTextTerms = tvTextTerms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTermsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null here only when attachToParent is false.
    View root = inflater.inflate(R.layout.layout_terms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTermsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      TextView TandCTitle = ViewBindings.findChildViewById(rootView, R.id.TandCTitle);
      if (TandCTitle == null) {
        id = R.id.TandCTitle;
        break missingId;
      }

      Button btnAceptTerms = ViewBindings.findChildViewById(rootView, R.id.btn_acept_terms);
      if (btnAceptTerms == null) {
        id = R.id.btn_acept_terms;
        break missingId;
      }

      TextView tvTextTerms = ViewBindings.findChildViewById(rootView, R.id.tv_text_terms);
      if (tvTextTerms == null) {
        id = R.id.tv_text_terms;
        break missingId;
      }

      // All three views were found under this root, so the root cast is the last step in bind that
      // can fail.
      return new LayoutTermsBinding((LinearLayout) rootView, TandCTitle, btnAceptTerms, tvTextTerms);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
