/*
 * Binds the fragment_about layout: a LinearLayout root holding a Button, a nested LinearLayout and
 * a TextView. inflate builds the tree and passes its root to bind. bind looks up the three ids in
 * turn and throws a NullPointerException naming the first one missing. Otherwise the private
 * constructor stores the views it found.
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

public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAceptTerms;

  @NonNull
  public final LinearLayout llDisclamerButtons;

  @NonNull
  public final TextView txtAbout;

  private FragmentAboutBinding(@NonNull LinearLayout rootView, @NonNull Button btnAceptTerms,
      @NonNull LinearLayout llDisclamerButtons, @NonNull TextView txtAbout) {
    this.rootView = rootView;
    this.btnAceptTerms = btnAceptTerms;
    this.llDisclamerButtons = llDisclamerButtons;
    this.txtAbout = txtAbout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout params are not applied until it is placed in a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching, if requested, is the addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A break skips the return and lands on the throw with id set to the lookup that failed. For
    // example, if txt_about is absent, the first two lookups succeed and the message names
    // txt_about.
    missingId: {
      id = R.id.btn_acept_terms;
      Button btnAceptTerms = ViewBindings.findChildViewById(rootView, id);
      if (btnAceptTerms == null) {
        break missingId;
      }

      id = R.id.ll_disclamer_buttons;
      LinearLayout llDisclamerButtons = ViewBindings.findChildViewById(rootView, id);
      if (llDisclamerButtons == null) {
        break missingId;
      }

      id = R.id.txt_about;
      TextView txtAbout = ViewBindings.findChildViewById(rootView, id);
      if (txtAbout == null) {
        break missingId;
      }

      // The cast runs only after all three lookups succeed and throws ClassCastException if the
      // root is not a LinearLayout.
      return new FragmentAboutBinding((LinearLayout) rootView, btnAceptTerms, llDisclamerButtons,
          txtAbout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
