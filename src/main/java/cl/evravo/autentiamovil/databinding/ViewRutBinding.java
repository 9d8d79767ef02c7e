/*
 * Binds the view_rut layout, a LinearLayout root with the Button btAceptar and the EditText fields
 * etDv and etRut, so callers read both entries and handle the button through typed fields. inflate
 * delegates to bind, which requires all three children and throws naming the first one absent.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class ViewRutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btAceptar;

  @NonNull
  public final EditText etDv;

  @NonNull
  public final EditText etRut;

  private ViewRutBinding(@NonNull LinearLayout rootView, @NonNull Button btAceptar,
      @NonNull EditText etDv, @NonNull EditText etRut) {
    this.rootView = rootView;
    this.btAceptar = btAceptar;
    this.etDv = etDv;
    this.etRut = etRut;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout root for bind; parent gets
    // the view only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_rut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run bt_aceptar, et_dv, et_rut; if bt_aceptar is found but et_dv is absent, the
    // second check breaks, id holds et_dv, and et_rut is not searched for.
    missingId: {
      id = R.id.bt_aceptar;
      Button btAceptar = ViewBindings.findChildViewById(rootView, id);
      if (btAceptar == null) {
        break missingId;
      }

      id = R.id.et_dv;
      EditText etDv = ViewBindings.findChildViewById(rootView, id);
      if (etDv == null) {
        break missingId;
      }

      id = R.id.et_rut;
      EditText etRut = ViewBindings.findChildViewById(rootView, id);
      if (etRut == null) {
        break missingId;
      }

      // etDv and etRut share the type EditText, so swapping these two arguments would compile yet
      // store each view in the other field.
      return new ViewRutBinding((LinearLayout) rootView, btAceptar, etDv, etRut);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
