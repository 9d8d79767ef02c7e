/*
 * Runs a single fingerprint evidence capture and returns the image to the calling activity. The
 * DEDO extra chooses which fingers are highlighted on a hand picture. prepareCaptureFingerprint
 * gets USB access, opens the reader and asks for its info; infoResult then starts a capture whose
 * image arrives in scanResult. Each step shows a 20-second progress dialog, and when it runs out
 * onBackPressed cancels. scanResult rates the ISO 19794-2 minutiae and either returns WSQ and BMP
 * bytes or asks for another capture. Failures finish through setResultActivity, which carries a
 * status and a ReturnCode.
 */
package cl.evravo.autentiamovil.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.reader.FingerprintGrantReceiver;
import cl.evravo.autentiamovil.reader.FingerprintImage;
import cl.evravo.autentiamovil.reader.FingerprintInfo;
import cl.evravo.autentiamovil.reader.FingerprintManager;
import cl.evravo.autentiamovil.reader.FingerprintReader;
import cl.evravo.autentiamovil.utils.Utils;
import cl.evravo.autentiamovil.utils.iso19794_2.ISOFMR;
import cl.evravo.common.CommonInExtras;
import cl.evravo.common.CommonOutExtras;
import cl.evravo.common.ReturnCode;

import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.UareUGlobal;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The three interfaces are how the reader layer calls back: scan results, reader info and USB
 * permission outcomes.
 */
public class CaptureEvidenceActivity extends AppCompatActivity
        implements FingerprintReader.ScanCallback, FingerprintReader.InfoCallback, FingerprintGrantReceiver {

    private static final String TAG = "CaptureEvidence";

    /**
     * Request code sent with every USB access request and passed back to processAccessGrant.
     */
    private static final int REQUEST_FINGERPRINT_ACCESS = 49;

//    in
    Object dedosObtenidos;

    /**
     * Shown in _tvRut by afterViews.
     */
    String rut = "";
    /**
     * Encoded image bytes for the toolbar navigation icon; an empty array keeps the default icon.
     */
    byte[] mIcon = {};
    String mTitle = "";
    String mSubtitle = "";
    /**
     * The colour strings must be accepted by Color.parseColor, because afterViews parses each of
     * them.
     */
    String mColorTitle = "";
    String mColorSubtitle = "";
    String mColorPrimary = "";
    String mColorPrimaryDark = "";
    /**
     * Number of attempt indicators that addIntentos creates.
     */
    int maxIntentos = 3;
    /**
     * A value above zero marks that attempt's indicator with an error image; zero leaves every
     * indicator on stand-by.
     */
    int intentoEnCurso = 0;


    UsbManager usbManager;

    Toolbar _toolbar;
    TextView _tvRut;
    ImageView _ivHands;
    LinearLayout _layoutIntentos;

    /**
     * Eleven slots: index 0 means all fingers and indices 1 to 10 are single fingers, as read by
     * combinar.
     */
    private boolean[] huellasDisponibles;

    // Fingerprint-related member variables
    private FingerprintManager mFingerprintManager;
    private FingerprintReader mFingerprintReader;
    private ProgressDialog mProgressDialog;
    private String mSerialNumber;
    private String mReaderType;
    private Engine mEngine;
    private CountDownTimer mCountDownTimer;
    /**
     * Only prepareCaptureFingerprint assigns this, moving it out of JUST_STARTING to READY or
     * WAITING_FOR_PERMISSION.
     */
    InternalState mFingerprintCurrentState = InternalState.JUST_STARTING;
    /**
     * Fills each empty title, subtitle or colour field with a default, so afterViews has a value
     * to parse.
     */
    void afterExtras() {
        this.mTitle = TextUtils.isEmpty(mTitle) ? "Toma de evidencia" : mTitle;
        this.mSubtitle = TextUtils.isEmpty(mSubtitle) ? "" : mSubtitle;
        this.mColorTitle = TextUtils.isEmpty(mColorTitle) ? getResources().getString(android.R.color.white) : mColorTitle;
        this.mColorSubtitle = TextUtils.isEmpty(mColorSubtitle) ? getResources().getString(android.R.color.white) : mColorSubtitle;
        this.mColorPrimary = TextUtils.isEmpty(mColorPrimary) ? getResources().getString(R.color.colorPrimary) : mColorPrimary;
        this.mColorPrimaryDark = TextUtils.isEmpty(mColorPrimaryDark) ? getResources().getString(R.color.colorPrimaryDark) : mColorPrimaryDark;
    }

    /**
     * Applies the title, colours and icon to the toolbar, marks the current attempt, turns the
     * DEDO input into huellasDisponibles and starts reader setup unless a result has already
     * finished the activity.
     */
    void afterViews() {
        if (this.mIcon.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(this.mIcon, 0, this.mIcon.length);
            BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
            _toolbar.setNavigationIcon(d);
        }
        _tvRut.setText(rut);
        _toolbar.setTitle(mTitle);
        _toolbar.setSubtitle(mSubtitle);
        _toolbar.setTitleTextColor(Color.parseColor(mColorTitle));
        _toolbar.setSubtitleTextColor(Color.parseColor(mColorSubtitle));
        _toolbar.setBackgroundColor(Color.parseColor(mColorPrimary));
        setColorNotificationBar(Color.parseColor(mColorPrimaryDark));

        addIntentos();

        // attempt indicators have ids starting at 10, so the current attempt maps to id intentoEnCurso + 9
        ImageView view = (ImageView) _layoutIntentos.findViewById(intentoEnCurso + 9);
        // With intentoEnCurso 2 the lookup id is 11, the second indicator, and that one gets the
        // error image.
        if (intentoEnCurso > 0 && view != null)
            view.setImageResource(R.drawable.verification_error);

        // Every slot starts false, so only the indices given in DEDO are lit.
        boolean[] huellas = new boolean[11];
        // A single Integer must be 1 or more. A list only has to be non-empty, and a 0 in it sets
        // slot 0, which combinar draws as all fingers.
        if (dedosObtenidos instanceof Integer) {
            Integer indiceDedo = (Integer) dedosObtenidos;
            if (indiceDedo < 1 )
                setResultActivity("NO_OK", ReturnCode.CAPTURE_EVIDENCIA_INDICAR_DEDO_A_CAPTURAR.getCode(), ReturnCode.CAPTURE_EVIDENCIA_INDICAR_DEDO_A_CAPTURAR.getDescription());
            else huellas[indiceDedo] = true;
        }else if (dedosObtenidos instanceof ArrayList) {
            ArrayList<Integer> indicesDedo = (ArrayList<Integer>) dedosObtenidos;
            if (indicesDedo.isEmpty())
                setResultActivity("NO_OK", ReturnCode.CAPTURE_EVIDENCIA_INDICAR_DEDO_A_CAPTURAR.getCode(), ReturnCode.CAPTURE_EVIDENCIA_INDICAR_DEDO_A_CAPTURAR.getDescription());
            else for (int i = 0; i < indicesDedo.size(); i++) huellas[indicesDedo.get(i)] = true;
        }else setResultActivity("NO_OK", ReturnCode.CAPTURE_EVIDENCIA_INDICAR_DEDO_A_CAPTURAR.getCode(), ReturnCode.CAPTURE_EVIDENCIA_INDICAR_DEDO_A_CAPTURAR.getDescription());
        // Any index that was not given stays false and its finger is not drawn.
        huellasDisponibles = huellas;
        setCombinedHandImage(_ivHands);
        // Does not start reader setup if one of the error branches above already called
        // setResultActivity and finish.
        if (!isFinishing())
            this.prepareCaptureFingerprint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is kept if it is already set and fetched from the system service otherwise.
        if (this.usbManager == null)
            this.usbManager = (UsbManager) getSystemService(USB_SERVICE);
        try {
            // With no extras this call throws, and the catch below ends the activity with
            // ERROR_GENERICO.
            Bundle extras = getIntent().getExtras();
            dedosObtenidos = extras.get(Extras.In.DEDO);
            // The reader manager and the U.are.U engine are created here, before any view work.
            // scanResult later needs the engine to build the FMD.
            mFingerprintManager = FingerprintManager.getFingerprintManagerInstanceFromVendorId(this.usbManager, this);
            mEngine = UareUGlobal.GetEngine();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            setResultActivity("ERROR", ReturnCode.ERROR_GENERICO.getCode(), String.format(ReturnCode.ERROR_GENERICO.getDescription(), e.getMessage()));
        }
    }
    /**
     * Moves the reader setup forward based on mFingerprintCurrentState. A missing device ends the
     * activity with VERIFICATION_DISPOSITIVO_NO_CONECTADO; otherwise the reader is opened at once
     * or permission is requested.
     */
    private void prepareCaptureFingerprint() {
        try {
            if (mFingerprintCurrentState.equals(InternalState.JUST_STARTING)) {
                if (!mFingerprintManager.isUsbPresent()) {
                    throw new EvravoMovilException("ERROR", ReturnCode.VERIFICATION_DISPOSITIVO_NO_CONECTADO);
                }

                // If access is already granted the reader opens now; otherwise the grant callbacks
                // below continue the flow.
                if (mFingerprintManager.isUsbAccessible()) {
                    mFingerprintCurrentState = InternalState.READY;
                    mFingerprintReader = mFingerprintManager.getReader(this);
                    getInfo();
                } else {
                    mFingerprintCurrentState = InternalState.WAITING_FOR_PERMISSION;
                    mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
                }
            } else if (mFingerprintCurrentState.equals(InternalState.WAITING_FOR_PERMISSION)) {
                // Called again while still waiting, so the access request is sent again.
                mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
            } else if (mFingerprintCurrentState.equals(InternalState.READY)) {
                mFingerprintReader = mFingerprintManager.getReader(this);
                getInfo();
            }
        } catch (EvravoMovilException e) {
            setResultActivity(e.status, e.returnCode.getCode(), e.returnCode.getDescription());
        } catch (Exception e) {
            setResultActivity("ERROR", ReturnCode.ERROR_GENERICO.getCode(), String.format(ReturnCode.ERROR_GENERICO.getDescription(), e.getMessage()));
        }
    }

    private void setColorNotificationBar(int color) {
        Window window = this.getWindow();
        // The status bar colour only takes effect if translucent status is off and the window
        // draws system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Adds maxIntentos stand-by indicators to _layoutIntentos; with the default of 3 their ids are
     * 10, 11 and 12.
     */
    private void addIntentos(){
        for (int i = 0; i < this.maxIntentos; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(2, 2, 2, 2);
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.verification_stand_by);
            iv.setLayoutParams(params);
            iv.setId(i + 10);
            _layoutIntentos.addView(iv);
        }
    }

    /**
     * Sets the result, always with RESULT_OK, and finishes. Callers tell success from failure by
     * ESTADO and CODIGO_RESPUESTA.
     */
    private void setResultActivity(String status, int returnCode, String message){
        Intent data = new Intent();
        data.putExtra("CODIGO_RESPUESTA", returnCode);
        data.putExtra("ESTADO", status);
        data.putExtra("DESCRIPCION", message);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Shows the hand picture for huellasDisponibles, so that field must be set first.
     */
    private void setCombinedHandImage(ImageView imageView) {
        imageView.setImageBitmap(combinar(huellasDisponibles));
    }
    /**
     * Copies the base hands image into a new bitmap of the same size and config, then draws
     * overlays at 0,0. All overlays must therefore match the hands image in size to line up.
     */
    private Bitmap combinar(boolean[] huellas) {
        int[] dedosDrawable = Utils.dedosDrawables;

        Bitmap bmapDibujo = BitmapFactory.decodeResource(getResources(), R.drawable.hands);
        Bitmap bmapNuevo = Bitmap.createBitmap(bmapDibujo.getWidth(), bmapDibujo.getHeight(), bmapDibujo.getConfig());

        Canvas c = new Canvas(bmapNuevo);
        c.drawBitmap(bmapDibujo, 0f, 0f, null);

        // If slot 0 is set the whole hands image is drawn, and the single-finger slots are not
        // checked.
        boolean todos = huellas[0];
        if (todos)
            drawResource(c, 0, 0, R.drawable.hands);
        else for (int i = 1; i <= 10; i++) {
            // For example, huellas[3] true draws Utils.dedosDrawables[3] over the base image.
            if (huellas[i])
                drawResource(c, 0, 0, dedosDrawable[i]);
        }
        return bmapNuevo;
    }

    @Override
    public void onFingerprintAccessGranted() {
        // Once access is granted the reader is opened and the info request starts, just as in the
        // READY branch.
        mFingerprintReader = mFingerprintManager.getReader(this);
        getInfo();
    }

    @Override
    public void onFingerprintAccessDenied() {
        setResultActivity("NO_OK", ReturnCode.ACCESO_HUELLERO_DENEGADO.getCode(), ReturnCode.ACCESO_HUELLERO_DENEGADO.getDescription());
    }

    @Override
    public void onFingerprintAccessError() {
        setResultActivity("NO_OK", ReturnCode.ERROR_EN_PEDIDO_DE_PERMISO_HUELLERO.getCode(), ReturnCode.ERROR_EN_PEDIDO_DE_PERMISO_HUELLERO.getDescription());
    }


    @Override
    public void scanResult(final FingerprintImage fingerprintImage) {
        try{
            // A null image or raw image is ignored, so the capture dialog and its countdown keep
            // running.
            if (fingerprintImage != null && fingerprintImage.getRawImage() != null) {
//            capture sucessful
                byte[] wsqImage = fingerprintImage.getImageWSQ();
                byte[] bmpImage = Utils.bitmapToByteArray(fingerprintImage.getBitmap());
                // buenas counts minutiae with quality above 65 and total counts all minutiae in
                // every view of the template.
                int buenas = 0;
                int total = 0;

                try {
                    // The 500 passed here is the resolution. If building or parsing the template
                    // throws, the catch below ignores it, total stays 0, and the capture goes to
                    // the reposition branch.
                    Fmd fmd = mEngine.CreateFmd(fingerprintImage.getRawImage(), fingerprintImage.getWidth(), fingerprintImage.getHeight(), 500, 0, 0, Fmd.Format.ISO_19794_2_2005);
                    ISOFMR template = new ISOFMR(fmd.getData());
                    for (int i = 0; i < template.views.length; i++) {
                        for (int j = 0; j < template.views[i].minutiae.length; j++) {
                            Log.d("Quality." + j, String.valueOf(template.views[i].minutiae[j].quality));
                            total++;
                            if (template.views[i].minutiae[j].quality > 65)
                                buenas++;
                        }
                    }
                }catch (Exception ignored){}
                // With 15 minutiae or fewer the image is not graded, and the user is asked to
                // reposition the finger.
                if (total > 15) {
                    // Integer percentage: 13 good out of 20 gives 65, which is low quality; 14 out
                    // of 20 gives 70, which is accepted.
                    if (((buenas*100)/total) < 66){
                        new AlertDialog.Builder(CaptureEvidenceActivity.this)
                                .setTitle(R.string.error)
                                .setMessage("Baja calidad de huella capturada")
                                .setPositiveButton(R.string.reintentar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Retrying starts a new capture with a new progress dialog
                                        // and countdown.
                                        captureFingerprint();
                                    }
                                })
                                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancelling ends the activity with RESULT_CANCELED and no
                                        // data.
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                })
                                .show();
                    }else {
                        // The reader is closed and cleared, so a later onBackPressed does not
                        // close it again.
                        try {
                            mFingerprintReader.close();
                        } catch (Exception ignored) {}
                        mFingerprintReader = null;
                        // The success result holds the WSQ and BMP images with the reader serial
                        // and type, plus CODIGO_RESPUESTA and DESCRIPCION. Unlike
                        // setResultActivity, it adds no ESTADO extra.
                        Intent data = new Intent();
                        data.putExtra(Extras.Out.EVIDENCIA_HUELLA, wsqImage);
                        data.putExtra(Extras.Out.EVIDENCIA_HUELLA_BMP, bmpImage);
                        data.putExtra(Extras.Out.SERIE_LECTOR, mSerialNumber);
                        data.putExtra(Extras.Out.READER_TYPE, mReaderType);
                        data.putExtra("CODIGO_RESPUESTA", ReturnCode.EXITO.getCode());
                        data.putExtra("DESCRIPCION", ReturnCode.EXITO.getDescription());
                        setResult(RESULT_OK, data);
                        // Cancelling the countdown keeps onFinish from calling onBackPressed after
                        // the result is set.
                        mCountDownTimer.cancel();
                        CaptureEvidenceActivity.this.finish();
                    }
                } else {
//            too few minutiae, ask to reposition and capture again
                    LinearLayout layout = (LinearLayout) findViewById(R.id.layout_fingerprint_capture);
                    // The indefinite snackbar stays on screen in red while the next capture runs.
                    Snackbar snackbar = Snackbar
                            .make(layout, "Reposicionar la huella en el lector", Snackbar.LENGTH_INDEFINITE);
                    snackbar.getView().setBackgroundColor(0xffff0000);
                    snackbar.show();
                    captureFingerprint();
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Hands the access grant result on to the manager, with this activity as the receiver for its
     * callbacks.
     */
    protected void onRequestFingerprintAccessResult(int requestCode, Intent data) {
        final CaptureEvidenceActivity that = this;
        mFingerprintManager.processAccessGrant(requestCode, data, that);
    }


    @Override
    public void infoResult(FingerprintInfo deviceInfo) {
        // Serial and type are kept so the success result can include them.
        mSerialNumber = deviceInfo.serialNumber;
        mReaderType = deviceInfo.readerType;
        captureFingerprint();
    }

    protected void showProgressMessage(String title, String message, boolean withCancelButton) {
        // Only one progress dialog is kept in mMProgressDialog, so any dialog already showing is
        // dismissed, and its countdown cancelled, before a new one is created.
        this.dismissProgressMessage();
        Log.v(TAG, String.format("message: %s: %s", title, message));
        // 20 seconds becomes 20000 ms; this is used for the countdown length and for the first
        // message.
        final long totalTime = TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

        if (withCancelButton) {
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CaptureEvidenceActivity.this.onBackPressed();
                }
            });
        }

        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setIndeterminate(false);
        // Progress runs from 20 down toward 0 as the countdown ticks, so the bar shows the seconds
        // left.
        mProgressDialog.setMax(20);
        mProgressDialog.setProgress(20);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The number label shows the remaining seconds, and the null percent format hides the
        // percentage.
        mProgressDialog.setProgressNumberFormat("%1d seg");
        mProgressDialog.setProgressPercentFormat(null);



        // This is 20 and fills the message before the first tick arrives.
        final int seconds = (int) (totalTime / 1000);
        mProgressDialog.setMessage(String.format("\nQuedan %s seg.", seconds));

        mProgressDialog.show();
        Log.v(TAG, "progress dialog should be visible");

        // Ticks every second. When it runs out, onFinish treats the timeout as a back press, which
        // cancels the capture.
        mCountDownTimer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 500 rounds to the nearest second, so 14600 ms left shows as 15.
                int seconds = (int) ((500 + millisUntilFinished) / 1000);
                Log.v(TAG, "countdown: " + millisUntilFinished + " ms left");
                updateProgressMessage(String.format("Quedan %s seg.", seconds), seconds);
            }

            @Override
            public void onFinish() {
                // On timeout the capture is cancelled, the reader is closed and the result is
                // RESULT_CANCELED.
                CaptureEvidenceActivity.this.onBackPressed();
            }
        }.start();
    }

    /**
     * Posts the update to the UI thread, so it can be called from any thread.
     */
    protected void updateProgressMessage(final String message, int secondsLeft) {
        final int theSecondsLeft = secondsLeft;
        runOnUiThread(new Runnable() {
            public void run() {
                mProgressDialog.setProgress(theSecondsLeft);
                mProgressDialog.setMessage(message);
            }
        });
    }

    void getInfo() {
        // ask the reader for its info; the result arrives in infoResult
        try {
            showProgressMessage("Cargando...", "por favor, espere...", false);
            // If starting the request throws, the activity ends with ERROR_GENERICO instead of
            // waiting.
            mFingerprintReader.getInfo(this);
        } catch (Exception e) {
            setResultActivity("ERROR", ReturnCode.ERROR_GENERICO.getCode(), String.format(ReturnCode.ERROR_GENERICO.getDescription(), e.getMessage()));
        }
    }

    /**
     * The timer is always cancelled, even if the dialog is not showing, so an old countdown cannot
     * finish the activity later.
     */
    protected void dismissProgressMessage() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        Log.v(TAG, "dialog dismissed");
    }

    void captureFingerprint() {
        try {
            // The dialog has a cancel button that goes through onBackPressed, so the reader is
            // cancelled and closed.
            showProgressMessage("Esperando huella", "Coloque el dedo seleccionado sobre el lector...", true);
            mFingerprintReader.capture(this);
        } catch (Exception e) {
            // An exception text containing this phrase is reported as a disconnected reader; any
            // other exception becomes ERROR_GENERICO with its message.
            if (e.toString().contains("The reader is not working properly"))
                setResultActivity("ERROR", ReturnCode.ERROR_HUELLERO_DESCONECTADO.getCode(), ReturnCode.ERROR_HUELLERO_DESCONECTADO.getDescription());
            else setResultActivity("ERROR", ReturnCode.ERROR_GENERICO.getCode(), String.format(ReturnCode.ERROR_GENERICO.getDescription(), e.getMessage()));
        }
    }

    @Override
    public void onBackPressed() {
        // The capture is cancelled before the reader is closed. A null reader, as after a
        // successful scan, skips both steps.
        try {
            if (mFingerprintReader != null) {
                mFingerprintReader.cancelCapture();
                mFingerprintReader.close();
            }
        } catch (Exception e) {
            // finish closing anyways
        }

        // Any exception above is ignored, so the activity always finishes as cancelled.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Steps of reader setup; see prepareCaptureFingerprint for what each state does.
     */
    protected enum InternalState {
        JUST_STARTING,
        WAITING_FOR_PERMISSION,
        READY
    }

    /**
     * Decodes the resource and draws it with no scaling and no paint at the given offset.
     */
    private void drawResource(Canvas c, int x, int y, int resource) {
        Bitmap bmap = BitmapFactory.decodeResource(getResources(), resource);
        c.drawBitmap(bmap, x, y, null);
    }

    /**
     * Keys for the intent extras read and written here, extending the shared common keys.
     */
    interface Extras {
        interface In extends CommonInExtras {
            /**
             * Holds either an Integer finger index or an ArrayList of Integer indices; afterViews
             * rejects any other type.
             */
            String DEDO = "DEDO";
            String INTENTOS = "INTENTOS";
            String INTENTO_EN_CURSO = "INTENTO_EN_CURSO";
            String RUN = "RUN";
        }

        interface Out extends CommonOutExtras {
            String EVIDENCIA_HUELLA = "EVIDENCIA_HUELLA";
            String EVIDENCIA_HUELLA_BMP = "EVIDENCIA_HUELLA_BMP";
            String SERIE_LECTOR = "SERIE_LECTOR";
            String READER_TYPE = "READER_TYPE";
        }
    }

}
