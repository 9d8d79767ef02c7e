/*
 * Binds the fragment_bottom_sheet_terms layout, whose ConstraintLayout root holds two Buttons, an
 * ImageView and two TextViews. Both inflate overloads end in bind. bind resolves the five ids one
 * after another under the root and throws a NullPointerException naming the first id it cannot
 * find. Only after all five succeed does it cast the root and call the private constructor. The
 * fields are final, so the binding keeps referring to the views found at bind time.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class FragmentBottomSheetTermsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final Button rejectButton;

  @NonNull
  public final TextView termsTextView;

  /**
   * Private, so only bind constructs it, after all five views have been checked non-null.
   */
  private FragmentBottomSheetTermsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button acceptButton, @NonNull ImageView closeIcon, @NonNull TextView dialogTitle,
      @NonNull Button rejectButton, @NonNull TextView termsTextView) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.closeIcon = closeIcon;
    this.dialogTitle = dialogTitle;
    this.rejectButton = rejectButton;
    this.termsTextView = termsTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root's XML layout params are not applied until
   * it is added to a container.
   */
  @NonNull
  public static FragmentBottomSheetTermsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBottomSheetTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's layout params; attaching happens in the addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_bottom_sheet_terms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBottomSheetTermsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A failed lookup leaves this block by break and skips the return. For example, with
    // rejectButton missing, id holds R.id.rejectButton when the throw below runs.
    missingId: {
      id = R.id.acceptButton;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.close_icon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.rejectButton;
      Button rejectButton = ViewBindings.findChildViewById(rootView, id);
      if (rejectButton == null) {
        break missingId;
      }

      id = R.id.termsTextView;
      TextView termsTextView = ViewBindings.findChildViewById(rootView, id);
      if (termsTextView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, after every
      // lookup has passed.
      return new FragmentBottomSheetTermsBinding((ConstraintLayout) rootView, acceptButton,
          closeIcon, dialogTitle, rejectButton, termsTextView);
    }
    // Turns the failed numeric id into its resource name, so the message reads as the XML id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
