/*
 * Runs the barcode camera screen and turns what it reads into a result bundle for the caller.
 * afterExtras, called by a subclass once the REVERSE, PARAMETER_TYPE and PORTRAIT extras are
 * loaded, launches QrActivityImproved with request code 17. onRequestCameraResult receives that
 * screen's result. PDF417 raw bytes are parsed by Pdf417Data and QR text by QrData, and either
 * result is returned with the barcode text and an OK status. Parse failures and camera-reported
 * errors become CODIGO_BARRAS_INVALIDO, and a cancelled scan is passed back as RESULT_CANCELED.
 */
package cl.evravo.autentiamovil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cl.evravo.autentiamovil.data.Pdf417Data;
import cl.evravo.autentiamovil.data.QrData;
import cl.evravo.barcode.QrActivityImproved;
import cl.evravo.common.CommonOutExtras;
import cl.evravo.common.ReturnCode;

public class BarcodeScannerActivity extends Activity {

    public static final String QR_TYPE = "qr";
    public static final String PDF_TYPE = "pdf_417";
    boolean reverse = false;
    String parameterType = "";
    boolean portrait = false;
    /**
     * Must match the request code the subclass routes in onActivityResult.
     */
    private static final int REQUEST_CAMERA_BARCODE = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void afterExtras() {
        Intent cameraIntent = new Intent();
        cameraIntent.setClass(this, QrActivityImproved.class);
        // Each option is added only when set, so a default value sends no extra at all to the
        // scanner.
        if (!TextUtils.isEmpty(parameterType))
            cameraIntent.putExtra(Extras.In.PARAMETER_TYPE, parameterType);
        if (reverse)
            cameraIntent.putExtra(Extras.In.REVERSE, reverse);
        if (portrait)
            cameraIntent.putExtra(Extras.In.PORTRAIT, portrait);
        startActivityForResult(cameraIntent, REQUEST_CAMERA_BARCODE);
    }

    void onRequestCameraResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // A non-null "error" string from the scanner is treated as a failed read.
            if (bundle.getString("error") == null) {
                // A type other than pdf_417 or qr matches neither branch, so nothing is sent.
                if (bundle.getString("type").equals(PDF_TYPE)) {
                    try {
                        // Any exception while parsing the raw bytes becomes an invalid-barcode
                        // error, because resultCode is still RESULT_OK here.
                        Pdf417Data parsedData = new Pdf417Data(bundle.getByteArray("rawdata"));
                        //todo call bundle variable setter from parsed data
                        Bundle b = parsedData.toBundle();
                        b.putString("barcode", bundle.getString("barcode"));
                        sendResponse(b);
                    } catch(Exception ex) {
                        sendError(resultCode);
                    }
                } else if (bundle.getString("type").equals(QR_TYPE)) {
                    try {
                        QrData qrData = new QrData(bundle.getString("barcode"));
                        //todo call bundle variable setter from parsed data
                        Bundle b = qrData.toBundle();
                        b.putString("barcode", bundle.getString("barcode"));
                        sendResponse(b);
                    } catch (Exception ex) {
                        sendError(resultCode);
                    }
                }
            }
            else {
                sendError(resultCode);
            }
        }
        else {
            sendError(resultCode);
        }
    }

    /**
     * RESULT_OK means the scan returned but was unusable, so CODIGO_BARRAS_INVALIDO is reported.
     * RESULT_CANCELED is passed on with an empty intent. Any other code finishes without calling
     * setResult.
     */
    private void sendError(int resultCode) {
        Intent returnIntent = new Intent();
        if(resultCode == RESULT_OK) {
            returnIntent.putExtra("CODIGO_RESPUESTA", ReturnCode.CODIGO_BARRAS_INVALIDO.getCode());
            returnIntent.putExtra("DESCRIPCION", ReturnCode.CODIGO_BARRAS_INVALIDO.getDescription());
            returnIntent.putExtra("ESTADO", "ERROR");
            setResult(RESULT_OK, returnIntent);
        }
        else if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED, returnIntent);
        }
        super.finish();
    }

    /**
     * Parsed fields are copied first. ESTADO, CODIGO_RESPUESTA and DESCRIPCION are written
     * afterwards, so they replace any parsed values with the same keys.
     */
    private void sendResponse(Bundle bundle) {
        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        returnIntent.putExtra("ESTADO", "OK");
        returnIntent.putExtra("CODIGO_RESPUESTA", ReturnCode.EXITO.getCode());
        returnIntent.putExtra("DESCRIPCION", ReturnCode.EXITO.getDescription());
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    /**
     * Key names must match the extra names the subclass reads and the ones forwarded to the
     * scanner screen.
     */
    interface Extras {
        interface In {
            String REVERSE = "REVERSE";
            String PARAMETER_TYPE = "PARAMETER_TYPE";
            String PORTRAIT = "PORTRAIT";
        }
        interface Out extends CommonOutExtras {

        }
    }

}
