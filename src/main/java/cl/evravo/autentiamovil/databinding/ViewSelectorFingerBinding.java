/*
 * Binds the view_selector_finger layout: a LinearLayout root under which bind must find two
 * LinearLayouts, manoDerLayout and manoIzqLayout, and ten ImageButtons, five for each prefix. bind
 * looks up all twelve one after another and either returns a holder exposing each as a public
 * final field or throws naming the first missing id. Callers reach single buttons or either
 * LinearLayout through these fields without further lookups.
 */
package cl.evravo.autentiamovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.evravo.autentiamovil.R;

public final class ViewSelectorFingerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton manoDerAnular;

  @NonNull
  public final ImageButton manoDerIndice;

  /**
   * The two LinearLayouts are bound like the buttons, so bind fails if either is absent even when
   * all ten ImageButtons exist.
   */
  @NonNull
  public final LinearLayout manoDerLayout;

  @NonNull
  public final ImageButton manoDerMedio;

  @NonNull
  public final ImageButton manoDerMenique;

  @NonNull
  public final ImageButton manoDerPulgar;

  @NonNull
  public final ImageButton manoIzqAnular;

  @NonNull
  public final ImageButton manoIzqIndice;

  @NonNull
  public final LinearLayout manoIzqLayout;

  @NonNull
  public final ImageButton manoIzqMedio;

  @NonNull
  public final ImageButton manoIzqMenique;

  @NonNull
  public final ImageButton manoIzqPulgar;

  /**
   * Parameters follow the field names in sorted order, matching the call in bind. Ten share the
   * type ImageButton and two share LinearLayout, so a reordering still compiles but stores views
   * in the wrong fields.
   */
  private ViewSelectorFingerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton manoDerAnular, @NonNull ImageButton manoDerIndice,
      @NonNull LinearLayout manoDerLayout, @NonNull ImageButton manoDerMedio,
      @NonNull ImageButton manoDerMenique, @NonNull ImageButton manoDerPulgar,
      @NonNull ImageButton manoIzqAnular, @NonNull ImageButton manoIzqIndice,
      @NonNull LinearLayout manoIzqLayout, @NonNull ImageButton manoIzqMedio,
      @NonNull ImageButton manoIzqMenique, @NonNull ImageButton manoIzqPulgar) {
    this.rootView = rootView;
    this.manoDerAnular = manoDerAnular;
    this.manoDerIndice = manoDerIndice;
    this.manoDerLayout = manoDerLayout;
    this.manoDerMedio = manoDerMedio;
    this.manoDerMenique = manoDerMenique;
    this.manoDerPulgar = manoDerPulgar;
    this.manoIzqAnular = manoIzqAnular;
    this.manoIzqIndice = manoIzqIndice;
    this.manoIzqLayout = manoIzqLayout;
    this.manoIzqMedio = manoIzqMedio;
    this.manoIzqMenique = manoIzqMenique;
    this.manoIzqPulgar = manoIzqPulgar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSelectorFingerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSelectorFingerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned view is the layout root that bind casts; parent
    // receives it only when attachToParent is true and must then be non-null.
    View root = inflater.inflate(R.layout.view_selector_finger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSelectorFingerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Twelve checks run in a fixed order, each setting id first. Example: if mano_izq_indice is
    // absent, the five mano_der buttons, mano_der_layout and mano_izq_anular are found, the eighth
    // check breaks, the message names mano_izq_indice, and the last four lookups never run.
    missingId: {
      id = R.id.mano_der_anular;
      ImageButton manoDerAnular = ViewBindings.findChildViewById(rootView, id);
      if (manoDerAnular == null) {
        break missingId;
      }

      id = R.id.mano_der_indice;
      ImageButton manoDerIndice = ViewBindings.findChildViewById(rootView, id);
      if (manoDerIndice == null) {
        break missingId;
      }

      // This LinearLayout is looked up between the buttons in the same way; a missing group stops
      // bind just as a missing button does.
      id = R.id.mano_der_layout;
      LinearLayout manoDerLayout = ViewBindings.findChildViewById(rootView, id);
      if (manoDerLayout == null) {
        break missingId;
      }

      id = R.id.mano_der_medio;
      ImageButton manoDerMedio = ViewBindings.findChildViewById(rootView, id);
      if (manoDerMedio == null) {
        break missingId;
      }

      id = R.id.mano_der_menique;
      ImageButton manoDerMenique = ViewBindings.findChildViewById(rootView, id);
      if (manoDerMenique == null) {
        break missingId;
      }

      id = R.id.mano_der_pulgar;
      ImageButton manoDerPulgar = ViewBindings.findChildViewById(rootView, id);
      if (manoDerPulgar == null) {
        break missingId;
      }

      id = R.id.mano_izq_anular;
      ImageButton manoIzqAnular = ViewBindings.findChildViewById(rootView, id);
      if (manoIzqAnular == null) {
        break missingId;
      }

      id = R.id.mano_izq_indice;
      ImageButton manoIzqIndice = ViewBindings.findChildViewById(rootView, id);
      if (manoIzqIndice == null) {
        break missingId;
      }

      id = R.id.mano_izq_layout;
      LinearLayout manoIzqLayout = ViewBindings.findChildViewById(rootView, id);
      if (manoIzqLayout == null) {
        break missingId;
      }

      id = R.id.mano_izq_medio;
      ImageButton manoIzqMedio = ViewBindings.findChildViewById(rootView, id);
      if (manoIzqMedio == null) {
        break missingId;
      }

      id = R.id.mano_izq_menique;
      ImageButton manoIzqMenique = ViewBindings.findChildViewById(rootView, id);
      if (manoIzqMenique == null) {
        break missingId;
      }

      id = R.id.mano_izq_pulgar;
      ImageButton manoIzqPulgar = ViewBindings.findChildViewById(rootView, id);
      if (manoIzqPulgar == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameters exactly; the root cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      return new ViewSelectorFingerBinding((LinearLayout) rootView, manoDerAnular, manoDerIndice,
          manoDerLayout, manoDerMedio, manoDerMenique, manoDerPulgar, manoIzqAnular, manoIzqIndice,
          manoIzqLayout, manoIzqMedio, manoIzqMenique, manoIzqPulgar);
    }
    // id still holds the failed lookup, and getResourceName gives its readable name for the
    // NullPointerException text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
