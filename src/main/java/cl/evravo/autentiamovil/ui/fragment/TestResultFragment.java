/*
 * Cancelable dialog that reports a test result with an image, a title, an audit-code subtitle and
 * two action buttons, all filled from fragment arguments. onAttach casts the host activity to the
 * listener interface, and onCreateView wires the buttons before populating the views, so argument
 * texts override any text set while wiring. The TYPE argument selects the FINGERPRINT or NFC flow:
 * FINGERPRINT hides the subtitle, and the secondary button passes the flow back to the listener.
 * Both buttons notify the listener and then dismiss the dialog.
 */
package cl.evravo.autentiamovil.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.databinding.LayoutTestResultFragmentBinding;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

import java.util.Objects;

public class TestResultFragment extends DialogFragment {
    public static String TAG = "AboutFragment";
    public TestResultFragmentListener testResultFragmentListener;
    private LayoutTestResultFragmentBinding layoutTestResultFragmentBinding;

    @Override
    public void onResume() {
        // On each resume the dialog is widened to 90% of the display, e.g. 720 px becomes 648 px,
        // centred with wrapped height.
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
        layoutTestResultFragmentBinding = LayoutTestResultFragmentBinding.inflate(inflater, container, false);

        // Wiring runs before populateView, so the secondary text set while wiring is then replaced
        // by the SECONDARY_BUTTON_TEXT argument.
        setOnClickListeners(getArguments());

        populateView(getArguments());

        return layoutTestResultFragmentBinding.getRoot();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Requires the host to implement TestResultFragmentListener; on a failed cast the
            // error goes to the host only if it implements the base listener.
            testResultFragmentListener = (TestResultFragmentListener) getActivity();
            setCancelable(true);
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: " + e.getMessage());
            if (getActivity() instanceof DialogFragmentListener) {
                ((DialogFragmentListener) getActivity()).onError(
                        new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
            }
        }
    }

    private void setOnClickListeners(Bundle arguments) {

        // The primary action notifies the listener first and then closes the dialog.
        layoutTestResultFragmentBinding.btnFirstAction.setOnClickListener(view -> {
            testResultFragmentListener.onPrimaryButtonClick();
            Objects.requireNonNull(getDialog()).dismiss();
        });
        // FINGERPRINT is also the fallback when TYPE is absent, so a dialog with no TYPE hides the
        // subtitle.
        if (getTestResultFragmentFlow(getArguments()).name().equals(TestResultFragmentFlow.FINGERPRINT.name())) {
            layoutTestResultFragmentBinding.tvSubTitle.setVisibility(View.GONE);
        }
        // This text stays only briefly, because populateView overwrites it right after.
        layoutTestResultFragmentBinding.btnSecondAction.setText(R.string.test_result_fragment_copy_audit);
        layoutTestResultFragmentBinding.btnSecondAction.setOnClickListener(view -> {
            // The flow is resolved again at click time from the captured arguments and handed to
            // the listener.
            testResultFragmentListener.onSecondaryButtonClick(getTestResultFragmentFlow(arguments));
            Objects.requireNonNull(getDialog()).dismiss();
        });

    }

    private void populateView(Bundle arguments) {

        // Requires arguments carrying BYTE_ARRAY_IMAGE; a missing array fails on length, and bytes
        // that do not decode yield a null bitmap and an empty image.
        byte[] placeHolder = arguments.getByteArray("BYTE_ARRAY_IMAGE");
        Bitmap bitmap = BitmapFactory.decodeByteArray(placeHolder, 0, placeHolder.length);
        layoutTestResultFragmentBinding.ivDefaultImage.setImageBitmap(bitmap);

        layoutTestResultFragmentBinding.tvTitle.setText(arguments.getString("FRAGMENT_TITLE"));
        // Audit code key; a missing value leaves the subtitle with no text.
        layoutTestResultFragmentBinding.tvSubTitle.setText(arguments.getString("codigoAuditoria", null));
        layoutTestResultFragmentBinding.btnFirstAction.setText(arguments.getString("PRIMARY_BUTTON_TEXT"));
        layoutTestResultFragmentBinding.btnSecondAction.setText(arguments.getString("SECONDARY_BUTTON_TEXT"));
    }

    private TestResultFragmentFlow getTestResultFragmentFlow(Bundle arguments) {

        // FINGERPRINT is used with no arguments or no TYPE key; an unknown string makes valueOf
        // throw IllegalArgumentException.
        String type = TestResultFragmentFlow.FINGERPRINT.name();
        if (arguments != null) {
            type = arguments.getString("TYPE", TestResultFragmentFlow.FINGERPRINT.name());
        }

        switch (TestResultFragmentFlow.valueOf(type)) {
            case NFC: {
                return TestResultFragmentFlow.NFC;
            }
            case FINGERPRINT:
            default: {
                return TestResultFragmentFlow.FINGERPRINT;
            }
        }
    }

    /**
     * FINGERPRINT hides the subtitle; NFC keeps it visible.
     */
    public enum TestResultFragmentFlow {
        FINGERPRINT,
        NFC,
    }

    /**
     * The host activity must implement this; onAttach casts to it.
     */
    public interface TestResultFragmentListener extends DialogFragmentListener {
        void onPrimaryButtonClick();

        void onSecondaryButtonClick(TestResultFragmentFlow type);
    }
}
