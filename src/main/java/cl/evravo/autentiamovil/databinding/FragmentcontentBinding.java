/*
 * Binds the fragmentcontent layout, whose root is itself a ScrollView, to a RadioGroup rg_id and a
 * TextView tv_question. The root is cast to ScrollView at the start of bind, so a root of another
 * type fails with a ClassCastException before any child lookup. The same object is kept both as
 * rootView and as the public content field.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class FragmentcontentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The same reference that getRoot() returns; no separate view is looked up for it.
   */
  @NonNull
  public final ScrollView content;

  @NonNull
  public final RadioGroup rgId;

  @NonNull
  public final TextView tvQuestion;

  private FragmentcontentBinding(@NonNull ScrollView rootView, @NonNull ScrollView content,
      @NonNull RadioGroup rgId, @NonNull TextView tvQuestion) {
    this.rootView = rootView;
    this.content = content;
    this.rgId = rgId;
    this.tvQuestion = tvQuestion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentcontentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentcontentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragmentcontent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentcontentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      ScrollView content = (ScrollView) rootView;

      // If rg_id exists but is not a RadioGroup, the cast implied by this assignment throws a
      // ClassCastException rather than the missing-view exception.
      RadioGroup rgId = ViewBindings.findChildViewById(rootView, R.id.rg_id);
      if (rgId == null) {
        id = R.id.rg_id;
        break missingId;
      }

      TextView tvQuestion = ViewBindings.findChildViewById(rootView, R.id.tv_question);
      if (tvQuestion == null) {
        id = R.id.tv_question;
        break missingId;
      }

      // This cast repeats the one already done for content, so it cannot fail here.
      return new FragmentcontentBinding((ScrollView) rootView, content, rgId, tvQuestion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
