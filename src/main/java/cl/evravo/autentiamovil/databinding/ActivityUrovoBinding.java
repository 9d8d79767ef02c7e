/*
 * Binds activity_urovo, whose only bound view is the RelativeLayout root itself. bind does no id
 * lookup, so it cannot fail on a missing child. getRoot and drawerLayout return the same object.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cl.evravo.autentiamovil.R;

public final class ActivityUrovoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout drawerLayout;

  private ActivityUrovoBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout drawerLayout) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUrovoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUrovoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_urovo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUrovoBinding bind(@NonNull View rootView) {
    // With no child lookup, nothing else here would dereference rootView, and casting null
    // succeeds; without this check a null root would end up stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // drawerLayout is the root itself, not a child found by id; a root of any other type throws
    // ClassCastException here.
    RelativeLayout drawerLayout = (RelativeLayout) rootView;

    return new ActivityUrovoBinding((RelativeLayout) rootView, drawerLayout);
  }
}
