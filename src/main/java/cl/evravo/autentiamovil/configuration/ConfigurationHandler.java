package cl.evravo.autentiamovil.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.data.remote.models.response.GetConfigDataResponseDto;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.helper.DeviceHelper;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.nfc.CCIDNFCManager;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.reader.eikon.EikonManager;
import cl.evravo.autentiamovil.reader.uareu.UareUManager;
import cl.evravo.autentiamovil.reader.ralletix.RalletixManager;
import cl.evravo.autentiamovil.reader.ralletix.RalletixReader;
import cl.evravo.autentiamovil.sync.onrequest.SyncNow;
import cl.evravo.autentiamovil.ui.activity.NavigationMenuActivity;
import cl.evravo.autentiamovil.usb.DeviceFilter;
import cl.evravo.autentiamovil.utils.Utils;
import cl.evravo.uareu.Globals;

import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.ReaderCollection;
import com.digitalpersona.uareu.UareUException;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manejador de la configuración de la aplicación.
 * <p>
 * Esta clase se encarga de cargar la configuración de la aplicación, leer el número de serie del lector de huellas
 * conectado al dispositivo y validar con el WS la compatibilidad del mismo, entre otros.
 */
public class ConfigurationHandler {
    /**
     * Fully qualified class names are what get stored in preferences as controller identifiers.
     * Renaming or moving these classes changes the stored values, and older stored values stop
     * matching Device lookups.
     */
    private static final String UAREU_FINGERPRINT_CLASS = UareUManager.class.getName();
    private static final String EIKON_FINGERPRINT_CLASS = EikonManager.class.getName();
    private static final String RALLETIX_FINGERPRINT_CLASS = RalletixManager.class.getName();
    private static final String CCID_NFC_CONTROLLER_CLASS = CCIDNFCManager.class.getName();

    private static final String TAG = "ConfigurationHandler";
    /**
     * Static and shared across instances. getReaderSerialNumber sets mCurrentFingerPrint, and the
     * config callback reads it later.
     */
    private static Reader mReader = null;
    private static String mCurrentFingerPrint;
    private Context mContext;
    private Activity mActivity;
    boolean triggered = false;
    EvravoWSClient mEvravoWSClient;

    private EvravoPreferences preferences;

    private UsbManager manager;

    /**
     * Constructor de la clase.
     *
     * @param mContext Contexto de la aplicación donde se instancia la clase.
     */
    public ConfigurationHandler(Context mContext) {
        this.mContext = mContext;
        // The context must be an Activity; any other Context makes this cast throw.
        this.mActivity = (Activity) mContext;
        mEvravoWSClient = new EvravoWSClient(mContext);
        preferences = new EvravoPreferences(mContext);
    }

    /**
     * Carga la configuración de la aplicación.
     *
     * @param trigger Indicador para cargar la configuración de la aplicación.
     */
    public void loadConfiguration(boolean trigger) {
        if (trigger) {
            this.triggered = true;
        }
        loadProperties();
    }

    /**
     * Verifica si hay dispositivos conectados al dispositivo móvil.
     *
     * @return true si no hay dispositivos conectados.
     */
    public boolean checkForDevices() {
        this.manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // Also caches the UsbManager in manager. loadProperties relies on this call before passing
        // manager to getReaderSerialNumber.
        return (manager.getDeviceList().isEmpty());
    }

    /**
     * Retorna el número de serie del lector de huellas conectado al dispositivo móvil.
     *
     * @param manager     el UsbManager de la aplicación.
     * @param mActivity   la actividad de la aplicación.
     * @param preferences el objeto EvravoPreferences de la aplicación.
     * @return un String con el número de serie del lector de huellas conectado al dispositivo.
     */
    public static String getReaderSerialNumber(UsbManager manager, Activity mActivity,
                                               EvravoPreferences preferences, Context mContext) {

        // Returns the serial of the first attached device whose vendor id leads to a serial, and
        // records the matching controller class in mCurrentFingerPrint. Returns null when no
        // branch yields one.
        for (UsbDevice device : manager.getDeviceList().values()) {
            switch (device.getVendorId()) {
                // Lector UareU
                case 1466:
                    try {
                        mReader = null;
                        ReaderCollection readers = Globals.getInstance().getReaders(mContext);
                        // Takes the first reader in the collection; an empty collection makes
                        // get(0) throw.
                        mReader = Globals.getInstance().getReader(readers.get(0).GetDescription().name, mContext);
                        if (!mReader.GetDescription().serial_number.isEmpty()) {
                            mCurrentFingerPrint = ConfigurationHandler.UAREU_FINGERPRINT_CLASS;

                            preferences.setString("FINGERPRINT_SERIAL_NUMBER", mReader.GetDescription().serial_number);
                            return mReader.GetDescription().serial_number;
                        }
                    } catch (UareUException e1) {
                        e1.printStackTrace();
                    }
                    break;
                // Lector Eikon
                case 5246:
                    try {
                        mReader = null;
                        ReaderCollection readers = Globals.getInstance().getReaders(mContext);
                        mReader = Globals.getInstance().getReader(readers.get(0).GetDescription().name, mContext);
                        // Proceeds only when the SDK description carries no serial, in which case
                        // the GUID is read from the device itself.
                        if (mReader.GetDescription().serial_number.isEmpty()) {
                            mCurrentFingerPrint = ConfigurationHandler.EIKON_FINGERPRINT_CLASS;
                            return ConfigurationHandler.getEikonSerialNumber(mReader, preferences);
                        }
                    } catch (UareUException e) {
                        e.printStackTrace();
                    }
                    break;
                // Lector Ralletix
                case 10473:
                    try {
                        // Rescans every attached device against the Ralletix filters, not only the
                        // device from the outer loop.
                        for (UsbDevice d : manager.getDeviceList().values()) {
                            for (DeviceFilter filter : DeviceFilter.getDeviceFilters(mActivity, R.xml.device_filter_ralletix)) {
                                if (filter.matches(d)) {
                                    mCurrentFingerPrint = ConfigurationHandler.RALLETIX_FINGERPRINT_CLASS;
                                    String androidId = DeviceHelper.getAndroidId(mActivity);
                                    // The Android ID in braces is the serial, e.g. ID "abc" gives
                                    // "{abc}"; it is also kept in the static
                                    // RalletixReader.SERIAL_NUMBER.
                                    String ralletixSerialNumber = "{" + androidId + "}";
                                    RalletixReader.SERIAL_NUMBER = ralletixSerialNumber;

                                    preferences.setString("FINGERPRINT_SERIAL_NUMBER", RalletixReader.SERIAL_NUMBER);


                                    return RalletixReader.SERIAL_NUMBER;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Ralletix serialNumber unrecognizable...");
                        // Failures here are rethrown unchecked, while the other reader branches
                        // only print the stack trace and continue the loop.
                        throw new RuntimeException(e);
                    }
                    break;
                default:
                    break;
            }

        }
        return null;
    }

    /**
     * Verifica si hay un dispositivo NFC conectado al dispositivo móvil.
     */
    public void checkForNFCDevice() {
        this.manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

        for (UsbDevice device : manager.getDeviceList().values()) {
            switch (device.getVendorId()) {
                // Lector NFC CCID
                case 1899:
                    // Every attached device with this vendor id selects the CCID controller and
                    // restarts the navigation screen, so two such devices restart it twice.
                    preferences.setString("NFC_CONTROLLER_CLASS", ConfigurationHandler.CCID_NFC_CONTROLLER_CLASS);
                    preferences.setString("NFC_CONFIGURATION", "1");
                    forceFinishProcess();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Retorna el número de serie del lector de huellas conectado al dispositivo móvil.
     *
     * @param reader el objeto Reader de la aplicación.
     * @return un String con el número de serie del lector de huellas conectado al dispositivo.
     */
    private static String getEikonSerialNumber(Reader reader, EvravoPreferences preferences) throws UareUException {
        // Opened exclusively; it is closed just before the formatted serial is returned.
        reader.Open(Reader.Priority.EXCLUSIVE);
        Globals.GetFirstDPI(reader);
        String serialNumberEikon = "N/A";


        try {
            byte[] bb = reader.GetParameter(Reader.ParamId.PARMID_PTAPI_GET_GUID);
            // Only a 16-byte GUID is hex-encoded (32 chars); otherwise the value stays "N/A",
            // which yields too few pairs for the lookups below.
            if (16 == bb.length) {
                final char[] hexArray = "0123456789ABCDEF".toCharArray();
                char[] hexChars = new char[bb.length * 2];
                for (int j = 0; j < bb.length; j++) {
                    // Masking makes the byte unsigned, e.g. byte -1 becomes 255 and encodes as
                    // "FF" instead of giving a negative index.
                    int v = bb[j] & 0xFF;
                    hexChars[j * 2] = hexArray[v >>> 4];
                    hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                }
                serialNumberEikon = new String(hexChars);
            }

            List<String> hexDigitsPair = getParts(serialNumberEikon, 2);
            StringBuilder mac = new StringBuilder();
            // Braced GUID layout: the first three groups are byte-reversed, the last two keep
            // device order. Bytes 00 01 … 0F give {03020100-0504-0706-0809-0A0B0C0D0E0F}.
            mac.append("{").append(hexDigitsPair.get(3)).append(hexDigitsPair.get(2)).append(hexDigitsPair.get(1)).append(hexDigitsPair.get(0))
                    .append("-").append(hexDigitsPair.get(5)).append(hexDigitsPair.get(4))
                    .append("-").append(hexDigitsPair.get(7)).append(hexDigitsPair.get(6))
                    .append("-").append(hexDigitsPair.get(8)).append(hexDigitsPair.get(9))
                    .append("-").append(hexDigitsPair.get(10)).append(hexDigitsPair.get(11)).append(hexDigitsPair.get(12)).append(hexDigitsPair.get(13)).append(hexDigitsPair.get(14)).append(hexDigitsPair.get(15))
                    .append("}");
            preferences.setString("FINGERPRINT_SERIAL_NUMBER", mac.toString());

            reader.Close();
            return mac.toString();
        } catch (UareUException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Carga la configuración de la aplicación y verifica la compatibilidad del lector de huellas conectado.
     */
    void loadProperties() {
        // "00001" or a triggered load fetches config from the web service; "00002" does nothing;
        // any other state with a device attached only stores the reader serial.
        if (preferences.getString("DATA_CONFIGURATION").equals("00001") || triggered) {
            if (!checkForDevices()) {
                // The serial is read on the calling thread before the request and may be null; it
                // is sent as is.
                final String readerSerialNumber = getReaderSerialNumber(manager, mActivity, preferences, mContext);
                // The web-service call runs off the calling thread on AsyncTask's serial executor.
                AsyncTask.execute(() -> {
                    try {
                        mEvravoWSClient.getConfigData(readerSerialNumber, new ResponseCallback() {
                            @Override
                            public void onResponseSuccess(Bundle result) {
                                try {
                                    GetConfigDataResponseDto configResponse = new Gson().fromJson(result.getString("result"), GetConfigDataResponseDto.class);
                                    // Success requires status 0 and no glosa. Anything else only
                                    // shows the glosa and leaves every preference unchanged.
                                    if (configResponse.getStatus() == 0
                                            && configResponse.getGlosa() == null) {
                                        String institution = configResponse.getInstitucion();
                                        String runInstitution = configResponse.getRutInstitucion();
                                        if (!institution.isEmpty()) {
                                            preferences.setString("INSTITUTION", institution);
                                        }
                                        if (!runInstitution.isEmpty()) {
                                            preferences.setString("RUN_INSTITUTION", runInstitution);
                                        }
                                        if (!ConfigurationHandler.mCurrentFingerPrint.isEmpty()) {
                                            preferences.setString("FINGERPRINT_READER_CONTROLLER_CLASS", ConfigurationHandler.mCurrentFingerPrint);

                                        }
                                        if (configResponse.getUrl() != null && !configResponse.getUrl().isEmpty()) {
                                            preferences.setString("URL_WS_CALLBACK", configResponse.getUrl());
                                        }

                                        preferences.setString("TERMS_AND_CONDITIONS", new Gson().toJson(configResponse.getTerminos()));
                                        preferences.setString("HASH_CONFIGURATION", createHash(institution));
                                        // After this, loads without a trigger take the "00002"
                                        // branch and skip the fetch.
                                        preferences.setString("DATA_CONFIGURATION", "00002");
                                        preferences.setString("AUDIT_VALUE", "20");
                                        preferences.deleteKey("glosa");

                                        // The navigation screen is restarted before the sync is
                                        // started.
                                        forceFinishProcess();
                                        new SyncNow(mContext);
                                    } else {
                                        NavigationMenuActivity.showProgressAlert(null, configResponse.getGlosa());
                                    }
                                } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onResponseError(EvravoMovilException e) {
                                NavigationMenuActivity.showProgressAlert(e);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

            }
        } else if (preferences.getString("DATA_CONFIGURATION", "00003").equals("00002")) {
            // Ya configurado; no se hace nada.
        } else if (!checkForDevices()) {
            // A non-empty stored serial moves the state to "00003". A missing or empty one is read
            // again and the state becomes "00002".
            if (preferences.getString("FINGERPRINT_SERIAL_NUMBER") == null) {
                preferences.setString("FINGERPRINT_SERIAL_NUMBER", getReaderSerialNumber(manager, mActivity, preferences, mContext));
                preferences.setString("DATA_CONFIGURATION", "00002");
                forceFinishProcess();
            } else if (!preferences.getString("FINGERPRINT_SERIAL_NUMBER").equals("")) {
                preferences.setString("DATA_CONFIGURATION", "00003");
                forceFinishProcess();
            } else {
                preferences.setString("FINGERPRINT_SERIAL_NUMBER", getReaderSerialNumber(manager, mActivity, preferences, mContext));
                preferences.setString("DATA_CONFIGURATION", "00002");
                forceFinishProcess();
            }
        }
    }

    /**
     * Método que crea el Hash de la institución.
     *
     * @param institution Institución a generar el Hash.
     * @return El Hash de la institución.
     */
    private String createHash(String institution) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // E.g. institution "X" hashes the string "X/PROD/1760".
        String input = String.format("%s/PROD/1760", institution);
        return Utils.SHA1(input);

    }

    /**
     * Particiona una cadena de texto.
     *
     * @param string        Cadena de texto.
     * @param partitionSize Tamaño del la partición.
     * @return Lista con las particiones de la cadena.
     */
    private static List<String> getParts(String string, int partitionSize) {
        List<String> parts = new ArrayList<>();
        int len = string.length();
        // The last part may be shorter: "ABCDE" with size 2 gives ["AB", "CD", "E"]; an empty
        // string gives an empty list.
        for (int i = 0; i < len; i += partitionSize) {
            parts.add(string.substring(i, Math.min(len, i + partitionSize)));
        }
        return parts;
    }

    /**
     * Fuerza el reinicio de la aplicación.
     */
    void forceFinishProcess() {
        android.os.Process.myPid();
        Intent i = new Intent(mContext, NavigationMenuActivity.class);
        // CLEAR_TOP finishes activities above an existing NavigationMenuActivity in the task and
        // brings it to the front.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(i);
    }

}
