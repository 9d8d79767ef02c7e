/*
 * Binds one pending-evidence card: a CardView root with a send button and three text views for
 * audit, creation date and process. inflate builds R.layout.card_view_pending_evidence and passes
 * the root to bind. bind resolves the four views in order and stops at the first missing one with
 * a NullPointerException naming its id. A returned binding therefore has all four fields non-null.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class CardViewPendingEvidenceBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Send button for this card; a caller attaches its click handler here after binding.
   */
  @NonNull
  public final Button btnSent;

  @NonNull
  public final TextView txtAudit;

  @NonNull
  public final TextView txtCreationDate;

  @NonNull
  public final TextView txtProcess;

  private CardViewPendingEvidenceBinding(@NonNull CardView rootView, @NonNull Button btnSent,
      @NonNull TextView txtAudit, @NonNull TextView txtCreationDate, @NonNull TextView txtProcess) {
    this.rootView = rootView;
    this.btnSent = btnSent;
    this.txtAudit = txtAudit;
    this.txtCreationDate = txtCreationDate;
    this.txtProcess = txtProcess;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardViewPendingEvidenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates under the given parent for LayoutParams without attaching, then attaches only when
   * attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static CardViewPendingEvidenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_view_pending_evidence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves btn_sent, txt_audit, txt_creation_date and txt_process in that order. The first one
   * absent breaks out with id still set to it, so the exception names that view.
   */
  @NonNull
  public static CardViewPendingEvidenceBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btn_sent;
      Button btnSent = ViewBindings.findChildViewById(rootView, id);
      if (btnSent == null) {
        break missingId;
      }

      id = R.id.txt_audit;
      TextView txtAudit = ViewBindings.findChildViewById(rootView, id);
      if (txtAudit == null) {
        break missingId;
      }

      id = R.id.txt_creation_date;
      TextView txtCreationDate = ViewBindings.findChildViewById(rootView, id);
      if (txtCreationDate == null) {
        break missingId;
      }

      id = R.id.txt_process;
      TextView txtProcess = ViewBindings.findChildViewById(rootView, id);
      if (txtProcess == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The cast throws ClassCastException if the
      // root is not a CardView.
      return new CardViewPendingEvidenceBinding((CardView) rootView, btnSent, txtAudit,
          txtCreationDate, txtProcess);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
