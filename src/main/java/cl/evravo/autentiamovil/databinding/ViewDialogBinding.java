/*
 * Binds the view_dialog layout, a LinearLayout root holding the Button btAceptar and the TextView
 * txtMsg. Both inflate overloads delegate to bind, which checks each child in turn and either
 * returns a filled holder or throws for the first id it cannot find.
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

public final class ViewDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btAceptar;

  @NonNull
  public final TextView txtMsg;

  private ViewDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btAceptar,
      @NonNull TextView txtMsg) {
    this.rootView = rootView;
    this.btAceptar = btAceptar;
    this.txtMsg = txtMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The single-argument inflate passes attachToParent false, so it never reaches addView; a
    // caller passing true with a null parent gets a NullPointerException there.
    View root = inflater.inflate(R.layout.view_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // bt_aceptar is checked before txt_msg, so when both are missing the message names bt_aceptar
    // and txt_msg is never searched for.
    missingId: {
      id = R.id.bt_aceptar;
      Button btAceptar = ViewBindings.findChildViewById(rootView, id);
      if (btAceptar == null) {
        break missingId;
      }

      id = R.id.txt_msg;
      TextView txtMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtMsg == null) {
        break missingId;
      }

      return new ViewDialogBinding((LinearLayout) rootView, btAceptar, txtMsg);
    }
    // Only a break reaches this point; the exception text carries the resource name of the id that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
