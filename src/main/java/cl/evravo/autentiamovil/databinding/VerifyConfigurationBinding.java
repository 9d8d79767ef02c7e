/*
 * Binds the verify_configuration layout, rooted at a RelativeLayout, to three Buttons, a
 * LinearLayout and a StateProgressBar from the kofigyan library. Inflating goes through bind,
 * which looks up the five views in a fixed order and builds the holder only when every one is
 * found; otherwise it throws, naming the missing id. The fields are public and final, so callers
 * attach listeners or update progressConfig directly through them.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

import com.kofigyan.stateprogressbar.StateProgressBar;

public final class VerifyConfigurationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAcept;

  @NonNull
  public final Button btnRequestPermition;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final LinearLayout llDisclamerButtons;

  @NonNull
  public final StateProgressBar progressConfig;

  private VerifyConfigurationBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAcept,
      @NonNull Button btnRequestPermition, @NonNull Button btnRetry,
      @NonNull LinearLayout llDisclamerButtons, @NonNull StateProgressBar progressConfig) {
    this.rootView = rootView;
    this.btnAcept = btnAcept;
    this.btnRequestPermition = btnRequestPermition;
    this.btnRetry = btnRetry;
    this.llDisclamerButtons = llDisclamerButtons;
    this.progressConfig = progressConfig;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot true the inflater would return parent instead of the new view, so
    // inflation never attaches and bind always receives the layout root. parent is added to only
    // when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.verify_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyConfigurationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id in id before searching, so breaking out leaves id naming the
    // missing view and skips every later lookup. Example: if btn_acept and btn_request_permition
    // are found but btn_retry is absent, the third check breaks and the message names btn_retry.
    missingId: {
      id = R.id.btn_acept;
      Button btnAcept = ViewBindings.findChildViewById(rootView, id);
      if (btnAcept == null) {
        break missingId;
      }

      id = R.id.btn_request_permition;
      Button btnRequestPermition = ViewBindings.findChildViewById(rootView, id);
      if (btnRequestPermition == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.ll_disclamer_buttons;
      LinearLayout llDisclamerButtons = ViewBindings.findChildViewById(rootView, id);
      if (llDisclamerButtons == null) {
        break missingId;
      }

      id = R.id.progress_config;
      StateProgressBar progressConfig = ViewBindings.findChildViewById(rootView, id);
      if (progressConfig == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null; the cast throws ClassCastException
      // if the layout root is not a RelativeLayout.
      return new VerifyConfigurationBinding((RelativeLayout) rootView, btnAcept,
          btnRequestPermition, btnRetry, llDisclamerButtons, progressConfig);
    }
    // getResourceName turns the numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
