/*
 * Shows the fingerprint registration layout through view binding and does nothing more; it reads
 * no extras, keeps no state and sets no result.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cl.evravo.autentiamovil.databinding.ActivityRegisterFingerPrintRalletixBinding;

public class RegisterFingerPrintRalletixActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegisterFingerPrintRalletixBinding activityRegisterFingerPrintRalletixBinding = ActivityRegisterFingerPrintRalletixBinding.inflate(getLayoutInflater());
        setContentView(activityRegisterFingerPrintRalletixBinding.getRoot());
    }
}
