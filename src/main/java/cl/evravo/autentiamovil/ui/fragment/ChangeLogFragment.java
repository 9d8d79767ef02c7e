/*
 * Shows the text of the "changeLog" asset in a dismissible dialog sized to 90% of the screen
 * width. The hosting activity is taken as the DialogFragmentListener in onAttach. onCreateView
 * inflates the binding and loads the asset, and onResume resizes the window, centred, with its
 * height wrapping the text.
 */
package cl.evravo.autentiamovil.ui.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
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

import cl.evravo.autentiamovil.databinding.FragmentChangeLogBinding;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.utils.Utils;
import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class ChangeLogFragment extends DialogFragment {
    public static String TAG = "AboutFragment";
    public DialogFragmentListener dialogFragmentListener;
    private FragmentChangeLogBinding fragmentChangeLogBinding;

    @Override
    public void onResume() {
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        Point size = new Point();

        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // A 720 px wide display, for example, gives (int)(720 * 0.90) = 648 px.
        int width = (int) (size.x * 0.90);

        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentChangeLogBinding = FragmentChangeLogBinding.inflate(inflater, container, false);
        populateView();
        setOnClickListeners();
        return fragmentChangeLogBinding.getRoot();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener only gets a logged error; the dialog
            // still opens.
            dialogFragmentListener = (DialogFragmentListener) getActivity();
            setCancelable(true);
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: " + e.getMessage());
            if (dialogFragmentListener != null) {
                dialogFragmentListener.onError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
            }
        }
    }

    private void setOnClickListeners() {
        // The accept button only dismisses the dialog.
        fragmentChangeLogBinding.btnAceptTerms.setOnClickListener(view -> Objects.requireNonNull(getDialog()).dismiss());
    }

    private void populateView() {
        // Load the text from the assets folder
        try (InputStream inputStream = requireActivity().getAssets().open("changeLog")) {
            String text = Utils.convertStreamToString(inputStream);
            fragmentChangeLogBinding.txtAbout.setText(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
