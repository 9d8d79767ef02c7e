/*
 * Shows a dismissible dialog with the app name, the installed version name, a publisher line and
 * the current year, sized to 90% of the screen width. onAttach takes the hosting activity as the
 * DialogFragmentListener that receives errors. onCreateView inflates the binding and fills the
 * text, and onResume resizes and centres the window.
 */
package cl.evravo.autentiamovil.ui.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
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

import cl.evravo.autentiamovil.databinding.FragmentAboutBinding;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class AboutFragment extends DialogFragment {
    public static String TAG = "AboutFragment";
    public DialogFragmentListener dialogFragmentListener;
    private FragmentAboutBinding fragmentAboutBinding;

    @Override
    public void onResume() {
        // Sizing is applied to the dialog window on each resume; on a 1080 px wide display the
        // width is (int)(1080 * 0.90) = 972 px, and the height wraps the content.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        Point size = new Point();

        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        int width = (int) (size.x * 0.90);

        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentAboutBinding = FragmentAboutBinding.inflate(inflater, container, false);
        populateView();
        setOnClickListeners();
        return fragmentAboutBinding.getRoot();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The host must implement DialogFragmentListener; otherwise the cast fails, the error
            // is logged, and the listener is notified only if one was set by an earlier attach.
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
        fragmentAboutBinding.btnAceptTerms.setOnClickListener(view -> Objects.requireNonNull(getDialog()).dismiss());
    }

    private void populateView() {
        StringBuilder version = new StringBuilder();
        PackageManager packageManager = getActivity().getPackageManager();
        String myVersionName = "";
        try {
            // A failed lookup leaves the version text empty and reports the error through the
            // listener.
            myVersionName = packageManager.getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            dialogFragmentListener.onError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
        }
        // Four lines joined by newlines, the last being the current year as four digits; a version
        // name of 2.1 gives the line "Versión = 2.1".
        version.append(String.format("%s\n", "Evravo M\u00f3vil"))
                .append(String.format("Versión = %s\n", myVersionName))
                .append(String.format("%s\n", "Evravo S.A."))
                .append(String.format("%s", new SimpleDateFormat("yyyy").format(new Date())));
        fragmentAboutBinding.txtAbout.setText(version.toString());
    }
}
