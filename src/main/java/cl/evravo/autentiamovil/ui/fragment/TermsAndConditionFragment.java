/*
 * Non-cancelable dialog that shows terms-and-conditions text stored as JSON in preferences, sized
 * to 90% of the screen width. onAttach casts the host activity to the listener interface and
 * creates the preferences wrapper that onCreateView later reads. A missing key or empty text is
 * reported through the listener's onError rather than shown. The TYPE argument picks PRINCIPAL,
 * which offers accept and cancel buttons, or INTERNAL, which offers accept only; the accept click
 * hands that type back to the listener.
 */
package cl.evravo.autentiamovil.ui.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.data.remote.models.response.TermsAndConditionsResponseDto;
import cl.evravo.autentiamovil.databinding.LayoutTermsInBinding;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

import com.google.gson.Gson;

import java.util.Objects;

public class TermsAndConditionFragment extends DialogFragment {

    public static String TAG = "TermsAndConditionFragment";
    public OnTermsAndConditionFragmentListener onTermsAndConditionFragmentListener;
    private EvravoPreferences evravoPreferences;

    @Override
    public void onResume() {
        // Resizing happens on every resume, e.g. a 1080 px wide display gives (int)(1080 * 0.9) =
        // 972 px, with height wrapping the content.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = (int) (size.x * 0.9);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LayoutTermsInBinding layoutTermsInBinding = LayoutTermsInBinding.inflate(inflater, container, false);

        try {
            // Checking for the key first separates "never stored" from "stored but empty", which
            // raise different return codes.
            if (evravoPreferences.containsKey("TERMS_AND_CONDITIONS")) {
                layoutTermsInBinding.tvTextTerms.setText(getTermsAndConditionsFromPreferences());
            } else {
                onTermsAndConditionFragmentListener
                        .onError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICACION_NO_TERMINOS_Y_CONDICIONES));
            }
        } catch (EvravoMovilException exception) {
            onTermsAndConditionFragmentListener.onError(exception);
        }


        layoutTermsInBinding.btnAceptTerms.setOnClickListener(view -> {
            // The listener is told which type was accepted before the dialog closes.
            onTermsAndConditionFragmentListener.positiveButtonClick(getTermsAndConditionFragmentType(getArguments()));
            Objects.requireNonNull(getDialog()).dismiss();
        });

        // Comparing names gives the same result as comparing the constants; only PRINCIPAL shows
        // and wires the cancel button, INTERNAL leaves it as the layout declares it.
        if (getTermsAndConditionFragmentType(getArguments()).name().equals(TermsAndConditionFragmentType.PRINCIPAL.name())) {
            layoutTermsInBinding.btnCancelTerms.setVisibility(View.VISIBLE);
            layoutTermsInBinding.btnCancelTerms.setOnClickListener(view ->
            {
                onTermsAndConditionFragmentListener.negativeButtonClick();
                Objects.requireNonNull(getDialog()).dismiss();
            });
        }
        return layoutTermsInBinding.getRoot();
    }

    private TermsAndConditionFragmentType getTermsAndConditionFragmentType(Bundle arguments) {

        // PRINCIPAL is used when there are no arguments or no TYPE key; an unrecognised string
        // makes valueOf throw IllegalArgumentException.
        String type = TermsAndConditionFragmentType.PRINCIPAL.name();
        if (arguments != null) {
            type = arguments.getString("TYPE", TermsAndConditionFragmentType.PRINCIPAL.name());
        }

        switch (TermsAndConditionFragmentType.valueOf(type)) {
            case INTERNAL:
                return TermsAndConditionFragmentType.INTERNAL;
            case PRINCIPAL:
            default:
                return TermsAndConditionFragmentType.PRINCIPAL;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The cast comes first in the try block, so if it fails, preferences and
            // setCancelable(false) are skipped and the error goes to the host only if it
            // implements the base listener.
            onTermsAndConditionFragmentListener = (OnTermsAndConditionFragmentListener) getActivity();
            evravoPreferences = new EvravoPreferences(getActivity());
            setCancelable(false);
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: " + e.getMessage());
            if (getActivity() instanceof DialogFragmentListener) {
                ((DialogFragmentListener) getActivity()).onError(
                        new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
            }
        }
    }

    private String getTermsAndConditionsFromPreferences() throws EvravoMovilException {

        // Parses the stored JSON into the response object whose terms text is read below.
        TermsAndConditionsResponseDto term = new Gson()
                .fromJson(evravoPreferences.getString("TERMS_AND_CONDITIONS"),
                        TermsAndConditionsResponseDto.class);
        String terminoCondiciones;
        //TERMINOS Y CONDICIONES PREVIRED
        if (evravoPreferences.getBoolean("PREVIRED") && !TextUtils.isEmpty(term.getTerminos())) {
            // With the PREVIRED flag set and terms text present, the extra terms string is appended after one space.
            terminoCondiciones = term.getTerminos() + " " + getString(R.string.terms_previred);
        }else {
            terminoCondiciones = term.getTerminos();
        }
        // Empty result throws, e.g. PREVIRED true but terms empty takes the else branch, returns
        // the empty terms and ends here.
        if (TextUtils.isEmpty(terminoCondiciones)) {
            throw new EvravoMovilException(ResultStatus.ERROR,
                    ReturnCode.VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES);
        }
        return terminoCondiciones;
    }

    /**
     * PRINCIPAL shows both buttons; INTERNAL leaves only accept wired.
     */
    public enum TermsAndConditionFragmentType {
        PRINCIPAL, INTERNAL;
    }

    /**
     * The host activity must implement this; onAttach casts to it.
     */
    public interface OnTermsAndConditionFragmentListener extends DialogFragmentListener {

        void negativeButtonClick();

        void positiveButtonClick(TermsAndConditionFragmentType type);
    }
}
