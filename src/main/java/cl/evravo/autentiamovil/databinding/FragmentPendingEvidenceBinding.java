/*
 * Wraps the fragment_pending_evidence layout: a shared header bound via LayoutHeadBinding, the
 * RecyclerView rv_internal_data and the TextView txtVacio. A caller inflates or binds once, then
 * reaches the views through the public fields instead of repeating id lookups. bind checks the
 * header, the list and the text view in that order. It throws a NullPointerException naming the
 * first one it can't find.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class FragmentPendingEvidenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutHeadBinding fragmentPendingEvidenceHeader;

  @NonNull
  public final RecyclerView rvInternalData;

  /**
   * Found by the id txtVacio. That view must be a TextView, or the assignment in bind throws a
   * ClassCastException.
   */
  @NonNull
  public final TextView txtVacio;

  private FragmentPendingEvidenceBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutHeadBinding fragmentPendingEvidenceHeader,
      @NonNull RecyclerView rvInternalData, @NonNull TextView txtVacio) {
    this.rootView = rootView;
    this.fragmentPendingEvidenceHeader = fragmentPendingEvidenceHeader;
    this.rvInternalData = rvInternalData;
    this.txtVacio = txtVacio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPendingEvidenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPendingEvidenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout parameters come from parent when it is given. The view is attached only through the
    // addView step below, so it is attached at most once.
    View root = inflater.inflate(R.layout.fragment_pending_evidence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPendingEvidenceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      View fragmentPendingEvidenceHeader = ViewBindings.findChildViewById(rootView, R.id.fragment_pending_evidence_header);
      if (fragmentPendingEvidenceHeader == null) {
        id = R.id.fragment_pending_evidence_header;
        break missingId;
      }
      LayoutHeadBinding binding_fragmentPendingEvidenceHeader = LayoutHeadBinding.bind(fragmentPendingEvidenceHeader);

      RecyclerView rvInternalData = ViewBindings.findChildViewById(rootView, R.id.rv_internal_data);
      if (rvInternalData == null) {
        id = R.id.rv_internal_data;
        break missingId;
      }

      TextView txtVacio = ViewBindings.findChildViewById(rootView, R.id.txtVacio);
      if (txtVacio == null) {
        id = R.id.txtVacio;
        break missingId;
      }

      return new FragmentPendingEvidenceBinding((LinearLayout) rootView,
          binding_fragmentPendingEvidenceHeader, rvInternalData, txtVacio);
    }
    // getResourceName turns the int id into the full resource name, of the form
    // package:id/rv_internal_data. That name ends up after the message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
