/*
 * Binds the activity_selector_evidence layout, whose RelativeLayout root must contain one child,
 * the Toolbar with id toolbar_evidencia. inflate builds the tree and passes it to bind, and bind
 * either returns an instance holding the root and that toolbar or throws, naming the missing id.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class ActivitySelectorEvidenceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Toolbar toolbarEvidencia;

  /**
   * Only bind calls this, and only after the toolbar lookup has returned non-null.
   */
  private ActivitySelectorEvidenceBinding(@NonNull RelativeLayout rootView,
      @NonNull Toolbar toolbarEvidencia) {
    this.rootView = rootView;
    this.toolbarEvidencia = toolbarEvidencia;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectorEvidenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectorEvidenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not parent, is what bind receives; addView below
    // then attaches it and needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_selector_evidence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectorEvidenceBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.toolbar_evidencia;
      Toolbar toolbarEvidencia = ViewBindings.findChildViewById(rootView, id);
      if (toolbarEvidencia == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a RelativeLayout.
      return new ActivitySelectorEvidenceBinding((RelativeLayout) rootView, toolbarEvidencia);
    }
    // Only one lookup can break out, so when this line runs the message always names
    // toolbar_evidencia.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
