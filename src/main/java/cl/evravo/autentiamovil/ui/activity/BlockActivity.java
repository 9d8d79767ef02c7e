/*
 * Gates configuration behind a numeric password typed on a blurred lock screen. afterViews sets up
 * the lock view and its listeners; entries the view rejects reach incorrect, which hashes the
 * input with the stored institution and environment and compares it to the saved configuration
 * hash. A match fades the view out and finishes with RESULT_OK; the Salir button finishes without
 * setting a result, so the caller receives RESULT_CANCELED.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.databinding.ActivityBlockBinding;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.utils.Utils;

import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.Directions.HideType;
import com.nightonke.blurlockview.Eases.EaseType;
import com.nightonke.blurlockview.Password;

public class BlockActivity extends AppCompatActivity implements
        BlurLockView.OnPasswordInputListener, BlurLockView.OnLeftButtonClickListener, View.OnClickListener {
    private ActivityBlockBinding activityBlockBinding;
    private EvravoPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityBlockBinding = ActivityBlockBinding.inflate(getLayoutInflater());
        setContentView(activityBlockBinding.getRoot());
        preferences = new EvravoPreferences(this);
        afterViews();
    }

    void afterViews(){
        activityBlockBinding.blurlockview.setBlurredView(activityBlockBinding.imgBlock);
        // Acceptance is decided by the hash comparison in incorrect, not by this value.
        activityBlockBinding.blurlockview.setCorrectPassword("****");
        activityBlockBinding.blurlockview.setTitle("Ingrese password para configurar Evravo Movil");
        activityBlockBinding.blurlockview.setLeftButton("Salir");
        activityBlockBinding.blurlockview.setRightButton(" ");
        activityBlockBinding.blurlockview.setType(getPasswordType(), false);
        activityBlockBinding.blurlockview.setOnLeftButtonClickListener(() -> {
            finish();
        });
        activityBlockBinding.blurlockview.setBlurRadius(1);
        activityBlockBinding.blurlockview.setOnPasswordInputListener(this);
    }

    private Password getPasswordType() {
        return Password.NUMBER;
    }

    @Override
    public void incorrect(String inputPassword) {
        if(isCorrectPassword(inputPassword)) {
            // The fade lasts 1000 ms, but finish is called right away without waiting for it.
            activityBlockBinding.blurlockview.hide(1000, HideType.FADE_OUT, EaseType.Linear);
            setResult(RESULT_OK, new Intent());
            finish();
        }else{
            // A wrong entry only shows a toast and leaves the lock screen open for another try.
            Toast.makeText(this, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isCorrectPassword(String inputPassword) {
        // The hash input is "INSTITUTION/ENVIRONMENT/password", as ConfigurationHandler builds the
        // stored hash; a missing ENVIRONMENT is "PROD". For example, "A", "B" and "1234" give "A/B/1234".
        String hashedPassword = String.format("%s/%s/%s",
                preferences.getString("INSTITUTION", ""),
                preferences.getString("ENVIRONMENT", "PROD"),
                inputPassword);

        byte[] passwordBytes = Utils.sha(hashedPassword.getBytes());
        String hash = Utils.asHex(passwordBytes);

        // The hex digest is compared case-insensitively, so a stored hash in upper or lower case
        // matches the same input.
        return preferences.getString("HASH_CONFIGURATION").equalsIgnoreCase(hash);
    }

    /**
     * Left empty because acceptance is decided in incorrect.
     */
    @Override
    public void correct(String inputPassword) {}

    @Override
    public void input(String inputPassword) {}

    @Override
    public void onClick() {}

    @Override
    public void onClick(View view) {}
}
