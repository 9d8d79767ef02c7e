/*
 * Reads an identity document over NFC, using the MRZ from a QR string passed in the launching
 * intent, and returns the holder's data to the caller as result extras. onCreate checks the extras
 * and restores mCurrentState. onResume checks the adapter and the permission, moving from
 * JUST_STARTING to READY or WAITING_FOR_PERMISSION, and opens the reader with mReaderCallback.
 * That callback runs off the UI thread, reads basic, extended or raw data through EID and hands it
 * to returnSmartCardData or returnRawData, which fill mRetorno and finish. A countdown progress
 * dialog bounds the wait and ends with NFC_TIMEOUT; errors finish with RESULT_OK plus status
 * extras, and back press finishes with RESULT_CANCELED.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.data.QrData;
import cl.evravo.autentiamovil.databinding.ActivityInfoNfcBinding;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.nfc.NFCAccessGrantReceiver;
import cl.evravo.autentiamovil.nfc.NFCManager;
import cl.evravo.autentiamovil.nfc.NFCReader;
import cl.evravo.autentiamovil.ui.utils.ActivityUtils;
import cl.evravo.autentiamovil.ui.utils.InternalState;
import cl.evravo.autentiamovil.utils.eid.EID;
import cl.evravo.autentiamovil.utils.iso19794_2.ISO19794_2;
import cl.evravo.autentiamovil.utils.smartcardio.SmartCardConnection;
import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NFCAccessGrantReceiver so NFCManager.processAccessGrant can report the permission
 * outcome back through onNFCAccessGranted, onNFCAccessDenied or onNFCAccessError.
 */
public class InfoNFCActivity extends Activity implements NFCAccessGrantReceiver {

    private static final String TAG = "INFO_NFC";

    /**
     * Bundle key under which the enum name of mCurrentState survives recreation; onCreate reads it
     * back with InternalState.valueOf.
     */
    private static final String NFC_STATE = "NFC_STATE";

    /**
     * Request code passed to requestAccess; onActivityResult routes only this code to
     * onRequestNfcAccessResult and ignores all others.
     */
    private static final int REQUEST_NFC_ACCESS = 1000;

    private ActivityInfoNfcBinding activityInfoNfcBinding;

    /**
     * Drives onResume: JUST_STARTING checks the adapter, READY reopens the reader on every resume,
     * and WAITING_FOR_PERMISSION does nothing until the permission answer arrives.
     */
    InternalState mCurrentState = InternalState.JUST_STARTING;

    String mBarcode = "";

    boolean mReadExtendedInfo = false;
    /**
     * Seconds, not milliseconds: showProgressMessage converts it with TimeUnit.SECONDS and uses it
     * as both the progress maximum and the countdown length.
     */
    int mTimeOut = 20;

    private CountDownTimer mCountDownTimer;

    /**
     * When set from GET_RAW_INFO, the card callback returns the raw data map and finger codes
     * instead of the parsed JSON fields.
     */
    boolean rawInfo = false;

    private NFCManager mNfcManager;
    private NFCReader mNfcReader;

    private QrData mQRData;

    /**
     * Accumulates the result extras; onFinalizarClick copies all of it into the result intent.
     */
    private Bundle mRetorno = new Bundle();

    HashMap<String, byte[]> rawData;

    /*
     * views
     */

    Button mLeerQr;
    TextView mTextViewCedula;

    /**
     * Actualizar UI desde el mReaderCallback del NFCReader
     * Nota: este codigo se ejecuta en un thread distinto al thread principal de
     * la aplicacion
     */
    NFCReader.ReaderCallback mReaderCallback = new NFCReader.ReaderCallback() {
        @Override
        public void onNewConnection(SmartCardConnection conn){
            Log.d(TAG, "new card connection");
            showProgressMessage("Leyendo datos del titular...", "La comunicaci\u00f3n con la c\u00e9dula est\u00e1 en curso...");
            try {
                EID eid = new EID(conn);
                // Order matters: the MRTD application is selected before the secure channel is
                // opened with the MRZ from the QR, and the later reads go through that channel.
                // mQRData must already have been set by afterExtras.
                eid.selectMRTD();

                eid.openSecureChannel(mQRData.getMrz());

                if (rawInfo) {
                    rawData = eid.getFullDocumentInfo();
                    // The boolean from selectMOC is returned as newCI; the BIT reads at indexes 1
                    // and 2 are decoded to finger position codes and returned as finger1 and
                    // finger2.
                    boolean newCI = eid.selectMOC();
                    returnRawData(rawData, ISO19794_2.decodeMOCFingerPos(eid.getBIT(1)), ISO19794_2.decodeMOCFingerPos(eid.getBIT(2)), newCI);
                } else {
                    String basicInfo = eid.getDocumentInfo();
                    String exInfo = null;

                    // Extended info is read only when READ_EXTENDED_INFO was true; otherwise
                    // exInfo stays null and no portrait or signature is returned.
                    if (mReadExtendedInfo) {
                        showProgressMessage("Leyendo retrato del titular...", "La comunicaci\u00f3n con la c\u00e9dula est\u00e1 en curso...");
                        exInfo = eid.getExtendedDocumentInfo();
                    }

                    Log.d(TAG, basicInfo);

                    returnSmartCardData(basicInfo, exInfo);
                }

            }catch (Throwable t){
                Log.d(TAG, "card error: " + t.getClass().getName() + ": " + t.getMessage());
                showProgressMessage(getString(R.string.ci_to_nfc_retry_description), mTimeOut);
            }
        }
    };

    /*
     * fin configuracion NFC ********
     */

    private ProgressDialog mProgressDialog = null;

    /**
     * Errors still end with RESULT_OK; the caller tells them apart by the ESTADO, CODIGO_RESPUESTA
     * and DESCRIPCION extras, the same keys returnSmartCardData sets on success.
     */
    private void finishActivityWithError(EvravoMovilException ex) {
        Intent data = new Intent();
        data.putExtra("ESTADO", ex.getStatus());
        data.putExtra("CODIGO_RESPUESTA", ex.getReturnCode().getCode());
        data.putExtra("DESCRIPCION", ex.getReturnCode().getDescription());

        setResult(RESULT_OK, data);
        finish();
    }

    private boolean esQRCedula(String qr) {
        // A substring test only: any non-empty string that contains both "http" and "mrz", in any
        // order, passes; the real parsing happens in QrData.
        return !TextUtils.isEmpty(qr) && qr.contains("http") && qr.contains("mrz");
    }

    public void attachView() {
        mLeerQr = activityInfoNfcBinding.leerQr;
        mTextViewCedula = activityInfoNfcBinding.textViewCedula;
    }

    /**
     * Defaults are an empty barcode, no extended info, a 20 second timeout and parsed rather than
     * raw output. An empty barcode then fails esQRCedula in afterExtras.
     */
    public void setExtras(Intent i) {
        mBarcode = ActivityUtils.getStringWithDefaultValue(i, "BARCODE", "");
        mReadExtendedInfo = i.getBooleanExtra("READ_EXTENDED_INFO", false);
        mTimeOut = i.getIntExtra("TIMEOUT", 20);
        rawInfo = i.getBooleanExtra("GET_RAW_INFO", false);
    }

    /*
     * Activity life-cycle
     */

    @Override
    protected void onSaveInstanceState(Bundle state){
        state.putString(NFC_STATE, mCurrentState.name());

        super.onSaveInstanceState(state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        activityInfoNfcBinding = ActivityInfoNfcBinding.inflate(getLayoutInflater());
        setContentView(activityInfoNfcBinding.getRoot());

        // On recreation the saved state replaces JUST_STARTING, so a rotation while READY skips
        // the adapter checks and a pending permission request is not sent again.
        if(savedInstanceState != null)
            mCurrentState = InternalState.valueOf(savedInstanceState.getString(NFC_STATE));

        mNfcManager = NFCManager.getInstance(this);

        // attachView must run before afterViews, and setExtras before afterExtras, because each
        // later step reads the fields the earlier one set.
        attachView();
        setExtras(getIntent());

        afterExtras();
        afterViews();
    }

    protected void afterExtras() {
        // An invalid barcode or a QrData failure finishes with CODIGO_BARRAS_INVALIDO, and mQRData
        // stays null in that case.
        if(!esQRCedula(mBarcode))
            finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.CODIGO_BARRAS_INVALIDO));
        else {
            try {
                mQRData = new QrData(mBarcode);
            } catch (UnsupportedEncodingException e) {
                finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.CODIGO_BARRAS_INVALIDO));
                return;
            }

            Log.v(TAG, "extras set");
        }
    }

    protected void afterViews() {
        mTextViewCedula.setVisibility(View.VISIBLE);
        mLeerQr.setVisibility(View.GONE);

        Log.v(TAG, "views ready");
    }

    /*
     * Activity life-cycle
     */

    @Override
    protected void onResume(){
        super.onResume();

        if(mCurrentState.equals(InternalState.JUST_STARTING)){
            if (mNfcManager.isAdapterMissing()) {
                finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.DISPOSITIVO_SIN_NFC));
                return;
            }

            // With access, the state becomes READY and reading starts at once. Without it,
            // WAITING_FOR_PERMISSION is set before requestAccess, so a resume during the request
            // does nothing.
            if (mNfcManager.isAdapterAccessible()) {
                mCurrentState = InternalState.READY;
                mNfcReader = mNfcManager.getReader(this);
                iniciarLectura();
            } else {
                mCurrentState = InternalState.WAITING_FOR_PERMISSION;
                mNfcManager.requestAccess(REQUEST_NFC_ACCESS);
            }
        }else if(mCurrentState.equals(InternalState.READY)) {
            mNfcReader = mNfcManager.getReader(this);
            iniciarLectura();
        }

        Log.v(TAG, "onResume done");
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_NFC_ACCESS:
                onRequestNfcAccessResult(resultCode, data);
                break;
        }
    }

    protected void onRequestNfcAccessResult(int resultCode, Intent data) {
        // NFCManager interprets the grant and calls back one of the three NFCAccessGrantReceiver
        // methods below.
        mNfcManager.processAccessGrant(resultCode, data, this);
    }

    @Override
    public void onNFCAccessGranted() {
        // The answer comes in onActivityResult, just before onResume, whose READY branch opens the reader.
        mCurrentState = InternalState.READY;
    }

    @Override
    public void onNFCAccessDenied() {
        finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ACCESO_NFC_DENEGADO));
    }

    @Override
    public void onNFCAccessError() {
        finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_EN_PEDIDO_DE_PERMISO_NFC));
    }

    protected void iniciarLectura() {
        // Runs on the UI thread because the dialog is created there. The countdown starts before
        // open so the timeout also covers the wait for a card; a failing open finishes with
        // FALLO_APERTURA_NFC.
        runOnUiThread(() -> {
            showProgressMessage(getString(R.string.ci_to_nfc_dialog_description), mTimeOut);
            try {
                mNfcReader.open(mReaderCallback);
            } catch (IOException e) {
                finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.FALLO_APERTURA_NFC));
            }
        });
    }

    @Override
    protected void onPause(){
        super.onPause();

        // Closing here pairs with the reopen in onResume. Dismissing also cancels the countdown,
        // so time spent in the background is not counted.
        if(mNfcReader != null)
            mNfcReader.close();

        dismissProgressMessage();
    }

    /*
     * fin Activity life-cycle ****************************************************************************************************
     */

    /*
     * handlers de views
     */

    public void onReadQR(View v) {
        throw new RuntimeException("codigo eliminado");
    }

    public void onReadCI(View v) {
        throw new RuntimeException("codigo eliminado");
    }

    protected void showProgressMessage(final String message, final int timeOut) {
        runOnUiThread(() -> {
            // This lambda is already on the UI thread, so runOnUiThread inside
            // dismissProgressMessage runs at once. The previous timer is therefore cancelled
            // before a new one starts, and two timers cannot both reach onFinish.
            dismissProgressMessage();
            Log.v(TAG, String.format("starting progress: message=%s, timeOut=%d", message, timeOut));

            // Example: a timeOut of 20 gives 20000 ms, ticking every 1000 ms.
            long millisInFuture = TimeUnit.MILLISECONDS.convert(timeOut, TimeUnit.SECONDS);

            mProgressDialog = new ProgressDialog(this);

            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(timeOut);
            mProgressDialog.setProgress(timeOut);
            mProgressDialog.setCancelable(true);
            // The number format shows the progress value as seconds left, and the null percent
            // format hides the percentage.
            mProgressDialog.setProgressNumberFormat("%1d seg");
            mProgressDialog.setProgressPercentFormat(null);
            mProgressDialog.setTitle(message);
            mProgressDialog.setMessage(String.format("Quedan %s seg.", timeOut));
            mProgressDialog.show();

            Log.v(TAG, "progress dialog should be visible");

            mCountDownTimer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    // Rounds to the nearest second because ticks arrive slightly late: 19995 ms
                    // left gives (19995 + 500) / 1000 = 20, and 14400 ms gives 14.
                    int segRestantes = (int) ((millisUntilFinished + 500) / 1000);
                    updateProgressMessage(String.format("quedan %s seg.", segRestantes), segRestantes);
                }

                @Override
                public void onFinish() {
                    // Reaching zero without a successful read finishes with NFC_TIMEOUT.
                    finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR,
                            ReturnCode.NFC_TIMEOUT));
                }
            }.start();

            Log.v(TAG, "CountDownTimer started");
        });
    }

    protected void updateProgressMessage(final String message, int secondsLeft) {
        runOnUiThread(() -> {
            // Called only from the countdown's onTick, so mProgressDialog is the horizontal
            // countdown dialog built in showProgressMessage.
            mProgressDialog.setProgress(secondsLeft);
            mProgressDialog.setMessage(message);
        });
    }

    /**
     * Title-and-message variant: the dialog is not cancelable and has no timer. Because
     * dismissProgressMessage cancels the running countdown first, no timeout ends the activity
     * while this dialog shows.
     */
    protected void showProgressMessage(final String title, final String message) {
        runOnUiThread(() -> {
            dismissProgressMessage();

            Log.v(TAG, String.format("message: %s: %s", title, message));

            mProgressDialog = new ProgressDialog(this);

            mProgressDialog.setCancelable(false);
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        });
    }

    protected void dismissProgressMessage() {
        runOnUiThread(() -> {
            // The timer is cancelled even when the dialog is already gone, so a stale countdown
            // cannot finish the activity after its dialog was replaced.
            if(mCountDownTimer != null)
                mCountDownTimer.cancel();

            if(mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            Log.v(TAG, "dialog dismissed");
        });
    }

    /**
     * Also called internally with a null view; it returns RESULT_OK with everything collected in
     * mRetorno.
     */
    public void onFinalizarClick(View v) {
        Intent data = new Intent();

        data.putExtras(mRetorno);

        setResult(RESULT_OK, data);
        finish();
    }

    void returnRawData(HashMap<String, byte[]> rawdata, int cod1, int cod2, boolean newCI) {
        // The raw map goes in as a Serializable, alongside the two finger codes and newCI; no
        // ESTADO or CODIGO_RESPUESTA is added on this path.
        mRetorno.putSerializable("raw_data", rawdata);
        mRetorno.putInt("finger1", cod1);
        mRetorno.putInt("finger2", cod2);
        mRetorno.putBoolean("newCI", newCI);

        onFinalizarClick(null);
    }

    void returnSmartCardData(String json, String exJson) {
        try {
            JSONObject smartCardData = new JSONObject(json);
            String rutCompleto = smartCardData.getString("run");

            // The run field is split on '<': "12345678<9" gives "12345678" and "9", so mRut is
            // 12345678 and mDv is '9'. With fewer than two parts the method returns without
            // setting a result or finishing.
            String[] rut = rutCompleto.split("<");
            if(rut.length < 2)
            {
                return;
            }
            int ordinals = Integer.parseInt(rut[0]) ;
            char dv = rut[1].charAt(0);


            mRetorno.putInt("mRut", ordinals);
            mRetorno.putChar("mDv", dv);
            // getString throws JSONException for any missing key, so every listed field must be
            // present in the card JSON.
            mRetorno.putString("nombres", smartCardData.getString("nombres"));
            mRetorno.putString("apellidos", smartCardData.getString("apellidos"));
            mRetorno.putString("fechaNac", smartCardData.getString("fch_nac"));
            mRetorno.putString("fecha_vencimiento", smartCardData.getString("fch_exp"));
            mRetorno.putString("tipo", smartCardData.getString("tipo"));
            mRetorno.putString("mrz", smartCardData.getString("mrz"));
            mRetorno.putString("tipo_doc", smartCardData.getString("tipo_doc"));
            mRetorno.putString("pais_emi", smartCardData.getString("pais_emi"));
            mRetorno.putString("serie", smartCardData.getString("serie"));
            mRetorno.putString("sexo", smartCardData.getString("sexo"));
            mRetorno.putString("nacionalidad", smartCardData.getString("nacionalidad"));
            mRetorno.putString("nacio_en", smartCardData.getString("nacio_en"));
            mRetorno.putString("ESTADO", ResultStatus.OK.name());
            mRetorno.putInt("CODIGO_RESPUESTA", ReturnCode.EXITO.getCode());
            mRetorno.putString("DESCRIPCION", ReturnCode.EXITO.getDescription());

            // exJson is non-null only when extended info was read; its Base64 portrait and
            // signature are decoded to bytes.
            if (exJson != null) {
                smartCardData = new JSONObject(exJson);
                mRetorno.putByteArray("retrato", Base64.decode(smartCardData.getString("retrato"), Base64.DEFAULT));
                mRetorno.putByteArray("firma", Base64.decode(smartCardData.getString("firma"), Base64.DEFAULT));
                Log.i(TAG, "retornando informacion extendida");
            }

            onFinalizarClick(null);
        } catch (JSONException je) {
            // Wrapped as unchecked; when called from the reader callback, the exception is caught
            // there and becomes the retry countdown.
            throw new RuntimeException(je);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismissing cancels the countdown so its onFinish cannot replace the RESULT_CANCELED
        // result.
        dismissProgressMessage();
        setResult(RESULT_CANCELED);
        finish();
    }

}
