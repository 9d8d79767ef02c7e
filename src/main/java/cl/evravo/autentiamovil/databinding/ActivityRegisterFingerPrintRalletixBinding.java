/*
 * Turns the activity_register_finger_print_ralletix layout into one object whose public fields
 * hold sixteen child views and whose getRoot returns the LinearLayoutCompat at the top. Callers
 * get an instance from inflate, which builds the view tree from the layout and then passes it to
 * bind, or from bind alone when the tree already exists. bind looks up every child by id in a
 * fixed order and stops at the first one that is absent. An instance therefore exists only when
 * all sixteen were found, and its references cannot change afterwards because every field is
 * final.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import cl.evravo.autentiamovil.R;

/**
 * Holds typed references to the views of activity_register_finger_print_ralletix. Every field is
 * non-null because bind throws rather than build an instance with a missing view.
 */
public final class ActivityRegisterFingerPrintRalletixBinding implements ViewBinding {
  /**
   * The view given to bind, kept as the layout's top-level type; getRoot hands it back unchanged.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ImageView arrowLeft;

  @NonNull
  public final ImageView arrowRight;

  @NonNull
  public final Button btSend;

  @NonNull
  public final Button btSend2;

  @NonNull
  public final Button btnCancelar;

  @NonNull
  public final EditText etRut;

  @NonNull
  public final ViewPager handPager;

  @NonNull
  public final ImageView ivHands;

  @NonNull
  public final LinearLayout llAttempts;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final LinearLayout llSelectHand;

  @NonNull
  public final Spinner spInstitution;

  @NonNull
  public final TextView tvFingerEnabled;

  @NonNull
  public final TextView tvHelpVerification;

  @NonNull
  public final TextView tvIntentosNfc;

  @NonNull
  public final TextView tvRut;

  /**
   * Private so that only bind creates instances, after it has checked every argument for null; the
   * constructor itself stores each reference as given and checks nothing.
   */
  private ActivityRegisterFingerPrintRalletixBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ImageView arrowLeft, @NonNull ImageView arrowRight, @NonNull Button btSend,
      @NonNull Button btSend2, @NonNull Button btnCancelar, @NonNull EditText etRut,
      @NonNull ViewPager handPager, @NonNull ImageView ivHands, @NonNull LinearLayout llAttempts,
      @NonNull LinearLayout llContent, @NonNull LinearLayout llSelectHand,
      @NonNull Spinner spInstitution, @NonNull TextView tvFingerEnabled,
      @NonNull TextView tvHelpVerification, @NonNull TextView tvIntentosNfc,
      @NonNull TextView tvRut) {
    this.rootView = rootView;
    this.arrowLeft = arrowLeft;
    this.arrowRight = arrowRight;
    this.btSend = btSend;
    this.btSend2 = btSend2;
    this.btnCancelar = btnCancelar;
    this.etRut = etRut;
    this.handPager = handPager;
    this.ivHands = ivHands;
    this.llAttempts = llAttempts;
    this.llContent = llContent;
    this.llSelectHand = llSelectHand;
    this.spInstitution = spInstitution;
    this.tvFingerEnabled = tvFingerEnabled;
    this.tvHelpVerification = tvHelpVerification;
    this.tvIntentosNfc = tvIntentosNfc;
    this.tvRut = tvRut;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayoutCompat, so callers can use layout-specific
   * methods without casting.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false: the root is attached nowhere and gets no layout
   * params from a parent, so the caller must add it somewhere itself.
   */
  @NonNull
  public static ActivityRegisterFingerPrintRalletixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because the attach branch calls addView
   * on it.
   */
  @NonNull
  public static ActivityRegisterFingerPrintRalletixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own top view rather than
    // parent, which is what bind expects; a non-null parent still supplies layout params for that
    // view.
    View root = inflater.inflate(R.layout.activity_register_finger_print_ralletix, parent, false);
    if (attachToParent) {
      // Attaching here instead of through the inflater keeps root pointing at the layout's top
      // view while still adding it to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding only when every required view is present; otherwise it throws
   * NullPointerException naming the resource instead of returning a partly filled object.
   */
  @NonNull
  public static ActivityRegisterFingerPrintRalletixBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups follow the constructor's parameter order, so the first absent id in that order is
    // the one reported: if both arrow_left and tv_rut are missing, the message names arrow_left
    // only.
    missingId: {
      id = R.id.arrow_left;
      // The result type is taken from the variable, so a view with this id but another type fails
      // with ClassCastException here instead of reaching the break.
      ImageView arrowLeft = ViewBindings.findChildViewById(rootView, id);
      if (arrowLeft == null) {
        break missingId;
      }

      id = R.id.arrow_right;
      ImageView arrowRight = ViewBindings.findChildViewById(rootView, id);
      if (arrowRight == null) {
        break missingId;
      }

      id = R.id.btSend;
      Button btSend = ViewBindings.findChildViewById(rootView, id);
      if (btSend == null) {
        break missingId;
      }

      id = R.id.btSend2;
      Button btSend2 = ViewBindings.findChildViewById(rootView, id);
      if (btSend2 == null) {
        break missingId;
      }

      id = R.id.btn_cancelar;
      Button btnCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelar == null) {
        break missingId;
      }

      id = R.id.etRut;
      EditText etRut = ViewBindings.findChildViewById(rootView, id);
      if (etRut == null) {
        break missingId;
      }

      id = R.id.hand_pager;
      ViewPager handPager = ViewBindings.findChildViewById(rootView, id);
      if (handPager == null) {
        break missingId;
      }

      id = R.id.iv_hands;
      ImageView ivHands = ViewBindings.findChildViewById(rootView, id);
      if (ivHands == null) {
        break missingId;
      }

      id = R.id.ll_attempts;
      LinearLayout llAttempts = ViewBindings.findChildViewById(rootView, id);
      if (llAttempts == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.ll_select_hand;
      LinearLayout llSelectHand = ViewBindings.findChildViewById(rootView, id);
      if (llSelectHand == null) {
        break missingId;
      }

      id = R.id.spInstitution;
      Spinner spInstitution = ViewBindings.findChildViewById(rootView, id);
      if (spInstitution == null) {
        break missingId;
      }

      id = R.id.tv_finger_enabled;
      TextView tvFingerEnabled = ViewBindings.findChildViewById(rootView, id);
      if (tvFingerEnabled == null) {
        break missingId;
      }

      id = R.id.tv_help_verification;
      TextView tvHelpVerification = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpVerification == null) {
        break missingId;
      }

      id = R.id.tvIntentosNfc;
      TextView tvIntentosNfc = ViewBindings.findChildViewById(rootView, id);
      if (tvIntentosNfc == null) {
        break missingId;
      }

      id = R.id.tv_rut;
      TextView tvRut = ViewBindings.findChildViewById(rootView, id);
      if (tvRut == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a LinearLayoutCompat,
      // even when every child was found.
      return new ActivityRegisterFingerPrintRalletixBinding((LinearLayoutCompat) rootView, arrowLeft,
          arrowRight, btSend, btSend2, btnCancelar, etRut, handPager, ivHands, llAttempts,
          llContent, llSelectHand, spInstitution, tvFingerEnabled, tvHelpVerification, tvIntentosNfc,
          tvRut);
    }
    // Reached only through a break, so id still holds the lookup that just returned null;
    // getResourceName turns that number into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
