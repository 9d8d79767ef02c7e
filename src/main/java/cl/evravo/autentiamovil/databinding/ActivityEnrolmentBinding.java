/*
 * Gives typed access to the views of the activity_enrolment layout: the toolbar, instruction
 * texts, four attempt images and the central image. Both inflate variants end in bind, which looks
 * up every view by id in a fixed order. It lets BottomLogo and footer be missing and throws a
 * NullPointerException naming the first required view it cannot find. On success the root is cast
 * to ConstraintLayout and all found views go into the constructor, so every field marked NonNull
 * holds a real view from then on.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class ActivityEnrolmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null whenever the bound layout has no view with this id, so callers must check it before use.
   */
  @Nullable
  public final ImageView BottomLogo;

  @NonNull
  public final TextView InstructionsAttempts;

  @NonNull
  public final TextView InstructionsBottom;

  /**
   * attempt1 through attempt4 are four separate required lookups with no collection over them, so
   * each is reached through its own field.
   */
  @NonNull
  public final ImageView attempt1;

  @NonNull
  public final ImageView attempt2;

  @NonNull
  public final ImageView attempt3;

  @NonNull
  public final ImageView attempt4;

  @NonNull
  public final LinearLayout attemptsImages;

  @NonNull
  public final ImageView centralImage;

  @NonNull
  public final LinearLayout centralImageContainer;

  @NonNull
  public final TextView errorInstruction;

  @NonNull
  public final LinearLayout firstInstructionsLayout;

  /**
   * Like BottomLogo, this is null when the layout lacks the footer id.
   */
  @Nullable
  public final LinearLayout footer;

  @NonNull
  public final TextView instructionSubTitle;

  @NonNull
  public final TextView instructionTitle;

  @NonNull
  public final TextView roundedTextView;

  @NonNull
  public final LinearLayout secondaryInstructionsLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Takes the views in the same order as the fields and the lookups in bind; both nullable
   * parameters are stored as given.
   */
  private ActivityEnrolmentBinding(@NonNull ConstraintLayout rootView,
      @Nullable ImageView BottomLogo, @NonNull TextView InstructionsAttempts,
      @NonNull TextView InstructionsBottom, @NonNull ImageView attempt1,
      @NonNull ImageView attempt2, @NonNull ImageView attempt3, @NonNull ImageView attempt4,
      @NonNull LinearLayout attemptsImages, @NonNull ImageView centralImage,
      @NonNull LinearLayout centralImageContainer, @NonNull TextView errorInstruction,
      @NonNull LinearLayout firstInstructionsLayout, @Nullable LinearLayout footer,
      @NonNull TextView instructionSubTitle, @NonNull TextView instructionTitle,
      @NonNull TextView roundedTextView, @NonNull LinearLayout secondaryInstructionsLayout,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.BottomLogo = BottomLogo;
    this.InstructionsAttempts = InstructionsAttempts;
    this.InstructionsBottom = InstructionsBottom;
    this.attempt1 = attempt1;
    this.attempt2 = attempt2;
    this.attempt3 = attempt3;
    this.attempt4 = attempt4;
    this.attemptsImages = attemptsImages;
    this.centralImage = centralImage;
    this.centralImageContainer = centralImageContainer;
    this.errorInstruction = errorInstruction;
    this.firstInstructionsLayout = firstInstructionsLayout;
    this.footer = footer;
    this.instructionSubTitle = instructionSubTitle;
    this.instructionTitle = instructionTitle;
    this.roundedTextView = roundedTextView;
    this.secondaryInstructionsLayout = secondaryInstructionsLayout;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnrolmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnrolmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; when attachToParent is true, addView does it, and that
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_enrolment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnrolmentBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup, so leaving the labelled block by break names the
    // view that was missing.
    int id;
    missingId: {
      // Optional: the logo is absent in some layout variants
      id = R.id.BottomLogo;
      // No null check follows. A missing logo leaves null here, and the next assignment to id
      // overwrites this id, so it never reaches the error message.
      ImageView BottomLogo = ViewBindings.findChildViewById(rootView, id);

      id = R.id.InstructionsAttempts;
      TextView InstructionsAttempts = ViewBindings.findChildViewById(rootView, id);
      if (InstructionsAttempts == null) {
        break missingId;
      }

      id = R.id.InstructionsBottom;
      TextView InstructionsBottom = ViewBindings.findChildViewById(rootView, id);
      if (InstructionsBottom == null) {
        break missingId;
      }

      id = R.id.attempt_1;
      ImageView attempt1 = ViewBindings.findChildViewById(rootView, id);
      if (attempt1 == null) {
        break missingId;
      }

      id = R.id.attempt_2;
      ImageView attempt2 = ViewBindings.findChildViewById(rootView, id);
      if (attempt2 == null) {
        break missingId;
      }

      // Example: if attempt_3 is the first missing view, id still holds R.id.attempt_3 at the
      // break, and the message ends with its resource name in package:id/attempt_3 form.
      id = R.id.attempt_3;
      ImageView attempt3 = ViewBindings.findChildViewById(rootView, id);
      if (attempt3 == null) {
        break missingId;
      }

      id = R.id.attempt_4;
      ImageView attempt4 = ViewBindings.findChildViewById(rootView, id);
      if (attempt4 == null) {
        break missingId;
      }

      id = R.id.attemptsImages;
      LinearLayout attemptsImages = ViewBindings.findChildViewById(rootView, id);
      if (attemptsImages == null) {
        break missingId;
      }

      id = R.id.centralImage;
      ImageView centralImage = ViewBindings.findChildViewById(rootView, id);
      if (centralImage == null) {
        break missingId;
      }

      id = R.id.centralImageContainer;
      LinearLayout centralImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (centralImageContainer == null) {
        break missingId;
      }

      id = R.id.error_instruction;
      TextView errorInstruction = ViewBindings.findChildViewById(rootView, id);
      if (errorInstruction == null) {
        break missingId;
      }

      id = R.id.firstInstructionsLayout;
      LinearLayout firstInstructionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstInstructionsLayout == null) {
        break missingId;
      }

      // Optional: the footer is absent in some layout variants
      id = R.id.footer;
      // As with the logo, a null footer is kept, and its id is overwritten by the next lookup.
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.instructionSubTitle;
      TextView instructionSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (instructionSubTitle == null) {
        break missingId;
      }

      id = R.id.instructionTitle;
      TextView instructionTitle = ViewBindings.findChildViewById(rootView, id);
      if (instructionTitle == null) {
        break missingId;
      }

      id = R.id.roundedTextView;
      TextView roundedTextView = ViewBindings.findChildViewById(rootView, id);
      if (roundedTextView == null) {
        break missingId;
      }

      id = R.id.secondaryInstructionsLayout;
      LinearLayout secondaryInstructionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondaryInstructionsLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException if the root has another type; it
      // runs only after every required view was found.
      return new ActivityEnrolmentBinding((ConstraintLayout) rootView, BottomLogo,
          InstructionsAttempts, InstructionsBottom, attempt1, attempt2, attempt3, attempt4,
          attemptsImages, centralImage, centralImageContainer, errorInstruction,
          firstInstructionsLayout, footer, instructionSubTitle, instructionTitle, roundedTextView,
          secondaryInstructionsLayout, toolbar, toolbarTitle);
    }
    // Reached only through a break, so id is the first required view found missing in lookup
    // order; getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
