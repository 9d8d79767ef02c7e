/*
 * Binds activity_signature_land, using the same seven child ids and view types as the
 * activity_signature binding above. Code can therefore read identically named fields from either
 * class, although the two share no type beyond ViewBinding. inflate builds the tree from this
 * layout and passes it to bind. bind looks up each child in turn and either returns a binding or
 * throws NullPointerException naming the first missing id.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

import com.github.gcacace.signaturepad.views.SignaturePad;

public final class ActivitySignatureLandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final Button finalizarButton;

  @NonNull
  public final Button reintentarButton;

  @NonNull
  public final LinearLayout signLayout;

  @NonNull
  public final SignaturePad signaturePad;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtPermisos;

  /**
   * Private so that instances come only from bind, once every lookup has returned non-null.
   */
  private ActivitySignatureLandBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonsContainer, @NonNull Button finalizarButton,
      @NonNull Button reintentarButton, @NonNull LinearLayout signLayout,
      @NonNull SignaturePad signaturePad, @NonNull Toolbar toolbar, @NonNull TextView txtPermisos) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.finalizarButton = finalizarButton;
    this.reintentarButton = reintentarButton;
    this.signLayout = signLayout;
    this.signaturePad = signaturePad;
    this.toolbar = toolbar;
    this.txtPermisos = txtPermisos;
  }

  /**
   * Returns the root LinearLayout as passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and false, so the root is neither attached nor given layout
   * params by a parent.
   */
  @NonNull
  public static ActivitySignatureLandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignatureLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This inflates activity_signature_land, the only difference from the activity_signature
    // binding; attachToRoot is false so the layout's own root is returned for bind.
    View root = inflater.inflate(R.layout.activity_signature_land, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignatureLandBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Order matters only for the error: with several ids missing, the first one in this sequence
    // is the one named.
    missingId: {
      id = R.id.buttons_container;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.finalizar_button;
      Button finalizarButton = ViewBindings.findChildViewById(rootView, id);
      if (finalizarButton == null) {
        break missingId;
      }

      id = R.id.reintentar_button;
      Button reintentarButton = ViewBindings.findChildViewById(rootView, id);
      if (reintentarButton == null) {
        break missingId;
      }

      id = R.id.sign_layout;
      LinearLayout signLayout = ViewBindings.findChildViewById(rootView, id);
      if (signLayout == null) {
        break missingId;
      }

      id = R.id.signature_pad;
      // A view with this id that is not a SignaturePad fails with ClassCastException here rather
      // than at the break.
      SignaturePad signaturePad = ViewBindings.findChildViewById(rootView, id);
      if (signaturePad == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_permisos;
      TextView txtPermisos = ViewBindings.findChildViewById(rootView, id);
      if (txtPermisos == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout; any other type throws
      // ClassCastException even when every child is present.
      return new ActivitySignatureLandBinding((LinearLayout) rootView, buttonsContainer,
          finalizarButton, reintentarButton, signLayout, signaturePad, toolbar, txtPermisos);
    }
    // Only a break reaches here, so id is the lookup that returned null; getResourceName makes it
    // readable for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
