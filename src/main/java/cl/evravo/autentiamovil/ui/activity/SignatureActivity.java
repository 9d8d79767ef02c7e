/*
 * Captures a handwritten signature on a SignaturePad and returns it to the caller as a Base64 PNG.
 * The finish and retry buttons start disabled and follow the pad's signed and cleared events.
 * Finishing sends the signature image and a JSON describing the operation through
 * EvravoWSClient.genAudit, using values stored in EvravoPreferences. Both the success and error
 * callbacks set RESULT_OK with the resized PNG, and only the success path adds numeroAuditoria;
 * back press returns RESULT_CANCELED.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.data.remote.models.response.GenAuditResponseDto;
import cl.evravo.autentiamovil.databinding.ActivitySignatureBinding;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.ui.utils.ActivityUtils;
import cl.evravo.autentiamovil.utils.Utils;
import cl.evravo.autentiamovil.utils.wsq.ImageUtil;
import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class SignatureActivity extends AppCompatActivity {

    private ActivitySignatureBinding activitySignatureBinding;

    SignaturePad _signaturePad;
    Button _reintentarButton, _finalizarButton;
    TextView _txtTerms;
    Toolbar _toolbar;
    private EvravoWSClient mEvravoWSClient;
    private EvravoPreferences mPreferences;

    /**
     * Defaults used when the launching intent lacks these extras; RUT and DV end up in the audit
     * JSON and in the rut-dv string.
     */
    byte[] mIcon = new byte[0];
    String mColorPrimary = "";
    String mTerms = "";
    int mRut = 0;
    char mDv = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come before the
        // binding is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activitySignatureBinding = ActivitySignatureBinding.inflate(getLayoutInflater());
        setContentView(activitySignatureBinding.getRoot());
        attachView();
        setExtras(getIntent());

        // Both buttons stay disabled until onSigned fires, so the finish button cannot start
        // sendResponseSignature on an empty pad.
        _finalizarButton.setEnabled(false);
        _reintentarButton.setEnabled(false);
        mEvravoWSClient = new EvravoWSClient(this);
        mPreferences = new EvravoPreferences(this);
        afterViews();
    }

    void attachView() {
        _signaturePad = activitySignatureBinding.signaturePad;
        _reintentarButton = activitySignatureBinding.reintentarButton;
        _finalizarButton = activitySignatureBinding.finalizarButton;
        _txtTerms = activitySignatureBinding.txtPermisos;
        _toolbar = activitySignatureBinding.toolbar;
    }

    void setExtras(Intent i) {
        // A missing ICON extra becomes an empty array rather than null.
        mIcon = (i.getByteArrayExtra("ICON") == null) ? new byte[0] : i.getByteArrayExtra("ICON");
        // COLOR_PRIMARY defaults to the colorPrimary resource read as a string.
        mColorPrimary = ActivityUtils.getStringWithDefaultValue(i, "COLOR_PRIMARY", getResources().getString(R.color.colorPrimary));
        mTerms = ActivityUtils.getStringWithDefaultValue(i, "TERMS", "");
        mRut = i.getIntExtra("RUT", 0);
        mDv = i.getCharExtra("DV", (char) 0);
    }

    void afterViews() {
        _txtTerms.setText(mTerms);
        _toolbar.setTitle(R.string.signature_toolbar_title);
        _toolbar.setVisibility(View.VISIBLE);

        _signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            //Event triggered when the pad is signed
            @Override
            public void onSigned() {
                _finalizarButton.setEnabled(true);
                _reintentarButton.setEnabled(true);

            }

            //Event triggered when the pad is cleared
            @Override
            public void onClear() {
                _finalizarButton.setEnabled(false);
                _reintentarButton.setEnabled(false);
            }
        });

        // Clearing the pad fires onClear, which disables both buttons again.
        _reintentarButton.setOnClickListener(v -> _signaturePad.clear());

        _finalizarButton.setOnClickListener(v -> sendResponseSignature());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void sendResponseSignature() {

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        _signaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.JPEG, 1, bao);
        _signaturePad.setMaxWidth(183);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operacion", "FIRMA");
            // Example: mRut 12345678 and mDv 'K' give rut "12345678" and dv "K" here, and
            // "12345678-K" in the genAudit call below.
            jsonObject.put("rut", String.valueOf(mRut));
            jsonObject.put("dv", String.valueOf(mDv));
            jsonObject.put("proposito", "3");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bytes sent to genAudit come from the pad's current bitmap through
        // Utils.bitmapToByteArray.
        byte[] imagen = Utils.bitmapToByteArray(_signaturePad.getSignatureBitmap());

        try {
            mEvravoWSClient.genAudit(new byte[0], "bmp",
                    String.format("%s-%s", mRut, mDv), "10", "Eikon",
                    mPreferences.getString("FINGERPRINT_SERIAL_NUMBER"), imagen, "0", mPreferences.getString("INSTITUTION"),
                    jsonObject.toString(), mPreferences.getString("RUN_INSTITUTION"), "", "sin datos",
                    "0", "", "", "", "", mPreferences.getString("INSTITUTION"), false,
                    new ResponseCallback() {
                        @Override
                        public void onResponseSuccess(Bundle extras) {
                            Gson gson = new Gson();
                            // The result extra holds JSON, which Gson parses into
                            // GenAuditResponseDto to obtain the audit number.
                            GenAuditResponseDto response = gson.fromJson(extras.getString("result"), GenAuditResponseDto.class);

                            Intent data = new Intent();

                            data.putExtra("SIGNATURE_PNG", signaturePNGResized(_signaturePad.getSignatureBitmap()));
                            data.putExtra("CODIGO_RESPUESTA", ReturnCode.EXITO.getCode());
                            data.putExtra("DESCRIPCION", ReturnCode.EXITO.getDescription());
                            data.putExtra("numeroAuditoria", response.getNroAuditoria());
                            data.putExtra("ESTADO", ResultStatus.OK.name());


                            setResult(RESULT_OK, data);
                            finish();
                        }

                        @Override
                        public void onResponseError(EvravoMovilException exMovil) {
                            // The error branch returns the same signature and status extras as the
                            // success branch, only without numeroAuditoria.
                            Intent data = new Intent();

                            data.putExtra("SIGNATURE_PNG", signaturePNGResized(_signaturePad.getSignatureBitmap()));
                            data.putExtra("CODIGO_RESPUESTA", ReturnCode.EXITO.getCode());
                            data.putExtra("DESCRIPCION", ReturnCode.EXITO.getDescription());
                            data.putExtra("ESTADO", ResultStatus.OK.name());

                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public String signaturePNGResized(Bitmap bitmap_){

        // Scales to 256 by 180 with filtering, ignoring the source aspect ratio.
        Bitmap bitmapRes = Bitmap.createScaledBitmap(bitmap_, 256, 180, true);
        byte[] bytes =ImageUtil.BitmapToPNG(bitmapRes);
        String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        // Base64.DEFAULT wraps its output into lines, so newlines are stripped to return one
        // continuous string.
        base64 = base64.replace("\n", "");

        return base64;
    }

}
