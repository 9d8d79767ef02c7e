/*
 * Binds the activity_tester layout: a LinearLayout root with nine required children, namely four
 * Buttons, two ImageViews, a LinearLayout, a RelativeLayout and a TextView. inflate builds the
 * view tree and passes it to bind, which finds each child by id in a fixed order. It returns a
 * binding only if all nine are present, and otherwise throws NullPointerException naming the first
 * id it failed to find. All references are final, so a binding never points at a different view
 * later.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class ActivityTesterBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout; getRoot returns it as is.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btBack;

  @NonNull
  public final Button btBarcode;

  @NonNull
  public final Button btCedulaNueva;

  @NonNull
  public final Button btFingerprint;

  @NonNull
  public final Button btVerificaBase;

  @NonNull
  public final ImageView imgCedula;

  @NonNull
  public final LinearLayout linearBotones;

  @NonNull
  public final RelativeLayout rvPicture;

  @NonNull
  public final TextView txtNombre;

  /**
   * Reached only from bind after all nine lookups succeeded, so no argument is null.
   */
  private ActivityTesterBinding(@NonNull LinearLayout rootView, @NonNull ImageView btBack,
      @NonNull Button btBarcode, @NonNull Button btCedulaNueva, @NonNull Button btFingerprint,
      @NonNull Button btVerificaBase, @NonNull ImageView imgCedula,
      @NonNull LinearLayout linearBotones, @NonNull RelativeLayout rvPicture,
      @NonNull TextView txtNombre) {
    this.rootView = rootView;
    this.btBack = btBack;
    this.btBarcode = btBarcode;
    this.btCedulaNueva = btCedulaNueva;
    this.btFingerprint = btFingerprint;
    this.btVerificaBase = btVerificaBase;
    this.imgCedula = imgCedula;
    this.linearBotones = linearBotones;
    this.rvPicture = rvPicture;
    this.txtNombre = txtNombre;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with a null parent and false: the root is left unattached and gets no layout
   * params from a parent.
   */
  @NonNull
  public static ActivityTesterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTesterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root, which bind needs, and
    // not parent.
    View root = inflater.inflate(R.layout.activity_tester, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTesterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Checks run in constructor order; if bt_back and txt_nombre were both absent, only bt_back
    // would be reported.
    missingId: {
      id = R.id.bt_back;
      // bt_back is read as an ImageView, unlike the Button lookups after it; a view of another
      // type under this id throws ClassCastException here rather than reaching the break.
      ImageView btBack = ViewBindings.findChildViewById(rootView, id);
      if (btBack == null) {
        break missingId;
      }

      id = R.id.bt_barcode;
      Button btBarcode = ViewBindings.findChildViewById(rootView, id);
      if (btBarcode == null) {
        break missingId;
      }

      id = R.id.bt_cedula_nueva;
      Button btCedulaNueva = ViewBindings.findChildViewById(rootView, id);
      if (btCedulaNueva == null) {
        break missingId;
      }

      id = R.id.bt_fingerprint;
      Button btFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (btFingerprint == null) {
        break missingId;
      }

      id = R.id.bt_verifica_base;
      Button btVerificaBase = ViewBindings.findChildViewById(rootView, id);
      if (btVerificaBase == null) {
        break missingId;
      }

      id = R.id.img_cedula;
      ImageView imgCedula = ViewBindings.findChildViewById(rootView, id);
      if (imgCedula == null) {
        break missingId;
      }

      id = R.id.linear_botones;
      LinearLayout linearBotones = ViewBindings.findChildViewById(rootView, id);
      if (linearBotones == null) {
        break missingId;
      }

      id = R.id.rv_picture;
      // rv_picture is typed as a RelativeLayout, so the layout must use that class or a subclass
      // for this id.
      RelativeLayout rvPicture = ViewBindings.findChildViewById(rootView, id);
      if (rvPicture == null) {
        break missingId;
      }

      id = R.id.txt_nombre;
      TextView txtNombre = ViewBindings.findChildViewById(rootView, id);
      if (txtNombre == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top view is not a LinearLayout, even when all
      // children were found.
      return new ActivityTesterBinding((LinearLayout) rootView, btBack, btBarcode, btCedulaNueva,
          btFingerprint, btVerificaBase, imgCedula, linearBotones, rvPicture, txtNombre);
    }
    // id still holds the lookup that returned null, so the message names exactly the view that
    // stopped the binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
