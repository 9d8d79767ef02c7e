/*
 * String keys under which app settings are saved and read through EvravoPreferences, covering
 * audit counters, configuration version and hash, institution, login state, web service
 * credentials, and the reader and NFC controller classes. FingerprintManager stores a fully
 * qualified class name under FINGERPRINT_READER_CONTROLLER_CLASS, and writes DATA_CONFIGURATION
 * and FIRST_START when the reader class changes.
 */
package cl.evravo.autentiamovil.preferences;

public interface KeyPreferences {

    String QUANTITY_AUDIT = "QUANTITY_AUDIT";
    String VERSION_CONFIG = "VERSION_CONFIG";
    String TERMS_AND_CONDITIONS = "TERMS_AND_CONDITIONS";
    String HASH_CONFIGURATION = "HASH_CONFIGURATION";

    String AUDIT_VALUE = "AUDIT_VALUE";
    /**
     * The stored key is the string mReaderType, not the constant's name, so existing saved values
     * are only found under that exact string.
     */
    String M_READER_TYPE = "mReaderType";

    /**
     * The key string ends in _CODE although the constant does not, so renaming either side splits
     * old and new data.
     */
    String ENVIROMENT = "ENVIROMENT_CODE";

    String INSTITUTION = "INSTITUTION";
    String RUN_INSTITUTION = "RUN_INSTITUTION";

    String TIPO_LOGON = "TIPO_LOGON";
    String LOGGED_IN = "LOGGED_IN";
    String FIRST_TRY = "FIRST_TRY";
    String FIRST_START = "FIRST_START";

    String DATA_CONFIGURATION = "DATA_CONFIGURATION";
    String EVRAVO_WS_USER = "EVRAVO_WS_USER";
    String EVRAVO_WS_PASSWD = "EVRAVO_WS_PASSWD";
    String URL_BASE = "URL_BASE";

    String FINGERPRINT_SERIAL_NUMBER = "FINGERPRINT_SERIAL_NUMBER";
    String FINGERPRINT_NAME = "FINGERPRINT_NAME";
    String FINGERPRINT_VERSION = "FINGERPRINT_VERSION";
    String FIREBASE_CREATED_AT_VALUE = "FIREBASE_CREATED_AT_VALUE";

    String FINGERPRINT_READER_CONTROLLER_CLASS = "FINGERPRINT_READER_CONTROLLER_CLASS";
    String NFC_CONTROLLER_CLASS = "NFC_CONTROLLER_CLASS";

    String NFC_CONFIGURATION = "NFC_CONFIGURATION";
    String LAST_CHECK = "LAST_CHECK";

    String LAST_VERSION_REPORTED = "LAST_VERSION_REPORTED";

    String PENDING_LOGIN = "PENDING_LOGIN";
}
