/*
 * Reads identity data from an ID card over NFC for a calling app, taking the card's QR text as
 * input and answering through result extras. After extras are injected, the barcode is checked and
 * parsed into QrData. onResume then drives a three-state machine that either opens the NFC reader
 * at once or first requests access and opens it after the grant callback sets READY. When a card
 * connects, the reader callback opens a secure channel with the MRZ from the QR data. It then
 * returns either raw document bytes or fields parsed from the card's JSON info. A countdown dialog
 * bounds the wait for a card, and its expiry, a denied permission or a bad barcode finishes the
 * activity with an error code.
 */
package cl.evravo.autentiamovil.activity;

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
import cl.evravo.autentiamovil.nfc.NFCAccessGrantReceiver;
import cl.evravo.autentiamovil.nfc.NFCManager;
import cl.evravo.autentiamovil.nfc.NFCReader;
import cl.evravo.autentiamovil.utils.eid.EID;
import cl.evravo.autentiamovil.utils.iso19794_2.ISO19794_2;
import cl.evravo.autentiamovil.utils.smartcardio.SmartCardConnection;
import cl.evravo.common.CommonOutExtras;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import static cl.evravo.common.ReturnCode.ACCESO_NFC_DENEGADO;
import static cl.evravo.common.ReturnCode.CODIGO_BARRAS_INVALIDO;
import static cl.evravo.common.ReturnCode.DISPOSITIVO_SIN_NFC;
import static cl.evravo.common.ReturnCode.ERROR_EN_PEDIDO_DE_PERMISO_NFC;
import static cl.evravo.common.ReturnCode.EXITO;
import static cl.evravo.common.ReturnCode.FALLO_APERTURA_NFC;
import static cl.evravo.common.ReturnCode.NFC_TIMEOUT;

/*
 * This class abstracts NFC communication with Chilean ID for the caller App.
 *
 * It handles the permissions to access NFC communication and, upon a successful connection over NFC,
 * will retrieve the information contained in the ID.
 *
 * Communication with the caller app happen via Intent's extras.
 *
 * Any direct interaction with the NFC reader/ID is done by their respective java classes (@see EID).
 */

@EActivity(R.layout.activity_info_nfc)
public class InfoNFCActivity extends Activity implements NFCAccessGrantReceiver {

    private static final String TAG = "INFO_NFC";
    private static final int REQUEST_NFC_ACCESS = 1000;

    interface Extras {
        interface Out extends CommonOutExtras {
        }

        interface In {
            String CODIGO_BARRAS = "BARCODE";
            String READ_EXTENDED_INFO = "READ_EXTENDED_INFO";
            String TIMEOUT = "TIMEOUT";
            String GET_RAW_INFO = "GET_RAW_INFO";

        }
    }

    @ViewById(R.id.leerQr)
    Button mLeerQr;

    @ViewById(R.id.textViewCedula)
    TextView mTextViewCedula;

    // internal state
    @InstanceState
    InternalState mCurrentState = InternalState.JUST_STARTING;

    /**
     * Defaults to empty, which fails esQRCedula, so a caller that omits the barcode gets
     * CODIGO_BARRAS_INVALIDO.
     */
    @Extra(Extras.In.CODIGO_BARRAS)
    String mBarcode = "";

    @Extra(Extras.In.READ_EXTENDED_INFO)
    boolean mReadExtendedInfo = false;

    /**
     * Seconds the countdown dialog waits for a card before finishing with NFC_TIMEOUT.
     */
    @Extra(Extras.In.TIMEOUT)
    int mTimeOut = 20;

    /**
     * Set only when afterExtras accepts the barcode; the reader callback reads its MRZ to open the
     * secure channel.
     */
    private QrData mQRData;

    /**
     * Selects the callback branch: true returns the raw document map, false returns parsed JSON
     * fields.
     */
    @Extra(Extras.In.GET_RAW_INFO)
    boolean rawInfo = false;
    HashMap<String, byte[]> rawData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it exists before onResume, which uses it in every state.
        mNfcManager = NFCManager.getInstance(this);
    }

    @AfterViews
    protected void afterViews() {
        mTextViewCedula.setVisibility(View.VISIBLE);
        mLeerQr.setVisibility(View.GONE);
        Log.v(TAG, "views ready");
    }

    @AfterExtras
    protected void afterExtras() {
        // A barcode that passes the text check can still fail in the QrData constructor, so both
        // paths end with the same invalid-barcode result.
        if (esQRCedula(mBarcode)) {
            try {
                mQRData = new QrData(mBarcode);
            } catch (UnsupportedEncodingException e) {
                finishActivity("ERROR",CODIGO_BARRAS_INVALIDO.getCode(), CODIGO_BARRAS_INVALIDO.getDescription());
                return;
            }
            Log.v(TAG, "extras set");
        } else {
            finishActivity("ERROR",CODIGO_BARRAS_INVALIDO.getCode(), CODIGO_BARRAS_INVALIDO.getDescription());
        }
    }

    private boolean esQRCedula(String qrText) {
        return !TextUtils.isEmpty(qrText) && qrText.contains("http") && qrText.contains("mrz");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JUST_STARTING decides between no adapter, direct reading, or a permission request.
        // WAITING_FOR_PERMISSION does nothing until the grant arrives. READY reopens the reader,
        // which onPause closed.
        if (mCurrentState.equals(InternalState.JUST_STARTING)) {
            if (mNfcManager.isAdapterMissing()) {
                finishActivity("ERROR", DISPOSITIVO_SIN_NFC.getCode(), DISPOSITIVO_SIN_NFC.getDescription());
                return;
            } else if (mNfcManager.isAdapterAccessible()) {
                mCurrentState = InternalState.READY;
                mNfcReader = mNfcManager.getReader(this);
                iniciarLectura();
            } else {
                // Setting the state before the request keeps a later onResume from sending a
                // second request while the answer is pending.
                mCurrentState = InternalState.WAITING_FOR_PERMISSION;
                mNfcManager.requestAccess(REQUEST_NFC_ACCESS);
            }
        } else if (mCurrentState.equals(InternalState.WAITING_FOR_PERMISSION)) {
            // do nothing
        } else if (mCurrentState.equals(InternalState.READY)) {
            mNfcReader = mNfcManager.getReader(this);
            iniciarLectura();
        }
        Log.v(TAG, "onResume done");
    }

    @OnActivityResult(REQUEST_NFC_ACCESS)
    protected void onRequestNfcAccessResult(int resultCode, Intent data) {
        // Passes this activity as the NFCAccessGrantReceiver, whose three callbacks below react to
        // the outcome.
        mNfcManager.processAccessGrant(resultCode, data, this);
    }

    @Override
    public void onNFCAccessGranted() {
        // The answer comes in onActivityResult, just before onResume, whose READY branch opens the reader.
        mCurrentState = InternalState.READY;
    }

    @Override
    public void onNFCAccessDenied() {
        finishActivity("ERROR", ACCESO_NFC_DENEGADO.getCode(), ACCESO_NFC_DENEGADO.getDescription());
    }

    @Override
    public void onNFCAccessError() {
        finishActivity("ERROR", ERROR_EN_PEDIDO_DE_PERMISO_NFC.getCode(), ERROR_EN_PEDIDO_DE_PERMISO_NFC.getDescription() );
    }

    /**
     * The countdown dialog is shown before the reader opens, so the timeout covers the whole wait
     * for a card. An open failure finishes the activity at once.
     */
    @UiThread
    protected void iniciarLectura() {
        showProgressMessage("Acerque la cédula al lector", mTimeOut);
        try {
            mNfcReader.open(mReaderCallback);
        } catch (IOException e) {
            finishActivity("ERROR", FALLO_APERTURA_NFC.getCode(), FALLO_APERTURA_NFC.getDescription());
        }
    }

    private NFCManager mNfcManager;
    private NFCReader mNfcReader;

    /**
     * Runs for each card connection. The timed dialog is replaced by one without a timer, so the
     * timeout cannot fire while the card is being read.
     */
    NFCReader.ReaderCallback mReaderCallback = new NFCReader.ReaderCallback() {
        @Override
        public void onNewConnection(SmartCardConnection connection) {
            Log.d(TAG, "new card connection");
            final String progressTitle = "Leyendo datos del titular...";
            final String progressMsg = "La comunicación con la cédula está en curso...";
            showProgressMessage(progressTitle, progressMsg);
            try {
                EID eid = new EID(connection);
                // The MRTD application must be selected before the secure channel is opened with
                // the MRZ.
                eid.selectMRTD();
                String mrz = mQRData.getMrz();
                eid.openSecureChannel(mrz);
                if (InfoNFCActivity.this.rawInfo) {
                    rawData = eid.getFullDocumentInfo();
                    // The result of selecting the MOC application is returned as "newCI", and the
                    // two BIT entries are decoded into finger positions.
                    boolean ok = eid.selectMOC();
                    int bit1 = ISO19794_2.decodeMOCFingerPos(eid.getBIT(1));
                    int bit2 = ISO19794_2.decodeMOCFingerPos(eid.getBIT(2));
                    InfoNFCActivity.this.returnRawData(rawData, bit1, bit2, ok);
                } else {
                    String finalInfo = eid.getDocumentInfo();

                    eid.selectMOC();
                    // The info text has BIT1_VALUE and BIT2_VALUE placeholders, replaced here with
                    // the decoded finger positions; returnSmartCardData later parses them back as
                    // integers.
                    finalInfo = finalInfo.replace("BIT1_VALUE", Integer.toString(ISO19794_2.decodeMOCFingerPos(eid.getBIT(1))));
                    finalInfo = finalInfo.replace("BIT2_VALUE", Integer.toString(ISO19794_2.decodeMOCFingerPos(eid.getBIT(2))));

                    String finalExtendedInfo = null;
                    if (mReadExtendedInfo) {
                        final String extendedProgressTitle = "Leyendo retrato del titular...";
                        final String extendedProgressMsg = "La comunicación con la cédula está en curso...";
                        showProgressMessage(extendedProgressTitle, extendedProgressMsg);
                        // Selecting MOC switched applications, so MRTD is selected again and the
                        // secure channel reopened before the portrait and signature are read.
                        eid.selectMRTD();
                        eid.openSecureChannel(mrz);
                        finalExtendedInfo = eid.getExtendedDocumentInfo();
                    }
                    Log.d(TAG, "information gathered, extended info: " + (finalExtendedInfo != null));

                    InfoNFCActivity.this.returnSmartCardData(finalInfo, finalExtendedInfo);
                }
            } catch (Throwable t) {
                Log.d(TAG, "card error: " + t.getClass().getName() + ": " + t.getMessage());
                InfoNFCActivity.this.showProgressMessage("Vuelve acercar la cédula al lector", mTimeOut);
            }
        }
    };


    /**
     * Closing the reader and cancelling the timer here pairs with the READY branch of onResume,
     * which reopens both.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcReader != null)
            mNfcReader.close();
        dismissProgressMessage();
    }

    public void onReadQR(View v) {
        throw new RuntimeException("codigo eliminado");
    }

    public void onReadCI(View v) {
        throw new RuntimeException("codigo eliminado");
    }

    private ProgressDialog mProgressDialog = null;

    /**
     * Example with timeoutSeconds 20: total is 20000 ms, the bar max is 20, and a tick at 18997 ms
     * left rounds to (18997+500)/1000 = 19. Any previous timer is cancelled first by
     * dismissProgressMessage.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showProgressMessage(final String progressMsg, final int timeoutSeconds) {
        dismissProgressMessage();
       Log.v(TAG, String.format("starting progress: message=%s, timeOut=%d", progressMsg, timeoutSeconds));
        long total = TimeUnit.MILLISECONDS.convert(timeoutSeconds, TimeUnit.SECONDS);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(timeoutSeconds);
        mProgressDialog.setProgress(timeoutSeconds);
        mProgressDialog.setCancelable(false);
        // The bar shows its progress value as seconds, and a null percent format hides the
        // percentage.
        mProgressDialog.setProgressNumberFormat("%1d seg");
        mProgressDialog.setProgressPercentFormat(null);
        mProgressDialog.setTitle(progressMsg);
        mProgressDialog.setMessage(String.format("Quedan %s seg.", timeoutSeconds));
        mProgressDialog.show();
        Log.v(TAG, "progress dialog should be visible");
        // When the countdown ends without being cancelled, the activity finishes with NFC_TIMEOUT.
        mCountDownTimer = new CountDownTimer(total, 1000) {
            public void onTick(long millisUntilFinished) {
                //redondeo al segundo más cercano
                int roundedSecondsLeft = (int) ((millisUntilFinished + 500) / 1000);
                Log.v(TAG, "countdown: " + millisUntilFinished + " ms left");
                updateProgressMessage(String.format("quedan %s seg.", roundedSecondsLeft), roundedSecondsLeft);
            }

            public void onFinish() {
                finishActivity("ERROR", NFC_TIMEOUT.getCode(), NFC_TIMEOUT.getDescription());
            }

        }.start();
        Log.v(TAG, "CountDownTimer started");
    }

    /**
     * Called only from the countdown ticks, after showProgressMessage has already assigned
     * mProgressDialog.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateProgressMessage(String progressMsg, int progress) {
        mProgressDialog.setProgress(progress);
        mProgressDialog.setMessage(progressMsg);
    }

    /**
     * Untimed variant: dismissProgressMessage cancels any running countdown, so no timeout applies
     * while this dialog shows.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showProgressMessage(String progressTitle, String progressMsg) {
        dismissProgressMessage();
        Log.v(TAG, String.format("message: %s: %s", progressTitle, progressMsg));
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(progressTitle);
        mProgressDialog.setMessage(progressMsg);
        mProgressDialog.show();
    }

    private CountDownTimer mCountDownTimer;

    /**
     * Cancelling the timer matters as much as closing the dialog, because a stale timer's onFinish
     * would still finish the activity.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void dismissProgressMessage() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Log.v(TAG, "dialog dismissed");
    }

    protected enum InternalState {
        JUST_STARTING, WAITING_FOR_PERMISSION, READY
    }

    /**
     * Every error leaves through here with RESULT_OK. The outcome is carried only by the ESTADO,
     * CODIGO_RESPUESTA and DESCRIPCION extras.
     */
    private void finishActivity(String estado, int codigo, String mensaje) {
        Intent intent = new Intent();
        intent.putExtra("ESTADO", estado);
        intent.putExtra("CODIGO_RESPUESTA", codigo);
        intent.putExtra("DESCRIPCION", mensaje);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Collects result extras from returnRawData or returnSmartCardData; onFinalizarClick copies it
     * into the result intent.
     */
    private Bundle mRetorno = new Bundle();

    public void onFinalizarClick(View v) {
        Intent intent = new Intent();
        intent.putExtras(mRetorno);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * nCI is the result of selectMOC, and bit1/bit2 are finger positions already decoded by the
     * caller.
     */
    void returnRawData(HashMap<String, byte[]> rawData, int bit1, int bit2, boolean nCI) {
        mRetorno.putSerializable("raw_data", rawData);
        mRetorno.putInt("finger1", bit1);
        mRetorno.putInt("finger2", bit2);
        mRetorno.putBoolean("newCI", nCI);
        onFinalizarClick(null);
    }

    /*
     * Prepare and return document info obtained from the smart card in Intent's extras.
     */
    void returnSmartCardData(String info, String extendedInfo) {
        try {
            JSONObject json = new JSONObject(info);
            /*
             * JSON data extras are boxed to simplify the internal JSON format granularity.
             * If you change the info string, you must check this.
             */
            String[] mRunDv = json.getString("run").split("<");
            if (mRunDv.length >= 2) {
                // NumberFormatException here, or the RuntimeException wrapping a JSONException
                // below, propagates to the reader callback's catch, which restarts the countdown.
                int mRut = Integer.parseInt(mRunDv[0]);
                char mDv = mRunDv[1].charAt(0);
                mRetorno.putInt("mRut", mRut);
                mRetorno.putChar("mDv", mDv);

                int bit1 = Integer.parseInt(json.getString("bit1"));
                int bit2 = Integer.parseInt(json.getString("bit2"));
                mRetorno.putInt("bit1", bit1);
                mRetorno.putInt("bit2", bit2);

                mRetorno.putString("nombres", json.getString("nombres"));
                mRetorno.putString("apellidos", json.getString("apellidos"));
                mRetorno.putString("fechaNac", json.getString("fch_nac"));
                mRetorno.putString("fecha_vencimiento", json.getString("fch_exp"));

                mRetorno.putString("tipo", json.getString("tipo"));
                mRetorno.putString("mrz", json.getString("mrz"));

                mRetorno.putString("tipo_doc", json.getString("tipo_doc"));
                mRetorno.putString("pais_emi", json.getString("pais_emi"));
                mRetorno.putString("serie", json.getString("serie"));
                mRetorno.putString("sexo", json.getString("sexo"));
                mRetorno.putString("nacionalidad", json.getString("nacionalidad"));
                mRetorno.putString("nacio_en", json.getString("nacio_en"));

                mRetorno.putString("ESTADO", "OK");
                mRetorno.putInt("CODIGO_RESPUESTA", EXITO.getCode());
                mRetorno.putString("DESCRIPCION", EXITO.getDescription());

                // Extended info exists only when READ_EXTENDED_INFO was set; portrait and
                // signature arrive Base64-encoded in it and are returned as bytes.
                if (extendedInfo != null) {
                    JSONObject extendedJSON = new JSONObject(extendedInfo);
                    mRetorno.putByteArray("retrato", Base64.decode(extendedJSON.getString("retrato"), Base64.DEFAULT));
                    mRetorno.putByteArray("firma", Base64.decode(extendedJSON.getString("firma"), Base64.DEFAULT));
                    Log.i(TAG, "retornando informacion extendida");
                }
                onFinalizarClick(null);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Cancels the countdown so its onFinish cannot later replace the cancelled result with a
     * timeout error.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissProgressMessage();
        setResult(RESULT_CANCELED);
        finish();
    }
}
