/*
 * Checks the validity status of an identity card, sending the serial number of a connected USB
 * fingerprint reader with the query. The run and card serial come either from a scanned barcode,
 * read as a QR link or as Base64 PDF417 data, or directly from the SERIE and RUT extras. On resume
 * it gains access to the reader, reads its info and stores the reader serial in preferences. It
 * then queries the service with run, card serial, reader serial and institution. Every outcome is
 * returned as RESULT_OK with ESTADO, CODIGO_RESPUESTA and DESCRIPCION extras, plus estado_cedula
 * on the paths that go through finishActivity.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cl.evravo.autentiamovil.data.Pdf417Data;
import cl.evravo.autentiamovil.data.QrData;
import cl.evravo.autentiamovil.data.remote.models.response.GetStatusNECResponseDto;
import cl.evravo.autentiamovil.databinding.ProgressLayoutBinding;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.helper.DeviceHelper;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.reader.FingerprintInfo;
import cl.evravo.autentiamovil.reader.FingerprintManager;
import cl.evravo.autentiamovil.reader.FingerprintReader;
import cl.evravo.autentiamovil.ui.utils.ActivityUtils;
import cl.evravo.autentiamovil.ui.utils.InternalState;
import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class IdentityCardStatusActivity extends AppCompatActivity implements FingerprintReader.InfoCallback {

    private static final String TAG = "IdentityCardStatusAct";

    private FingerprintReader mFingerprintReader;
    private FingerprintManager mFingerprintManager;
    private QrData mQRData;
    private Pdf417Data mPdf417Data;
    AlertDialog optionDialog;
    private String mSerialNumber;
    /**
     * Request code handed to the reader manager's access request and matched in onActivityResult.
     */
    private static final int REQUEST_FINGERPRINT_ACCESS = 0x31;
    UsbManager usbManager;
    private EvravoWSClient mEvravoWSClient;
    private EvravoPreferences mPreferences;
    String mBarcode;

    /**
     * Drives prepareFingerprintReader across resumes: JUST_STARTING on the first resume,
     * WAITING_FOR_PERMISSION while access is being asked, and READY once the reader can be opened.
     */
    InternalState mFingerprintCurrentState = InternalState.JUST_STARTING;
    /**
     * A non-empty SERIE extra bypasses barcode parsing, and mRut_ then supplies the run.
     */
    String mSerie = "";
    String mRut_ = "";
    /**
     * Run and serial actually sent; they are set in onResume before the reader is prepared,
     * because infoResult reads them when the info arrives.
     */
    String mRut;
    String mNs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (usbManager == null) {
            usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        }
        // Extras are read and parsed before the client and manager exist, so a bad barcode already
        // finishes the activity here.
        setExtras(getIntent());
        afterExtras();

        mEvravoWSClient = new EvravoWSClient(this);
        mFingerprintManager = FingerprintManager.getFingerprintManagerInstanceFromVendorId(usbManager, this);
        mPreferences =  new EvravoPreferences(this);
        // The progress dialog stays up until a result or error path dismisses it.
        showDialog("Obteniendo estado cédula...");
    }

    private void setExtras(Intent intent) {
        mBarcode = ActivityUtils.getStringWithDefaultValue(intent, "BARCODE", null);
        mSerie = ActivityUtils.getStringWithDefaultValue(intent, "SERIE", "");
        mRut_ = ActivityUtils.getStringWithDefaultValue(intent, "RUT", "");
    }

    void afterExtras(){
        try {
            // Parsing runs only when SERIE is empty; an empty barcode is thrown so it reaches the
            // same invalid-barcode result as a failed parse.
            if (mSerie.equals("")) {
                if (TextUtils.isEmpty(mBarcode))
                    throw new Exception();

                // Text containing both http and mrz is taken as a QR card code; anything else is
                // treated as Base64 of PDF417 data.
                if (esQRCedula(mBarcode)) {
                    mQRData = new QrData(mBarcode);
                } else {
                    byte[] decodeBarcode = Base64.decode(mBarcode, Base64.DEFAULT);
                    if (decodeBarcode == null) {
                        throw new UnsupportedEncodingException();
                    }
                    mPdf417Data = new Pdf417Data(decodeBarcode);
                }
            }
        } catch (Exception exception) {
            finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.CODIGO_BARRAS_INVALIDO), "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In the barcode path, PDF417 data gives the run as rut-dv; for example, rut 12345678 and
        // dv K give 12345678-K.
        if (mSerie.equals("")) {
            try {
                String rut, ns;
                if (mQRData != null) {
                    rut = mQRData.getRun();
                    ns = mQRData.getSerial();
                } else {
                    rut = String.format("%s-%s", mPdf417Data.rut, mPdf417Data.dv);
                    ns = mPdf417Data.numeroSerie;
                }
                // Connectivity is checked before the reader is touched, so an offline device fails
                // with VERIFICATION_SIN_INTERNET and gets no access prompt.
                if (!DeviceHelper.hasConnection(this)) {
                    throw new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET);
                }
                this.mRut = rut;
                this.mNs = ns;
                prepareFingerprintReader();
            } catch (EvravoMovilException exception) {
                finishActivity(exception.getStatus(),
                        exception.getReturnCode().getCode(),
                        exception.getReturnCode().getDescription(),
                        "");
            } catch (Exception exception) {
                finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR,
                        ReturnCode.ERROR_GENERICO, exception.getMessage()), "");
            }
        }else{
            // With SERIE given, an empty RUT is rejected, and this path makes no connectivity
            // check.
            if(mRut_.equals(""))
                finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.RUT_INVALIDO), "");
            else{
                this.mRut = this.mRut_;
                this.mNs = this.mSerie;
                prepareFingerprintReader();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reader permission comes back from UsbDeviceAccessRequestActivity; onResume then opens the reader.
        if (requestCode == REQUEST_FINGERPRINT_ACCESS && mFingerprintManager.isUsbAccessible())
            mFingerprintCurrentState = InternalState.READY;
    }

    @Override
    protected void onDestroy() {
        dismissProgressMessage();
        // The reader is closed whichever way the activity ended.
        if (mFingerprintReader != null) {
            mFingerprintReader.close();
        }
        if (mFingerprintManager != null) {
            mFingerprintManager = null;
        }
        super.onDestroy();
    }

    void getStatusNEC(String rut, String ns) {
        AsyncTask.execute(() -> {
            try {
                mEvravoWSClient.getStatusNEC(rut, ns, mSerialNumber, mPreferences.getString("INSTITUTION"), new ResponseCallback() {
                    @Override
                    public void onResponseSuccess(Bundle result) {
                        try {
                            Gson gson = new Gson();
                            // The service payload arrives as a JSON string under result and is
                            // mapped with Gson; a missing body or a null estado throws and ends in
                            // the generic error with an empty card status.
                            GetStatusNECResponseDto responseBody = gson.fromJson(result.getString("result"), GetStatusNECResponseDto.class);
                            String s = responseBody.getEstado();
                            // Maps the exact estado text to a case. For example, BLOQUEO: TEMPORAL
                            // gives 4 and ERROR_CEDULA_BLOQUEADA_TEMPORAL, while unknown text
                            // gives -1 and a generic error carrying the glosa.
                            int choice = s.equals("VIGENTE") ? 0 :
                                    s.equals("DOCUMENTO VIGENTE") ? 1 :
                                            s.equals("NO VIGENTE") ? 2 :
                                                    s.equals("BLOQUEO: DEFINITIVO") ? 3 :
                                                            s.equals("BLOQUEO: TEMPORAL") ? 4 :
                                                                    s.equals("CONTINGENCIA") ? 5 :
                                                                            -1;
                            switch (choice) {
                                case 0: // VIGENTE
                                case 1: // DOCUMENTO VIGENTE
                                    // Both valid texts report OK with EXITO and pass the raw
                                    // status text back.
                                    finishActivity(
                                            ResultStatus.OK.name(),
                                            ReturnCode.EXITO.getCode(),
                                            ReturnCode.EXITO.getDescription(),
                                            s);
                                    break;
                                case 2: // NO VIGENTE
                                    finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_CEDULA_NO_VIGENTE), s);
                                    break;
                                case 3: // BLOQUEO: DEFINITIVO
                                    finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_CEDULA_BLOQUEADA), s);
                                    break;
                                case 4: // BLOQUEO: TEMPORAL
                                    finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_CEDULA_BLOQUEADA_TEMPORAL), s);
                                    break;
                                case 5: // CONTINGENCIA
                                    finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_SERVICIO_EN_CONTINGENCIA), s);
                                    break;
                                default:
                                    finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, responseBody.getGlosa()), s);
                                    break;
                            }
                        } catch (Exception e) {
                            finishActivityWithError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()), "");
                        } finally {
                            // The dialog is dismissed on every exit of the success handler; the
                            // error path dismisses it in errorHandlerMethod.
                            dismissProgressMessage();
                        }
                    }

                    @Override
                    public void onResponseError(EvravoMovilException evravoMovilException) {
                        errorHandlerMethod(evravoMovilException);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                errorHandlerMethod(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
            }
        });
    }

    private boolean esQRCedula(String barcode) {
        // Null or empty text is never taken as a QR code.
        return !TextUtils.isEmpty(barcode) && barcode.contains("http") && barcode.contains("mrz");
    }

    private void finishActivityWithError(EvravoMovilException exception, String estado_cedula) {
        finishActivity(exception.getStatus(),
                exception.getReturnCode().getCode(),
                exception.getReturnCode().getDescription(),
                estado_cedula);
    }

    /**
     * Every result, errors included, is set as RESULT_OK, so callers tell outcomes apart by ESTADO
     * and CODIGO_RESPUESTA.
     */
    private void finishActivity(String ResultStatus, int ReturnCode, String Descripcion, String estado_cedula) {
        final Intent intent = new Intent();
        intent.putExtra("ESTADO", ResultStatus);
        intent.putExtra("CODIGO_RESPUESTA", ReturnCode);
        intent.putExtra("DESCRIPCION", Descripcion);
        intent.putExtra("estado_cedula", estado_cedula);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void infoResult(FingerprintInfo info) {
        // The serial is saved under FINGERPRINT_SERIAL_NUMBER, the key BrowsableActivity reads for
        // its code 4 reply. Only then is the status query started, since that query sends this
        // serial.
        mSerialNumber = info.serialNumber;
        mPreferences.setString("FINGERPRINT_SERIAL_NUMBER", mSerialNumber);
        getStatusNEC(mRut, mNs);
    }

    void getInfo() {
        // The dialog is replaced on the UI thread; the reader call then runs on the AsyncTask
        // executor and answers through infoResult.
        showDialog("Cargando...");
        AsyncTask.execute(() -> {
            try {
                mFingerprintReader.getInfo(this);
            } catch (Exception e) {
                errorHandlerMethod(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
            }
        });
    }

    private void prepareFingerprintReader() {
        try {
            // JUST_STARTING fails at once if no reader is attached. It opens the reader when
            // access is already granted, and otherwise asks for access and waits for the next
            // resume.
            if (mFingerprintCurrentState.equals(InternalState.JUST_STARTING)) {
                if (!mFingerprintManager.isUsbPresent()) {
                    throw new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_DISPOSITIVO_NO_CONECTADO);
                }
                if (mFingerprintManager.isUsbAccessible()) {
                    mFingerprintCurrentState = InternalState.READY;
                    mFingerprintReader = mFingerprintManager.getReader(this);
                    getInfo();
                } else {
                    mFingerprintCurrentState = InternalState.WAITING_FOR_PERMISSION;
                    mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
                }
            } else if (mFingerprintCurrentState.equals(InternalState.WAITING_FOR_PERMISSION)) {
                // onActivityResult, which runs before this resume, left the state waiting: access was refused.
                throw new EvravoMovilException(ResultStatus.NO_OK, ReturnCode.ACCESO_HUELLERO_DENEGADO);
            } else if (mFingerprintCurrentState.equals(InternalState.READY)) {
                // Also re-entered on any later resume after the reader was first opened, which
                // opens it and reads its info again.
                mFingerprintReader = mFingerprintManager.getReader(this);
                getInfo();
            }
        } catch (EvravoMovilException evravoMovilException) {
            errorHandlerMethod(evravoMovilException);
        } catch (Exception exception) {
            errorHandlerMethod(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, exception.getMessage()));
        }
    }

    public void showDialog(String message) {
        // Posted to the UI thread so it can be called from background work; any dialog already
        // showing is dismissed first, so only one is up.
        runOnUiThread(() -> {
            if (optionDialog != null && optionDialog.isShowing()) {
                optionDialog.dismiss();
            }
            optionDialog = new AlertDialog.Builder(IdentityCardStatusActivity.this).create();
            ProgressLayoutBinding binding = ProgressLayoutBinding.inflate(getLayoutInflater());
            binding.tvMessage.setText(message);
            try {
                // A missing or unreadable animation asset is only logged, and the dialog still
                // shows its message.
                binding.lottie.setAnimation(getAssets().open("fingerprintlottie.json"), "fingerprintlottie");
            } catch (Exception e) {
                e.printStackTrace();
            }
            binding.lottie.playAnimation();
            binding.lottie.setScale(10.0f);
            // -1: repetir indefinidamente
            binding.lottie.setRepeatCount(-1);
            optionDialog.setView(binding.getRoot());
            // The user cannot dismiss it; only dismissProgressMessage or a replacing showDialog
            // removes it.
            optionDialog.setCanceledOnTouchOutside(false);
            optionDialog.setCancelable(false);
            optionDialog.show();
        });
    }

    /**
     * Unlike finishActivity, this overload sets no estado_cedula extra.
     */
    void finishActivityWithError(String Esatus, int ReturnCode, String DescripcionCodigo) {

        final Intent intent = new Intent();
        intent.putExtra("CODIGO_RESPUESTA", ReturnCode);
        intent.putExtra("ESTADO", Esatus);
        intent.putExtra("DESCRIPCION", DescripcionCodigo);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void errorHandlerMethod(EvravoMovilException exception) {
        dismissProgressMessage();

        // An INVALID_TOKEN answer clears the reader serial number that infoResult saved.
        if (exception.getReturnCode().getCode() == ReturnCode.INVALID_TOKEN.getCode()){
            Log.d(TAG, "borrando número de serie...");
            mPreferences.deleteKey("FINGERPRINT_SERIAL_NUMBER");
        }
        finishActivityWithError(exception.getStatus(),
                exception.getReturnCode().getCode(),
                exception.getReturnCode().getDescription());
    }

    protected void dismissProgressMessage() {
        // Posted to the UI thread because it is called from background callbacks as well as from
        // onDestroy.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                Log.v(TAG, "dialog dismissed");
            }
        });
    }
}
