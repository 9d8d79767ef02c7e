/*
 * Dialog that shows an endlessly looping animation loaded from an asset file, with a message
 * beneath it. newInstance puts the message into the fragment arguments, which the framework keeps
 * across recreation, and onViewCreated reads it back to fill the text view.
 */
package cl.evravo.autentiamovil.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cl.evravo.autentiamovil.databinding.ProgressLayoutBinding;

import com.airbnb.lottie.LottieDrawable;

public class SimpleDialogFragment extends DialogFragment {

    /**
     * Argument key shared by newInstance and onViewCreated.
     */
    private static final String DIALOG_MESSAGE = "dialog_message";
    private ProgressLayoutBinding progressLayoutBinding;

    public static SimpleDialogFragment newInstance(final String mensaje) {
        SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
        Bundle args = new Bundle();
        args.putString(DIALOG_MESSAGE, mensaje);
        simpleDialogFragment.setArguments(args);
        return simpleDialogFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progressLayoutBinding = ProgressLayoutBinding.inflate(inflater, container, false);

        return progressLayoutBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the instance came from newInstance; without arguments this call fails.
        String message = getArguments().getString(DIALOG_MESSAGE);

        try {
            // If the asset cannot be opened or parsed, the exception is only printed and the
            // remaining setup still runs.
            progressLayoutBinding.lottie.setAnimation(requireContext().getAssets().open("fingerprintlottie.json"), "fingerprintlottie");
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressLayoutBinding.lottie.playAnimation();
        progressLayoutBinding.lottie.setScale(10f);
        // INFINITE repeat count keeps the animation looping until the dialog goes away.
        progressLayoutBinding.lottie.setRepeatCount(LottieDrawable.INFINITE);
        progressLayoutBinding.tvMessage.setText(message);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment does not keep the destroyed views; inflate recreates it.
        progressLayoutBinding = null;
    }
}
