/*
 * Test screen that exercises a USB fingerprint reader, a barcode-scanning activity reached by an
 * implicit intent action, an identity-card read chained after a barcode scan, and a reachability
 * check of a configured base URL, reporting each outcome in an alert dialog. Fingerprint work
 * follows the InternalState machine: testHuella checks device presence and USB access and requests
 * permission through an activity result when needed. startCaptureFingerprint then shows a progress
 * dialog, getInfo asks the reader for device info, infoResult stores it and starts capture, and
 * scanResult shows the image in a dialog that offers a retry. The card flow runs a barcode scan,
 * then InfoNFCActivity_ with the scanned code, then showResult with the returned portrait. Methods
 * marked @Background and @UiThread depend on the subclass EvravoTester_ to move them onto the
 * right thread.
 */
package cl.evravo.autentiamovil.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.activity.InfoNFCActivity_;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.reader.FingerprintGrantReceiver;
import cl.evravo.autentiamovil.reader.FingerprintImage;
import cl.evravo.autentiamovil.reader.FingerprintInfo;
import cl.evravo.autentiamovil.reader.FingerprintManager;
import cl.evravo.autentiamovil.reader.FingerprintReader;
import cl.evravo.common.ReturnCode;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

@EActivity(R.layout.activity_tester)
public class EvravoTester extends Activity implements FingerprintReader.ScanCallback, FingerprintReader.InfoCallback, FingerprintGrantReceiver {

    /**
     * Shared by the connection test and fingerprint capture; each start replaces it, and
     * dismissProgress and the result dialog buttons dismiss whichever one is current.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Bound once a layout is set; disabled while a fingerprint attempt runs and made clickable
     * again on errors, on permission requests and after getInfo returns.
     */
    @ViewById(R.id.bt_fingerprint)
    Button finger_button;

    //BARCODE_READER
    private static final int REQUEST_INTENT_BARCODE = 1;
    /**
     * Both codes belong to the card flow: the barcode result under 2 starts the card read, whose
     * result comes back under 3.
     */
    private static final int REQUEST_INTENT_BARCODE_CEDULA = 2;
    private static final int REQUEST_INTENT_INFO_CEDULA = 3;

    //FINGERPRINT_READER
    private static final int REQUEST_FINGERPRINT_ACCESS = 49;


    /**
     * onCreate fills this only when it is still null, so a value already assigned is kept.
     */
    public UsbManager usbManager;
    private EvravoPreferences mEvravoPreferences;
    private FingerprintManager mFingerprintManager;
    private FingerprintReader mFingerprintReader;

    private static final String TAG = "EvravoMovilTest";

    /**
     * mBarcode is overwritten by both barcode handlers from the "barcode" extra (key matched
     * ignoring case); mName is built from the card result and read by showResult.
     */
    private String mBarcode = "", mName = "";
    /**
     * Set in infoResult before capture starts; drawFingerPrintImage reads its serialNumber for the
     * dialog text and the copy action.
     */
    private FingerprintInfo mFingerprintInfo;


    /**
     * JUST_STARTING moves to READY when access is already held, or to WAITING_FOR_PERMISSION
     * otherwise; a granted permission then moves it to READY.
     */
    protected enum InternalState {
        JUST_STARTING,
        WAITING_FOR_PERMISSION,
        READY,
    }

    /**
     * Saved and restored across recreation, so a screen recreated while waiting for permission
     * requests access again instead of re-checking presence.
     */
    @InstanceState
    InternalState mFingerprintCurrentState = InternalState.JUST_STARTING;


    /**
     * Extra keys for outgoing intents; REVERSE is sent as false on both barcode requests.
     */
    interface Extras {

        interface In {
            String REVERSE = "REVERSE";

        }


    }

    // Huellero

    public void onFingerprintAccessGranted() {
        // Reached after the permission result is passed to processAccessGrant.
        // Access is now held, so a later tap goes through the READY branch and captures directly.
        mFingerprintCurrentState = InternalState.READY;
        // Blocks another tap from starting a parallel capture while this reader is opened.
        finger_button.setClickable(false);
        mFingerprintReader = mFingerprintManager.getReader(this);
        startCaptureFingerprint();
    }

    /**
     * Reached from processAccessGrant; the state stays WAITING_FOR_PERMISSION, so the next tap
     * asks for access again.
     */
    public void onFingerprintAccessDenied() {
        showMessage("Acceso al huellero denegado");
    }

    public void onFingerprintAccessError() {
        showMessage("Error de permisos del huellero");
    }

    /**
     * The reader may deliver this off the main thread; drawFingerPrintImage builds views and
     * dialogs, so the subclass posts it to the UI thread.
     */
    @Override
    @UiThread
    public void scanResult(FingerprintImage fingerprintImage) {
        drawFingerPrintImage(fingerprintImage);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Second step of the capture chain: device info arrives, is kept for the result dialog, and
     * capture starts with this activity as the ScanCallback; a failure is shown as an alert.
     */
    @Override
    public void infoResult(FingerprintInfo fingerprintInfo) {
        try {
            this.mFingerprintInfo = fingerprintInfo;
            mFingerprintReader.capture(EvravoTester.this);
        } catch (Exception e) {
            showMessage(e.getMessage());
        }
    }

    /**
     * The fingerprint manager is obtained from the USB manager, so usbManager must be set first;
     * the preferences hold URL_BASE for the connection test.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (usbManager == null) {
            usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        }
        mFingerprintManager = FingerprintManager.getFingerprintManagerInstanceFromVendorId(usbManager, this);
        mEvravoPreferences = new EvravoPreferences(this);
    }

    /**
     * The manager interprets the result and answers through onFingerprintAccessGranted,
     * onFingerprintAccessDenied or onFingerprintAccessError.
     */
    @OnActivityResult(REQUEST_FINGERPRINT_ACCESS)
    protected void onRequestFingerprintAccessResult(int resultCode, Intent data) {
        mFingerprintManager.processAccessGrant(resultCode, data, this);
    }

    /**
     * Same intent as barcodeTest, but the different request code sends the result to
     * onBarcodeCedulaResult, which continues to the card read.
     */
    public void cedulaNuevaTest(View view) {
        Intent intent = new Intent();
        intent.setAction("cl.evravo.operacion.BARCODE");
        intent.putExtra(Extras.In.REVERSE, false);
        startActivityForResult(intent, REQUEST_INTENT_BARCODE_CEDULA);
    }

    /**
     * The result goes to onBarcodeResult, which lists every returned extra.
     */
    public void barcodeTest(View view) {
        Intent intent = new Intent();
        intent.setAction("cl.evravo.operacion.BARCODE");
        intent.putExtra(Extras.In.REVERSE, false);
        startActivityForResult(intent, REQUEST_INTENT_BARCODE);
    }

    /**
     * The dialog cannot be closed by an outside touch; getConnectionStatus dismisses it in its
     * finally block once the background check ends.
     */
    public void conexionTest(View view) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Test de conexión");
        mProgressDialog.setMessage("Por favor, espere...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        getConnectionStatus();
    }

    // Huellero
    public void huellerosTest(View view) {
        // Disabled before testHuella, which re-enables it on each path that stops before capture.
        finger_button.setClickable(false);
        testHuella();
    }

    // Huellero
    private void testHuella() {
        try {
            if (mFingerprintCurrentState.equals(InternalState.JUST_STARTING)) {
                if (mFingerprintManager.isUsbPresent()) {
                    if (mFingerprintManager.isUsbAccessible()) {
                        mFingerprintCurrentState = InternalState.READY;
                        mFingerprintReader = mFingerprintManager.getReader(EvravoTester.this);
                        startCaptureFingerprint();
                    } else {
                        finger_button.setClickable(true);
                        mFingerprintCurrentState = InternalState.WAITING_FOR_PERMISSION;
                        mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
                    }
                } else {
                    finger_button.setClickable(true);
                    throw new EvravoMovilException("ERROR",  ReturnCode.VERIFICATION_DISPOSITIVO_NO_CONECTADO);
                }

            } else if (mFingerprintCurrentState.equals(InternalState.WAITING_FOR_PERMISSION)) {
                finger_button.setClickable(true);
                mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
            } else if (mFingerprintCurrentState.equals(InternalState.READY)) {
                mFingerprintReader = mFingerprintManager.getReader(EvravoTester.this);
                startCaptureFingerprint();
            }

        } catch (EvravoMovilException e) {
            finger_button.setClickable(true);
            showMessage(e.returnCode.getDescription());
        } catch (Exception e) {
            finger_button.setClickable(true);
            showMessage(e.toString());
        }

    }

    /**
     * Cancelling the dialog (Back, since only outside touches are blocked) stops capture, closes
     * the reader and finishes the whole activity.
     */
    private void startCaptureFingerprint() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.captura_huella_test);
        mProgressDialog.setMessage(this.getText(R.string.espera_huella));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mFingerprintReader.cancelCapture();
                mFingerprintReader.close();
                EvravoTester.this.finish();
            }
        });
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // Starts the chain getInfo, infoResult, capture, scanResult.
        getInfo();
    }

    /**
     * Runs on a background thread so the reader's blocking work stays off the UI; the reader
     * answers through infoResult.
     */
    @Background
    void getInfo() {
        try {
            mFingerprintReader.getInfo(EvravoTester.this);
            finger_button.setClickable(true);
        } catch (Exception e) {
            showMessage(e.getMessage());
        }
    }

    /**
     * Called from background threads and reader callbacks; the subclass posts it to the main
     * thread before building the dialog, and the null button listener only closes it.
     */
    @UiThread
    void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setTitle("Resultado:")
                .setCancelable(false)
                .setPositiveButton("Aceptar", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Decodes the portrait bytes into a bitmap, hides the button row and shows the portrait and
     * mName in an overlay.
     */
    @UiThread
    void showResult(byte[] img_celuda) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(img_celuda, 0, img_celuda.length);
        Drawable d = new BitmapDrawable(getResources(), bitmap);
        ((LinearLayout) findViewById(R.id.linear_botones)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.img_cedula)).setBackgroundDrawable(d);
        ((TextView) findViewById(R.id.txt_nombre)).setText(mName);
        RelativeLayout rv_picture = (RelativeLayout) findViewById(R.id.rv_picture);
        rv_picture.setVisibility(View.VISIBLE);
        // Raises the overlay above its siblings in the parent so it covers the rest of the screen.
        rv_picture.bringToFront();
    }

    @UiThread
    void dismissProgress() {
        mProgressDialog.dismiss();
    }

    /**
     * message starts as "Url incorrecta" and becomes "" when isConnectedToServer returns normally;
     * for example, a false return from any other exception leaves "" and shows "Dispositivo sin
     * internet", while a timeout shows the port error.
     */
    @Background
    void getConnectionStatus() {
        String url = mEvravoPreferences.getString("URL_BASE");
        boolean connected = false;
        String message = "Url incorrecta";
        try {
            try {
                connected = isConnectedToServer(url);
                message = "";
            } catch (SocketTimeoutException e1) {
                message = "Dispositivo con Internet:\n Error de puerto de conexion";
            } catch (UnknownHostException e2) {
                message = "Url desconocida";
            } catch (MalformedURLException e3) {
                message = "Url incorrecta";
            }
            if (!connected) {
                showMessage("Prueba No Exitosa:\n\n" + (!TextUtils.isEmpty(message) ? message : "Dispositivo sin internet"));
            } else {
                showMessage("Prueba Exitosa:\n\nConexion establecida\n" + url);
            }
        } finally {
            // Runs even when the check throws, so the progress dialog never stays on screen.
            dismissProgress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Closes the reader only when one exists and is open, then finishes the screen.
     */
    public void onFinish(View view) {
        if (mFingerprintReader != null) {
            if (mFingerprintReader.isOpen) {
                mFingerprintReader.close();
            }
        }
        finish();
    }

    /**
     * Returns true once connect() completes within the 5000 ms connect timeout; the three listed
     * exceptions are rethrown so the caller can pick a message, and any other exception yields
     * false.
     */
    public static boolean isConnectedToServer(String url) throws SocketTimeoutException, UnknownHostException, MalformedURLException {
        URLConnection connection = null;
        try {
            URL myUrl = new URL(url);
            connection = myUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.connect();
            return true;
        } catch (SocketTimeoutException | UnknownHostException | MalformedURLException e) {
            throw e;
        } catch (Exception e) {
            return false;
        } finally {
            // HTTP and HTTPS connections are disconnected in every outcome; other connection types
            // are left as they are.
            if (connection instanceof java.net.HttpURLConnection)
                ((java.net.HttpURLConnection) connection).disconnect();
        }
    }

    /**
     * The result code is only logged; extras are listed whether the scan succeeded or was
     * cancelled, and a missing intent or bundle is raised so its message is shown.
     */
    @OnActivityResult(REQUEST_INTENT_BARCODE)
    void onBarcodeResult(int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "RESULT_OK");
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "RESULT_CANCELED");
            }

            if (data == null) {
                Log.d(TAG, "Intent result null");
                throw new Exception("Intent result null");
            } else {
                Bundle extras = data.getExtras();
                if (extras == null) {
                    Log.d(TAG, "Bundle result null");
                    throw new Exception("Bundle result null");
                } else {
                    String result = "";
                    for (String key : data.getExtras().keySet()) {
                        Object value = extras.get(key);
                        if (key.equalsIgnoreCase("barcode")) {
                            mBarcode = value.toString();
                        }
                        // Builds one "key : value" block per extra, separated by blank lines, for
                        // the alert.
                        result += String.format("%s : %s\n\n", key, value);
                        Log.d(TAG, String.format("%s : %s", key, value));
                    }
                    showMessage(result);
                }
            }
        } catch (Exception e) {
            showMessage(e.getMessage());
        }

    }

    /**
     * Ignores the result code and returns silently when nothing came back; if no "barcode" extra
     * is present, mBarcode keeps its earlier value (initially empty).
     */
    @OnActivityResult(REQUEST_INTENT_BARCODE_CEDULA)
    void onBarcodeCedulaResult(Intent data) {
        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        } else {
            for (String key : data.getExtras().keySet()) {
                Object value = extras.get(key);
                if (key.equalsIgnoreCase("barcode")) {
                    mBarcode = value.toString();
                }
            }
            // Starts the card read with the scanned code, extended info requested and TIMEOUT 30;
            // its result comes back under REQUEST_INTENT_INFO_CEDULA.
            Intent intent = new Intent(EvravoTester.this, InfoNFCActivity_.class);
            intent.putExtra("BARCODE", mBarcode);
            intent.putExtra("READ_EXTENDED_INFO", true);
            intent.putExtra("TIMEOUT", 30);
            startActivityForResult(intent, REQUEST_INTENT_INFO_CEDULA);
        }
    }

    /**
     * Shows the portrait only when the "retrato" key exists; otherwise a message says it could not
     * be obtained.
     */
    @OnActivityResult(REQUEST_INTENT_INFO_CEDULA)
    void onInfoCedulaResult(int resultCode, Intent data) {
        byte[] img_celuda;
        try {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "RESULT_OK");
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "RESULT_CANCELED");
            }

            if (data == null) {
                Log.d(TAG, "Intent result null");
                throw new Exception("Intent result null");
            } else {
                Bundle extras = data.getExtras();
                if (extras == null) {
                    Log.d(TAG, "Bundle result null");
                    throw new Exception("Bundle result null");
                } else {
                    if (extras.containsKey("retrato")) {
                        img_celuda = extras.getByteArray("retrato");
                        // Joins first and last names with a space, e.g. nombres "A" and apellidos
                        // "B" give "A B"; a missing key is formatted as "null".
                        mName = String.format("%s %s", extras.get("nombres"), extras.get("apellidos"));
                        showResult(img_celuda);
                    } else {
                        showMessage("Retrato no se pudo obtener");
                    }
                }
            }
        } catch (Exception e) {
            showMessage(e.getMessage());
        }


    }

    /**
     * The WSQ bytes are logged as Base64 with the image size; a failure there only prints a stack
     * trace, so the result dialog still appears.
     */
    private void drawFingerPrintImage(FingerprintImage fingerprintImage) {
        try {
            byte[] imagen = (fingerprintImage.getImageWSQ());
            String base64String = Base64.encodeToString(imagen, Base64.DEFAULT);
            Log.i("wsq", base64String);
            Log.i("height", String.valueOf(fingerprintImage.getHeight()));
            Log.i("width", String.valueOf(fingerprintImage.getWidth()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fingerprintImage != null) {
            LayoutInflater factory = getLayoutInflater();
            // With no root, the inflated view becomes the dialog's custom view as it is.
            final View view = (factory.inflate(R.layout.test_huella_layout, null));
            ImageView iv_finger = (ImageView) view.findViewById(R.id.iv_finger);
            iv_finger.setImageBitmap(fingerprintImage.getBitmap());
            TextView tv_copiar = (TextView) view.findViewById(R.id.tv_copiar);
            tv_copiar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Copies the serial number recorded in infoResult.
                    ClipData clip = ClipData.newPlainText("Copied Text", mFingerprintInfo.serialNumber);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(EvravoTester.this, String.format("Nro. de serie copiado en portapapeles"), Toast.LENGTH_SHORT).show();
                }
            });

            AlertDialog ad = new AlertDialog.Builder(this)
                    .setTitle("Resultado")
                    .setMessage(String.format("Nro. Serie:\n\n%s", mFingerprintInfo.serialNumber))
                    .setCancelable(false)
                    .setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Retry closes and drops the reader and runs testHuella again with the
                            // current state, which opens a new reader when READY.
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            dialog.dismiss();
                            dialog.cancel();
                            if (mFingerprintReader != null && mFingerprintReader.isOpen) {
                                mFingerprintReader.close();
                            }
                            mFingerprintReader = null;
                            testHuella();
                        }
                    })
                    .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                        // Closes the reader but keeps the READY state, so the next tap opens a new
                        // reader through testHuella.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            if (mFingerprintReader.isOpen) {
                                mFingerprintReader.close();
                            }

                        }
                    })
                    .setView(view)
                    .create();
            ad.show();
        }
    }


}
