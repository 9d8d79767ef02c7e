/*
 * Password gate screen: a numeric lock view over a blurred image asks for a code. A matching code
 * finishes with RESULT_OK, while the Salir button just finishes. BlockActivity_ binds the two view
 * fields before afterViews runs. Entered codes reach incorrect, which hashes them together with
 * the institution and environment preferences and compares the result with a stored configuration
 * hash.
 */
package cl.evravo.autentiamovil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.utils.Utils;

import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.Directions.HideType;
import com.nightonke.blurlockview.Eases.EaseType;
import com.nightonke.blurlockview.Password;

public class BlockActivity extends AppCompatActivity implements
        BlurLockView.OnPasswordInputListener,
        BlurLockView.OnLeftButtonClickListener,
        View.OnClickListener{

    BlurLockView _blurLockView;
    ImageView _imgBlock;

    private EvravoPreferences preferences ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.preferences = new EvravoPreferences (this);
    }

    /**
     * Needs _blurLockView and _imgBlock already set, otherwise the first call throws; the right
     * button gets a blank label.
     */
    void afterViews() {
        _blurLockView.setBlurredView( _imgBlock );
        _blurLockView.setCorrectPassword("****");
        _blurLockView.setTitle("Ingrese password para configurar Evravo Movil");
        _blurLockView.setLeftButton("Salir");
        _blurLockView.setRightButton(" ");
        _blurLockView.setType( getPasswordType(), false);

        // Leaving without a code finishes with no result set, so the caller sees RESULT_CANCELED.
        _blurLockView.setOnLeftButtonClickListener(new BlurLockView.OnLeftButtonClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        _blurLockView.setBlurRadius(1);
        _blurLockView.setOnPasswordInputListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    private Password getPasswordType() {
        return Password.NUMBER;
    }

    @Override
    public void correct(String inputPassword) {

    }

    @Override
    public void incorrect(String inputPassword) {
        // Validation happens in this callback, against the stored hash, rather than through the
        // lock view's own correct-password value.
        if(isCorrectPassword(inputPassword)){
            _blurLockView.hide(1000, HideType.FADE_OUT, EaseType.Linear);
            Intent resultObject = new Intent();
            // The empty Intent carries only the OK status back to the starter.
            setResult(RESULT_OK, resultObject);
            finish();
        }
        else{
            Toast.makeText(BlockActivity.this, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void input(String inputPassword) {

    }

    private boolean isCorrectPassword(String input) {

        // Example: institution X, environment Y and input 1234 give the string X/Y/1234, which is
        // then hashed and hex-encoded before the comparison.
        String cleanMethodSignature = String.format("%s/%s/%s",
                this.preferences.getString("INSTITUTION",""),
                this.preferences.getString("ENVIROMENT_CODE",""),input);

        String hash = Utils.asHex(Utils.sha(new byte[][]{cleanMethodSignature.getBytes()}));

        // The comparison ignores case, so the stored hex may be upper or lower case.
        return this.preferences.getString("HASH_CONFIGURATION").equalsIgnoreCase(hash);
    }

    @Override
    public void onClick() {

    }
}
