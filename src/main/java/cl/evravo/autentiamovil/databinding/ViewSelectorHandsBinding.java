/*
 * Binds the view_selector_hands layout, a LinearLayout root with the two ImageButtons manoDer and
 * manoIzq. inflate funnels into bind, which finds mano_der and then mano_izq and throws naming the
 * first that is absent.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class ViewSelectorHandsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton manoDer;

  @NonNull
  public final ImageButton manoIzq;

  private ViewSelectorHandsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton manoDer,
      @NonNull ImageButton manoIzq) {
    this.rootView = rootView;
    this.manoDer = manoDer;
    this.manoIzq = manoIzq;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSelectorHandsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSelectorHandsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that bind receives the layout root itself; it joins
    // parent only when attachToParent is true, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.view_selector_hands, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSelectorHandsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If mano_der is found but mano_izq is absent, the second check breaks with id set to
    // mano_izq, and the exception below names it.
    missingId: {
      id = R.id.mano_der;
      ImageButton manoDer = ViewBindings.findChildViewById(rootView, id);
      if (manoDer == null) {
        break missingId;
      }

      id = R.id.mano_izq;
      ImageButton manoIzq = ViewBindings.findChildViewById(rootView, id);
      if (manoIzq == null) {
        break missingId;
      }

      // Both arguments are ImageButtons, so their order must match the constructor or the fields
      // would be swapped without a compile error.
      return new ViewSelectorHandsBinding((LinearLayout) rootView, manoDer, manoIzq);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
