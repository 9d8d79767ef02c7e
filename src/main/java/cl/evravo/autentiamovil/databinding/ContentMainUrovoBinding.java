/*
 * Wraps the content_main_urovo layout in one object with typed, final references to sixteen views,
 * two of which are the root itself. Either inflate overload builds the view tree and passes its
 * root to bind. bind looks up fourteen ids under the root in a fixed order and stops at the first
 * one it cannot find, throwing a NullPointerException that names it. Only when every lookup
 * succeeds does it call the private constructor. The binding keeps no other state, so the views it
 * holds are the ones found at bind time.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import cl.evravo.autentiamovil.R;

public final class ContentMainUrovoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonAbortCapturing;

  @NonNull
  public final Button buttonCaptureSingle;

  @NonNull
  public final Button buttonCheckDevice;

  @NonNull
  public final Button buttonStartCapturing;

  /**
   * This is the root view, not a child: bind fills it by casting rootView, so it and getRoot()
   * return the same object.
   */
  @NonNull
  public final RelativeLayout contentMain;

  @NonNull
  public final GridLayout gridContentMain;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final LinearLayout layoutViewpager;

  @NonNull
  public final ImageView pageindexImage0;

  @NonNull
  public final ImageView pageindexImage1;

  @NonNull
  public final ImageView pageindexImage2;

  @NonNull
  public final ImageView pageindexImage3;

  @NonNull
  public final TextView revText;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final ViewPager viewpager;

  /**
   * Private, so bind is the only way to build one, and each argument arrives already checked
   * non-null.
   */
  private ContentMainUrovoBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonAbortCapturing,
      @NonNull Button buttonCaptureSingle, @NonNull Button buttonCheckDevice,
      @NonNull Button buttonStartCapturing, @NonNull RelativeLayout contentMain,
      @NonNull GridLayout gridContentMain, @NonNull ImageView imagePreview,
      @NonNull LinearLayout layoutViewpager, @NonNull ImageView pageindexImage0,
      @NonNull ImageView pageindexImage1, @NonNull ImageView pageindexImage2,
      @NonNull ImageView pageindexImage3, @NonNull TextView revText, @NonNull TextView textStatus,
      @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.buttonAbortCapturing = buttonAbortCapturing;
    this.buttonCaptureSingle = buttonCaptureSingle;
    this.buttonCheckDevice = buttonCheckDevice;
    this.buttonStartCapturing = buttonStartCapturing;
    this.contentMain = contentMain;
    this.gridContentMain = gridContentMain;
    this.imagePreview = imagePreview;
    this.layoutViewpager = layoutViewpager;
    this.pageindexImage0 = pageindexImage0;
    this.pageindexImage1 = pageindexImage1;
    this.pageindexImage2 = pageindexImage2;
    this.pageindexImage3 = pageindexImage3;
    this.revText = revText;
    this.textStatus = textStatus;
    this.viewpager = viewpager;
  }

  /**
   * Returns the RelativeLayout root that a caller attaches or shows; it is the same object as
   * contentMain.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root's layout_ attributes from the XML are not
   * turned into LayoutParams until it is added to a container.
   */
  @NonNull
  public static ContentMainUrovoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainUrovoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are built for that container; the
    // inflater never attaches here, and attaching is left to the addView below.
    View root = inflater.inflate(R.layout.content_main_urovo, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if an id is missing the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ContentMainUrovoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Every failed lookup breaks out of this labelled block to the throw below, with id still
    // holding the id that was not found; the return inside is the only success path. For example,
    // if buttonCheckDevice is absent, the first two lookups pass, id is set to
    // R.id.buttonCheckDevice, and the message names that resource.
    missingId: {
      id = R.id.buttonAbortCapturing;
      Button buttonAbortCapturing = ViewBindings.findChildViewById(rootView, id);
      if (buttonAbortCapturing == null) {
        break missingId;
      }

      id = R.id.buttonCaptureSingle;
      Button buttonCaptureSingle = ViewBindings.findChildViewById(rootView, id);
      if (buttonCaptureSingle == null) {
        break missingId;
      }

      id = R.id.buttonCheckDevice;
      Button buttonCheckDevice = ViewBindings.findChildViewById(rootView, id);
      if (buttonCheckDevice == null) {
        break missingId;
      }

      id = R.id.buttonStartCapturing;
      Button buttonStartCapturing = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartCapturing == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a RelativeLayout passes the four
      // button checks and then fails here with ClassCastException rather than the
      // NullPointerException below.
      RelativeLayout contentMain = (RelativeLayout) rootView;
      id = R.id.grid_content_main;
      GridLayout gridContentMain = ViewBindings.findChildViewById(rootView, id);
      if (gridContentMain == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.layout_viewpager;
      LinearLayout layoutViewpager = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewpager == null) {
        break missingId;
      }

      id = R.id.pageindexImage_0;
      ImageView pageindexImage0 = ViewBindings.findChildViewById(rootView, id);
      if (pageindexImage0 == null) {
        break missingId;
      }

      id = R.id.pageindexImage_1;
      ImageView pageindexImage1 = ViewBindings.findChildViewById(rootView, id);
      if (pageindexImage1 == null) {
        break missingId;
      }

      id = R.id.pageindexImage_2;
      ImageView pageindexImage2 = ViewBindings.findChildViewById(rootView, id);
      if (pageindexImage2 == null) {
        break missingId;
      }

      id = R.id.pageindexImage_3;
      ImageView pageindexImage3 = ViewBindings.findChildViewById(rootView, id);
      if (pageindexImage3 == null) {
        break missingId;
      }

      id = R.id.revText;
      TextView revText = ViewBindings.findChildViewById(rootView, id);
      if (revText == null) {
        break missingId;
      }

      id = R.id.textStatus;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups have found a view; rootView is cast again for the
      // root field, so the root and contentMain are one object.
      return new ContentMainUrovoBinding((RelativeLayout) rootView, buttonAbortCapturing,
          buttonCaptureSingle, buttonCheckDevice, buttonStartCapturing, contentMain,
          gridContentMain, imagePreview, layoutViewpager, pageindexImage0, pageindexImage1,
          pageindexImage2, pageindexImage3, revText, textStatus, viewpager);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // the XML id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
