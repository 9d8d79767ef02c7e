/*
 * Launches the barcode scanning screen with the caller's orientation and type options and turns
 * its answer into a result for the caller. onCreate reads the REVERSE, PARAMETER_TYPE and PORTRAIT
 * extras, afterExtras starts the scanner for a result, and onActivityResult routes the answer to
 * onRequestCameraResult. A PDF417 scan is decoded from its raw bytes and a QR scan from its text,
 * each into a bundle returned with the raw barcode string and success codes; failures go to
 * sendError.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cl.evravo.autentiamovil.data.Pdf417Data;
import cl.evravo.autentiamovil.data.QrData;
import cl.evravo.autentiamovil.ui.utils.ActivityUtils;
import cl.evravo.barcode.QrActivity;
import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

public class BarcodeScannerActivity extends Activity {
    public static final String PDF_TYPE = "pdf_417";
    public  static final String QR_TYPE = "qr";
    boolean reverse = false;
    String parameterType = "";
    boolean portrait = false;
    /**
     * Request code that ties the scanner's answer back to onRequestCameraResult.
     */
    private static final int REQUEST_CAMERA_BARCODE = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExtras(getIntent());
        afterExtras();
    }
    /**
     * Options are forwarded only when set, so absent ones are left out of the scanner intent
     * entirely.
     */
    void afterExtras(){
        Intent intent = new Intent();
        intent.setClass(this, QrActivity.class);
        if(!TextUtils.isEmpty(parameterType)) {
            intent.putExtra("PARAMETER_TYPE", parameterType);
        }

        if(reverse){
            intent.putExtra("REVERSE", true);
        }

        if(portrait){
            intent.putExtra("PORTRAIT", true);
        }

        startActivityForResult(intent, REQUEST_CAMERA_BARCODE);

    }
    private void setExtras(Intent intent) {
        reverse = intent.getBooleanExtra("REVERSE", false);
        parameterType = ActivityUtils.getStringWithDefaultValue(intent, "PARAMETER_TYPE", "");
        portrait = intent.getBooleanExtra("PORTRAIT", false);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA_BARCODE:
                onRequestCameraResult(resultCode, data);
                break;
        }
    }

    /**
     * A non-null "error" string, a non-OK result or a decoding exception each end in sendError;
     * the "type" value selects PDF417 or QR decoding.
     */
    void onRequestCameraResult(int resultCode, Intent data){
        if (resultCode == RESULT_OK) {
            Bundle barcodeBundle = data.getExtras();

            if(barcodeBundle.getString("error") == null){
                if (barcodeBundle.getString("type").equals(PDF_TYPE)) {
                    try {
                        // The PDF417 payload is read from the "rawdata" byte array, while the QR
                        // payload below is built from the "barcode" text.
                        Pdf417Data pdf417Data = new Pdf417Data(barcodeBundle.getByteArray("rawdata"));
                        Bundle responseBundle = pdf417Data.toBundle();
                        // The raw barcode string is added beside the decoded fields so callers
                        // receive both.
                        responseBundle.putString("barcode", barcodeBundle.getString("barcode"));
                        sendResponse(responseBundle);
                    }
                    catch (Exception e) {
                        sendError(resultCode);
                    }
                } else if (barcodeBundle.getString("type").equals(QR_TYPE)) {

                    try {
                        QrData qrData = new QrData(barcodeBundle.getString("barcode"));
                        Bundle responseBundle = qrData.toBundle();
                        responseBundle.putString("barcode", barcodeBundle.getString("barcode"));
                        sendResponse(responseBundle);
                    }
                    catch (Exception e) {
                        sendError(resultCode);
                    }
                }
            }else{
                sendError(resultCode);
            }
        }
        else {
            sendError(resultCode);
        }
    }
    /**
     * RESULT_OK here means a scan that could not be decoded, reported as CODIGO_BARRAS_INVALIDO
     * under RESULT_OK; RESULT_CANCELED is passed on with an empty intent, and any other code
     * finishes without setting a result.
     */
    private void sendError(int resultCode){
        Intent returnData = new Intent();
        if(resultCode == RESULT_OK){
            returnData.putExtra("CODIGO_RESPUESTA", ReturnCode.CODIGO_BARRAS_INVALIDO.getCode());
            returnData.putExtra("DESCRIPCION", ReturnCode.CODIGO_BARRAS_INVALIDO.getDescription());
            returnData.putExtra("ESTADO",  ResultStatus.ERROR);
            setResult(RESULT_OK, returnData);
        }else if (resultCode == RESULT_CANCELED){
            setResult(RESULT_CANCELED, returnData);
        }
        super.finish();
    }
    /**
     * Decoded fields go in first, so ESTADO, CODIGO_RESPUESTA and DESCRIPCION overwrite any
     * same-named keys from the decoded bundle.
     */
    private void sendResponse(Bundle responseBundle){
        Intent returnData = new Intent();
        returnData.putExtras(responseBundle);
        returnData.putExtra("ESTADO", ResultStatus.OK.name());
        returnData.putExtra("CODIGO_RESPUESTA", ReturnCode.EXITO.getCode());
        returnData.putExtra("DESCRIPCION",  ReturnCode.EXITO.getDescription());
        setResult(RESULT_OK, returnData);
        super.finish();
    }
}
