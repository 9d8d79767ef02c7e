/*
 * Shows only the register-finger-print layout; it binds no views, handles no input and sets no
 * result.
 */
package cl.evravo.autentiamovil.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cl.evravo.autentiamovil.R;

public class RegisterFingerPrintRalletixActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_finger_print_ralletix);
    }
}
