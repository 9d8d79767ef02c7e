/*
 * Shows a live camera preview in a TextureView, captures the frame on screen when the button is
 * pressed, and returns it as a base64 JPEG together with an audit number. PhotoActivity_ fills
 * type, mOrientacionCamara, mRut, mDv and mCant from extras, then calls afterExtras, which checks
 * the RUT and chooses the screen orientation. afterViews opens the camera and wires the button.
 * onSurfaceTextureAvailable starts the preview, and each onSurfaceTextureUpdated copies the frame
 * into barcodeBmp. The button releases the camera, and finishActivity crops, encodes and sends the
 * image through EvravoWSClient.genAudit; either callback then sets the result and finishes.
 */
package cl.evravo.autentiamovil.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.helper.AppHelper;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.helper.DeviceHelper;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.http.parameters.GenAuditResp;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.utils.Utils;
import cl.evravo.common.CommonInExtras;
import cl.evravo.common.CommonOutExtras;
import cl.evravo.common.ReturnCode;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PhotoActivity extends Activity implements TextureView.SurfaceTextureListener  {

    /**
     * Matched against CEDULA by checkExtra, which chooses landscape orientation and the
     * rotate-and-crop path in finishActivity.
     */
    String type = "";

    /**
     * Compared case-sensitively in afterViews; empty or any value other than FRONT selects camera
     * 0.
     */
    String mOrientacionCamara ="";

    /**
     * Zero means the extra was not supplied, and afterExtras rejects it. The value is sent in the
     * audit as rut-dv, so 1000 and 'K' give "1000-K".
     */
    int mRut = 0;

    /**
     * The char 0 means the extra was not supplied; a lower-case k is upper-cased before
     * validation.
     */
    char mDv = 0;

    int mCant = 0;

    private static final String CEDULA = "CEDULA";
    /**
     * Set in finishActivity before the audit call, so both callbacks can attach it to the result.
     */
    String base64_image;

    protected ExecutorService executor;
    private Camera mCamera;
    private TextureView mTextureView;

    /**
     * Latest preview frame; it stays null until the first onSurfaceTextureUpdated, so the button
     * ignores taps until then.
     */
    Bitmap barcodeBmp;

    interface Extras {
        interface In extends CommonInExtras {
            String TYPE = "TYPE";
            String HEIGHT = "HEIGHT";
            String WIDTH = "HEIGHT";
            String ORIENTACION = "ORIENTACION";
        }

        interface Out extends CommonOutExtras {
            /**
             * Result key under which the single-line base64 JPEG is returned.
             */
            String BASE64_IMAGEN = "BASE64_IMAGEN";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is started through PhotoActivity_, this call fires the notifier, so
        // afterViews runs here; PhotoActivity_ then sees a non-empty content view and skips its
        // own setContentView.
        setContentView(R.layout.preview_camera_layout);
    }

    void afterExtras() {
        // Normalises the check digit so validaRutDV receives an upper-case K.
        if(mDv == 'k'){
            mDv = 'K';
        }

        try {
            // The exception is thrown and caught right here, turning a missing or invalid RUT into
            // an error result carrying the RUT_INVALIDO code and description.
            if(mRut == 0 || mDv == 0 || !Utils.validaRutDV(mRut, mDv))
                throw new EvravoMovilException("NO_OK", ReturnCode.RUT_INVALIDO);
        }catch (EvravoMovilException ame){
            finishActivityWithError("ERROR", ReturnCode.RUT_INVALIDO.getCode(), ReturnCode.RUT_INVALIDO.getDescription());
        }

        // Type CEDULA requests landscape; any other type, including empty, requests portrait.
        if(checkExtra()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    void afterViews() {
        this.executor = Executors.newSingleThreadExecutor();

        // Open the front camera when requested, otherwise the rear one.
        if(mOrientacionCamara.equals("FRONT")){
            mCamera = Camera.open(1);
        } else {
            mCamera = Camera.open(0);
        }


        // The listener is set after the camera is opened, so onSurfaceTextureAvailable finds
        // mCamera non-null.
        mTextureView = (TextureView) findViewById(R.id.camera_texture);
        mTextureView.setSurfaceTextureListener( this);

        // The button uses the frame last copied in onSurfaceTextureUpdated, then releases the camera
        // before finishing.
        findViewById(R.id.takePicture).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (barcodeBmp == null) {
                    return;
                }
                // Called directly to stop and release the camera before encoding; the null check
                // inside keeps a later framework call from releasing it twice.
                onSurfaceTextureDestroyed(mTextureView.getSurfaceTexture());
                finishActivity("OK", ReturnCode.EXITO.getCode(), ReturnCode.EXITO.getDescription());
            }
        });
    }

    boolean checkExtra(){
        // True only when type equals CEDULA exactly.
        return !type.isEmpty() && type.equals(CEDULA);
    }
    public byte[] BitmapToJPEG(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG quality 70 on a 0–100 scale; finishActivity calls this twice on the same bitmap,
        // once for the base64 text and once for the audit bytes.
        image.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {

        try {
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewTexture(arg0);

            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is set only when the camera lists it; otherwise its default
            // focus mode stays, and setParameters applies whichever was chosen.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                // set the focus mode
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);

            mCamera.startPreview();

        } catch (IOException ioe) {
            // If setPreviewTexture fails, the error is only logged and the preview is never
            // started.
            Log.e("PhotoActivity", "Error Opening Reverse-Camera " + ioe.getMessage());
        }
    }

    @
    Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // mCamera is nulled after release so a second call does nothing. Returning true tells
        // TextureView that it may release the SurfaceTexture itself.
        if (mCamera!= null ) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera= null ;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

        // Each preview update replaces barcodeBmp with a fresh copy of the displayed frame, so the
        // button always uses the most recent one.
        barcodeBmp = mTextureView.getBitmap();

        int w = barcodeBmp.getWidth();
        int h = barcodeBmp.getHeight();

        int[] pixels = new int[barcodeBmp.getHeight()*barcodeBmp.getWidth()];
        barcodeBmp.getPixels(pixels, 0, w, 0, 0, w, h);
    }



    void finishActivityWithError(String estado, int code, String description) {
        Intent output = new Intent();
        output.putExtra("ESTADO", estado);
        output.putExtra("CODIGO_RESPUESTA", code);
        output.putExtra("DESCRIPCION", description);
        // RESULT_OK is used even for errors; callers read the outcome from CODIGO_RESPUESTA and
        // DESCRIPCION.
        setResult(RESULT_OK, output);
        finish();
    }
    private void finishActivity(final String estado, final int code, final String description) {
        Bitmap bmp ;
        // For CEDULA, 20 px are cut from every edge and the rest is rotated −90°, so a 1080×1920
        // frame gives 1880×1040. Otherwise the frame is scaled to 720×1280 whatever its aspect
        // ratio, and 10 px are cut from each edge, giving 700×1260.
        if(checkExtra()) {
            Matrix m = new Matrix();
            m.postRotate(-90);
            bmp = Bitmap.createBitmap(barcodeBmp,
                    20, 20, barcodeBmp.getWidth()-40,barcodeBmp.getHeight()-40, m, true);
        }else{
            barcodeBmp = Bitmap.createBitmap(barcodeBmp, 0, 0, barcodeBmp.getWidth(),barcodeBmp.getHeight());
            Bitmap barcodeBmp1 = Bitmap.createScaledBitmap(barcodeBmp, 720, 1280, true);
            bmp = Bitmap.createBitmap(barcodeBmp1, 10, 10, barcodeBmp1.getWidth()-20,barcodeBmp1.getHeight()-20);
        }
        // Base64.DEFAULT inserts line breaks, which are stripped so the image travels as one line.
        base64_image = Base64.encodeToString(BitmapToJPEG(bmp), Base64.DEFAULT).replace("\n", "");
        try {
            EvravoWSClient wsClient = new EvravoWSClient(this);
            EvravoPreferences preferences= new EvravoPreferences(this);
            final String APP_VERSION = AppHelper.getCurrentVersion(this);
            final String RUN_INSTITUTION = preferences.getString("RUN_INSTITUTION");
            final String INSTITUTION = preferences.getString("INSTITUTION");
            JSONObject otherInfo = new JSONObject();
            otherInfo.put("type", "Captura_fotografia");
            otherInfo.put("rutOperador", RUN_INSTITUTION);
            otherInfo.put("institucion", INSTITUTION);
            otherInfo.put("versionApp", APP_VERSION);
            otherInfo.put("operadorMovil", DeviceHelper.getOperator(this));
            otherInfo.put("ip", DeviceHelper.getIPAddress(true));
            otherInfo.put("androidId", DeviceHelper.getAndroidId(this));
            otherInfo.put("operacion", "FOTOGRAFIA");
            otherInfo.put("origen", "ANDROID");
            otherInfo.put("resultado", "0000");
            // The result is set only in the callbacks, so the activity stays open until the audit
            // call answers. An exception while building the request, such as from JSONObject.put,
            // only prints a stack trace and sets no result.
            wsClient.genAudit(
                    new byte[0],
                    "jpg",
                    String.format("%s-%s", mRut, mDv),
                    "10",
                    "Eikon",
                    preferences.getString("FINGERPRINT_SERIAL_NUMBER"),
                    BitmapToJPEG(bmp),
                    "0",
                    preferences.getString("INSTITUTION"),
                    otherInfo.toString(),
                    RUN_INSTITUTION,
                    "",
                    "sin datos",
                    "0",
                    "",
                    "",
                    "",
                    "",
                    preferences.getString("INSTITUTION"),
                    false,
                    new ResponseCallback() {


                        @Override
                        public void onResponseSuccess(Bundle responseBundle) {
                            Log.d("SignatureActivity", "Create Audit succeed");
                            // The response's "result" string is parsed as JSON into GenAuditResp
                            // to read the audit number.
                            GenAuditResp response = new Gson().fromJson(
                                    responseBundle.getString("result"),
                                    GenAuditResp.class
                            );

                            Intent output = new Intent();
                            if (base64_image != null) {
                                output.putExtra(Extras.Out.BASE64_IMAGEN, base64_image);
                            }
                            output.putExtra("numeroAuditoria", response.getNroAuditoria());
                            output.putExtra("ESTADO", estado);
                            output.putExtra("CODIGO_RESPUESTA", code);
                            output.putExtra("DESCRIPCION", description);
                            setResult(RESULT_OK, output);
                            finish();
                        }


                        @Override
                        public void onResponseError(EvravoMovilException exception) {

                            // The error path returns the same image and the status passed in, but
                            // no numeroAuditoria, and still uses RESULT_OK.
                            Intent output = new Intent();
                            if (base64_image != null) {
                                output.putExtra(Extras.Out.BASE64_IMAGEN, base64_image);
                            }
                            output.putExtra("ESTADO", estado);
                            output.putExtra("CODIGO_RESPUESTA", code);
                            output.putExtra("DESCRIPCION", description);
                            setResult(RESULT_OK, output);
                            finish();
                        }
                    }
            );

        } catch (Exception ame) {
            ame.printStackTrace();
        }


    }

}
