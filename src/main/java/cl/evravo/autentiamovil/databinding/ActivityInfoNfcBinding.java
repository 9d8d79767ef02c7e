/*
 * Binds activity_info_nfc, a screen rooted in a ScrollView that holds three buttons, a
 * LinearLayout and three text views. bind looks up those seven views by id in the listed order and
 * stops at the first missing one, throwing a NullPointerException with its resource name. The
 * eighth field, scrollview, is the root itself. Both inflate variants finish in bind, so an
 * incomplete layout never yields a partly filled binding.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class ActivityInfoNfcBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button Button01;

  @NonNull
  public final Button dialogButtonOK;

  @NonNull
  public final LinearLayout layoutFingerprintCapture;

  @NonNull
  public final Button leerQr;

  /**
   * The same object as the root returned by getRoot, not a child view.
   */
  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textViewCedula;

  @NonNull
  public final TextView textViewCountDown;

  /**
   * Receives the root twice, once as rootView and once as scrollview.
   */
  private ActivityInfoNfcBinding(@NonNull ScrollView rootView, @NonNull Button Button01,
      @NonNull Button dialogButtonOK, @NonNull LinearLayout layoutFingerprintCapture,
      @NonNull Button leerQr, @NonNull ScrollView scrollview, @NonNull TextView textView2,
      @NonNull TextView textViewCedula, @NonNull TextView textViewCountDown) {
    this.rootView = rootView;
    this.Button01 = Button01;
    this.dialogButtonOK = dialogButtonOK;
    this.layoutFingerprintCapture = layoutFingerprintCapture;
    this.leerQr = leerQr;
    this.scrollview = scrollview;
    this.textView2 = textView2;
    this.textViewCedula = textViewCedula;
    this.textViewCountDown = textViewCountDown;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInfoNfcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInfoNfcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; addView below does that and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_info_nfc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInfoNfcBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Button01 is checked first. If both it and textView2 were missing, only Button01 would be
      // reported, because the block is left at the first failure.
      id = R.id.Button01;
      Button Button01 = ViewBindings.findChildViewById(rootView, id);
      if (Button01 == null) {
        break missingId;
      }

      id = R.id.dialogButtonOK;
      Button dialogButtonOK = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonOK == null) {
        break missingId;
      }

      id = R.id.layout_fingerprint_capture;
      LinearLayout layoutFingerprintCapture = ViewBindings.findChildViewById(rootView, id);
      if (layoutFingerprintCapture == null) {
        break missingId;
      }

      id = R.id.leerQr;
      Button leerQr = ViewBindings.findChildViewById(rootView, id);
      if (leerQr == null) {
        break missingId;
      }

      // No lookup and no change to id happen here, because the root is reused. A root that is not
      // a ScrollView throws ClassCastException at this cast, before textView2 is searched.
      ScrollView scrollview = (ScrollView) rootView;

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textViewCedula;
      TextView textViewCedula = ViewBindings.findChildViewById(rootView, id);
      if (textViewCedula == null) {
        break missingId;
      }

      id = R.id.textViewCountDown;
      TextView textViewCountDown = ViewBindings.findChildViewById(rootView, id);
      if (textViewCountDown == null) {
        break missingId;
      }

      return new ActivityInfoNfcBinding((ScrollView) rootView, Button01, dialogButtonOK,
          layoutFingerprintCapture, leerQr, scrollview, textView2, textViewCedula,
          textViewCountDown);
    }
    // id still holds the last id tried, which is the missing one, and getResourceName turns it
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
