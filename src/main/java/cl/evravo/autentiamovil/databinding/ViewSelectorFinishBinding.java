/*
 * Binds the view_selector_finish layout, a LinearLayout root with the Buttons btFinalizar and
 * btReintentar. Both inflate overloads end in bind, which requires both buttons; the holder keeps
 * no other state.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class ViewSelectorFinishBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btFinalizar;

  @NonNull
  public final Button btReintentar;

  private ViewSelectorFinishBinding(@NonNull LinearLayout rootView, @NonNull Button btFinalizar,
      @NonNull Button btReintentar) {
    this.rootView = rootView;
    this.btFinalizar = btFinalizar;
    this.btReintentar = btReintentar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSelectorFinishBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSelectorFinishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation leaves the view unattached so bind gets the layout root; it is added to parent
    // only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_selector_finish, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSelectorFinishBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // bt_finalizar is looked up before bt_reintentar, so if bt_finalizar is absent the message
    // names it and the second lookup is skipped.
    missingId: {
      id = R.id.bt_finalizar;
      Button btFinalizar = ViewBindings.findChildViewById(rootView, id);
      if (btFinalizar == null) {
        break missingId;
      }

      id = R.id.bt_reintentar;
      Button btReintentar = ViewBindings.findChildViewById(rootView, id);
      if (btReintentar == null) {
        break missingId;
      }

      // Both Buttons share a type, so swapping these two arguments would compile but cross the
      // fields.
      return new ViewSelectorFinishBinding((LinearLayout) rootView, btFinalizar, btReintentar);
    }
    // Only a break reaches here, with id naming the button that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
