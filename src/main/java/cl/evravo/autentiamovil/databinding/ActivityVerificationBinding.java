/*
 * Holds direct references to the views of the verification screen layout so callers need not look
 * them up by id. The static inflate methods build R.layout.activity_verification and hand its root
 * to bind. bind finds each view under that root once and fails fast with a NullPointerException
 * naming the first absent required view. Otherwise it passes the results to the private
 * constructor. Required views arrive as non-null fields, while six are optional and stay null when
 * the inflated layout lacks them. getRoot returns the ConstraintLayout that callers show.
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
import androidx.viewpager.widget.ViewPager;

import cl.evravo.autentiamovil.R;

/**
 * Every field is final and set once by the constructor, so a binding stays tied to the view tree
 * it was bound from; inflate again to get a fresh tree.
 */
public final class ActivityVerificationBinding implements ViewBinding {
  /**
   * The layout's top-level view; bind casts it to ConstraintLayout, and it is the object getRoot
   * hands back.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Optional: bind does not null-check it, so it is null whenever the inflated layout has no child
   * with id BottomLogo; test it before use.
   */
  @Nullable
  public final ImageView BottomLogo;

  @NonNull
  public final TextView InstructionsAttempts;

  @NonNull
  public final TextView InstructionsBottom;

  /**
   * Optional; null when the layout has no arrow_left view.
   */
  @Nullable
  public final ImageView arrowLeft;

  /**
   * Optional; null when the layout has no arrow_right view.
   */
  @Nullable
  public final ImageView arrowRight;

  /**
   * First of seven required attempt images, attempt1 to attempt7, bound from ids attempt_1 to
   * attempt_7 in that order.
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
  public final ImageView attempt5;

  @NonNull
  public final ImageView attempt6;

  @NonNull
  public final ImageView attempt7;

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
   * Optional; null when the layout has no footer view.
   */
  @Nullable
  public final LinearLayout footer;

  /**
   * Optional ViewPager from hand_pager; null when absent, so any use of it must guard against
   * null.
   */
  @Nullable
  public final ViewPager handPager;

  @NonNull
  public final TextView instructionSubTitle;

  @NonNull
  public final TextView instructionTitle;

  @NonNull
  public final LinearLayout llNfcInst;

  /**
   * Optional; null when the layout has no ll_select_hand view.
   */
  @Nullable
  public final LinearLayout llSelectHand;

  @NonNull
  public final TextView roundedTextView;

  @NonNull
  public final LinearLayout secondaryInstructionsLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView verificationNfcInstruction;

  private ActivityVerificationBinding(@NonNull ConstraintLayout rootView,
      @Nullable ImageView BottomLogo, @NonNull TextView InstructionsAttempts,
      @NonNull TextView InstructionsBottom, @Nullable ImageView arrowLeft,
      @Nullable ImageView arrowRight, @NonNull ImageView attempt1, @NonNull ImageView attempt2,
      @NonNull ImageView attempt3, @NonNull ImageView attempt4, @NonNull ImageView attempt5,
      @NonNull ImageView attempt6, @NonNull ImageView attempt7,
      @NonNull LinearLayout attemptsImages, @NonNull ImageView centralImage,
      @NonNull LinearLayout centralImageContainer, @NonNull TextView errorInstruction,
      @NonNull LinearLayout firstInstructionsLayout, @Nullable LinearLayout footer,
      @Nullable ViewPager handPager, @NonNull TextView instructionSubTitle,
      @NonNull TextView instructionTitle, @NonNull LinearLayout llNfcInst,
      @Nullable LinearLayout llSelectHand, @NonNull TextView roundedTextView,
      @NonNull LinearLayout secondaryInstructionsLayout, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView verificationNfcInstruction) {
    this.rootView = rootView;
    this.BottomLogo = BottomLogo;
    this.InstructionsAttempts = InstructionsAttempts;
    this.InstructionsBottom = InstructionsBottom;
    this.arrowLeft = arrowLeft;
    this.arrowRight = arrowRight;
    this.attempt1 = attempt1;
    this.attempt2 = attempt2;
    this.attempt3 = attempt3;
    this.attempt4 = attempt4;
    this.attempt5 = attempt5;
    this.attempt6 = attempt6;
    this.attempt7 = attempt7;
    this.attemptsImages = attemptsImages;
    this.centralImage = centralImage;
    this.centralImageContainer = centralImageContainer;
    this.errorInstruction = errorInstruction;
    this.firstInstructionsLayout = firstInstructionsLayout;
    this.footer = footer;
    this.handPager = handPager;
    this.instructionSubTitle = instructionSubTitle;
    this.instructionTitle = instructionTitle;
    this.llNfcInst = llNfcInst;
    this.llSelectHand = llSelectHand;
    this.roundedTextView = roundedTextView;
    this.secondaryInstructionsLayout = secondaryInstructionsLayout;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.verificationNfcInstruction = verificationNfcInstruction;
  }

  /**
   * Returns the same ConstraintLayout on each call, since the field is final.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the layout root gets no parent LayoutParams and
   * the caller must add it to a window or parent itself.
   */
  @NonNull
  public static ActivityVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates, optionally attaches, then binds. If attachToParent is true, parent must be non-null,
   * because the code calls parent.addView on it.
   */
  @NonNull
  public static ActivityVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build LayoutParams from the
    // parent while still returning the layout's own root, which is what bind needs; with true it
    // would return parent instead.
    View root = inflater.inflate(R.layout.activity_verification, parent, false);
    // Attaching after inflation adds root as the last child of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up views under rootView in field order. rootView must be the root of an
   * activity_verification layout and a ConstraintLayout, otherwise the final cast throws
   * ClassCastException.
   */
  @NonNull
  public static ActivityVerificationBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below; optional views may be null.
    int id;
    // Labeled block: the return at its end is reached only if no required lookup breaks out, so
    // the code after the block runs solely on failure.
    missingId: {
      // id is assigned before every lookup so that, after a break, it still holds the id that
      // failed.
      id = R.id.BottomLogo;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself.
      // Optional views like this one have no null check.
      ImageView BottomLogo = ViewBindings.findChildViewById(rootView, id);

      id = R.id.InstructionsAttempts;
      TextView InstructionsAttempts = ViewBindings.findChildViewById(rootView, id);
      // First required check. If InstructionsAttempts is missing, id is R.id.InstructionsAttempts,
      // no later view is looked up, and the error names that id.
      if (InstructionsAttempts == null) {
        break missingId;
      }

      id = R.id.InstructionsBottom;
      TextView InstructionsBottom = ViewBindings.findChildViewById(rootView, id);
      if (InstructionsBottom == null) {
        break missingId;
      }

      id = R.id.arrow_left;
      ImageView arrowLeft = ViewBindings.findChildViewById(rootView, id);

      id = R.id.arrow_right;
      ImageView arrowRight = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.attempt_5;
      ImageView attempt5 = ViewBindings.findChildViewById(rootView, id);
      if (attempt5 == null) {
        break missingId;
      }

      id = R.id.attempt_6;
      ImageView attempt6 = ViewBindings.findChildViewById(rootView, id);
      if (attempt6 == null) {
        break missingId;
      }

      id = R.id.attempt_7;
      ImageView attempt7 = ViewBindings.findChildViewById(rootView, id);
      if (attempt7 == null) {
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

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.hand_pager;
      ViewPager handPager = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.ll_nfc_inst;
      LinearLayout llNfcInst = ViewBindings.findChildViewById(rootView, id);
      if (llNfcInst == null) {
        break missingId;
      }

      id = R.id.ll_select_hand;
      LinearLayout llSelectHand = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.verification_nfc_instruction;
      TextView verificationNfcInstruction = ViewBindings.findChildViewById(rootView, id);
      if (verificationNfcInstruction == null) {
        break missingId;
      }

      // Every required local is non-null here; optional ones pass through as found, possibly null.
      return new ActivityVerificationBinding((ConstraintLayout) rootView, BottomLogo,
          InstructionsAttempts, InstructionsBottom, arrowLeft, arrowRight, attempt1, attempt2,
          attempt3, attempt4, attempt5, attempt6, attempt7, attemptsImages, centralImage,
          centralImageContainer, errorInstruction, firstInstructionsLayout, footer, handPager,
          instructionSubTitle, instructionTitle, llNfcInst, llSelectHand, roundedTextView,
          secondaryInstructionsLayout, toolbar, toolbarTitle, verificationNfcInstruction);
    }
    // getResourceName turns the int id into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view means the layout does not match this binding. It is reported as an
    // exception rather than by returning a binding with null @NonNull fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
