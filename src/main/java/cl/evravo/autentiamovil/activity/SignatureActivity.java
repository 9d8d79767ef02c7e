/*
 * Shows a signature pad in portrait or landscape, lets the user clear and redraw, and on finish
 * sends the drawn signature with the person's rut and dv to a web-service audit call before
 * returning to the caller. Launch extras such as terms text, orientation, rut, dv and color are
 * read before onCreate picks the layout. Once the views are bound, afterViews installs listeners
 * that enable the two buttons only while the pad holds a stroke. The result intent carries the
 * signature as a single-line Base64 PNG plus code, description and status, while a back press
 * returns RESULT_CANCELED with no data.
 */
package cl.evravo.autentiamovil.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.http.parameters.GenAuditResp;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.utils.Utils;
import cl.evravo.autentiamovil.utils.wsq.ImageUtil;
import cl.evravo.common.CommonInExtras;
import cl.evravo.common.CommonOutExtras;
import cl.evravo.common.ReturnCode;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@SuppressWarnings("Duplicates")
@EActivity
public class SignatureActivity extends AppCompatActivity {

    /**
     * Each extra keeps the default written here unless the subclass finds its key in the launch
     * intent's extras.
     */
    @Extra(Extras.In.ICON)
    byte[] mIcon = new byte[]{};

    @Extra(Extras.In.COLOR_PRIMARY)
    String mColorPrimary = "";

    @Extra(Extras.In.TERMS)
    String mTerms = "";

    /**
     * Compared with DEFAULT_ORIENTATION in onCreate: exactly "VERTICAL" gives portrait, and any
     * other value gives landscape.
     */
    @Extra(Extras.In.ORIENTATION)
    String mOrientarion = DEFAULT_ORIENTATION;

    /**
     * Sent to the service both as its own JSON string and joined with mDv as rut-dv; stays 0 when
     * the caller omits it.
     */
    @Extra(Extras.In.RUT)
    int mRut = 0;

    @Extra(Extras.In.DV)
    char mDv = 0;

    private final static String DEFAULT_ORIENTATION = "VERTICAL";

    @ViewById(R.id.signature_pad)
    SignaturePad _signaturePad;

    @ViewById(R.id.reintentar_button)
    Button _reintentarButton;

    @ViewById(R.id.finalizar_button)
    Button _finalizarButton;

    @ViewById(R.id.txt_permisos)
    TextView _txtTerms;

    @ViewById(R.id.toolbar)
    Toolbar _toolbar;

    /**
     * Created in onCreate and used only when the finish button is pressed.
     */
    private EvravoWSClient mEvravoWSClient;
    private EvravoPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, or Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The orientation extra is already set here because the subclass injects extras before
        // calling this method.
        if (mOrientarion.equals(DEFAULT_ORIENTATION)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_signature);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_signature_land);
        }
        // By now setContentView has bound the views and afterViews has run, so these are non-null;
        // both buttons stay off until the first stroke.
        _finalizarButton.setEnabled(false);
        _reintentarButton.setEnabled(false);

        mEvravoWSClient = new EvravoWSClient(this);
        mPreferences = new EvravoPreferences(this);
    }

    @AfterExtras
    void afterExtras() {
        // A null or empty color falls back to the app's colorPrimary resource.
        mColorPrimary = TextUtils.isEmpty(mColorPrimary) ? getString(R.color.colorPrimary) : mColorPrimary;
    }

    @AfterViews
    void afterViews() {

        _txtTerms.setText(mTerms);
        _toolbar.setTitle("Firma Holográfica");
        _toolbar.setVisibility(View.VISIBLE);
        // Button state follows the pad's content: a finished stroke enables both buttons, and
        // clearing disables both.
        _signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                _finalizarButton.setEnabled(true);
                _reintentarButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                _finalizarButton.setEnabled(false);
                _reintentarButton.setEnabled(false);
            }
        });

        // Wipes the drawing so the user can sign again.
        _reintentarButton.setOnClickListener(v -> _signaturePad.clear());

        _finalizarButton.setOnClickListener(v -> sendResponseSignature());
    }

    @Override
    public void onBackPressed() {
        // Cancels without a result intent, so the caller receives no signature.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Builds the audit request from the pad's current contents and returns to the caller only
     * through the service callback; if genAudit throws, the stack trace is printed and the
     * activity stays open.
     */
    private void sendResponseSignature() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bitmap = _signaturePad.getSignatureBitmap();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 1, baos);
        _signaturePad.setMaxWidth(183.0f);

        // Audit metadata with rut and dv as strings, e.g. rut 12345678 and dv 'K' become
        // "12345678" and "K".
        JSONObject jsonTT = new JSONObject();
        try {
            jsonTT.put("operacion", "FIRMA");
            jsonTT.put("rut", String.valueOf(mRut));
            jsonTT.put("dv", String.valueOf(mDv));
            jsonTT.put("proposito", "3");

        } catch (Exception e) {
            // A failed put is only logged, and the request still goes out with whatever keys were
            // added.
            e.printStackTrace();
        }

        // Signature bytes passed to genAudit as the audit image payload.
        byte[] baosByte = Utils.bitmapToByteArray(_signaturePad.getSignatureBitmap());

        try {
            // The rut-dv pair uses "%s-%s", so 12345678 and 'K' give "12345678-K"; the serial
            // number and institution values come from stored preferences.
            mEvravoWSClient.genAudit(
                    new byte[0], "bmp", String.format("%s-%s", mRut, mDv), "10",
                    "Eikon", mPreferences.getString("FINGERPRINT_SERIAL_NUMBER"), baosByte,
                    "0", mPreferences.getString("INSTITUTION"), jsonTT.toString(), mPreferences.getString("RUN_INSTITUTION"),
                    "", "sin datos", "0", "", "", "", "",
                    mPreferences.getString("INSTITUTION"), false, new ResponseCallback() {
                        @Override
                        public void onResponseSuccess(Bundle data) {
                            // The response's "result" string is parsed as JSON to obtain the audit
                            // number.
                            GenAuditResp genAuditResp = new Gson().fromJson(data.getString("result"), GenAuditResp.class);

                            Intent intent = new Intent();
                            // The signature is read again from the pad when the callback runs, not
                            // taken from the bytes sent.
                            intent.putExtra(Extras.Out.SIGNATURE_PNG, signaturePNGresized(_signaturePad.getSignatureBitmap()));
                            intent.putExtra("CODIGO_RESPUESTA", ReturnCode.EXITO.getCode());
                            intent.putExtra("DESCRIPCION", ReturnCode.EXITO.getDescription());
                            intent.putExtra("numeroAuditoria", genAuditResp.getNroAuditoria());
                            intent.putExtra("ESTADO", "OK");

                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onResponseError(EvravoMovilException e) {
                            Intent intent = new Intent();
                            intent.putExtra(Extras.Out.SIGNATURE_PNG, signaturePNGresized(_signaturePad.getSignatureBitmap()));
                            intent.putExtra("CODIGO_RESPUESTA", ReturnCode.EXITO.getCode());
                            intent.putExtra("DESCRIPCION", ReturnCode.EXITO.getDescription());
                            intent.putExtra("ESTADO", "OK");

                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales to exactly 256x180 whatever the drawn aspect ratio, then encodes as PNG and Base64;
     * Base64.DEFAULT wraps lines, so removing "\n" leaves a single-line string.
     */
    public String signaturePNGresized(Bitmap signatureBitmap) {
        Bitmap signatureBitmap180 = Bitmap.createScaledBitmap(signatureBitmap, 256, 180, true);
        byte[] signatureBytes = ImageUtil.BitmapToPNG(signatureBitmap180);
        String signaturePNG = Base64.encodeToString(signatureBytes, Base64.DEFAULT).replace("\n", "");

        return signaturePNG;
    }

    /**
     * Intent keys: In and Out inherit the common key sets and add the ones specific to signing.
     */
    interface Extras {
        interface In extends CommonInExtras {
            String TERMS = "TERMS";
            String ORIENTATION = "ORIENTATION";
        }

        interface Out extends CommonOutExtras {
            String SIGNATURE_PNG = "SIGNATURE_PNG";
            String SIGNATURE_SVG = "SIGNATURE_SVG";
            String SIGNATURE_TIF = "SIGNATURE_TIF";
        }
    }

}
