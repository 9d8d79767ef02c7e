/*
 * Key-value store contract for typed settings, plus a default method that turns stored values into
 * request headers. The companion object keeps header names apart from storage keys, and getHeader
 * reads the storage keys to fill the headers.
 */
package cl.evravo.autentiamovil.domain.repository

import java.util.HashMap

interface PreferencesRepository {


    /**
     * Each setter returns a Boolean success flag whose meaning is left to the implementation.
     */
    fun setString(key: String, value: String): Boolean
    /**
     * The caller's default is passed to every getter, so no getter returns null.
     */
    fun getString(key: String, defaultValue: String): String
    fun setLong(key: String, value: Long): Boolean
    fun getLong(key: String, defaultValue: Long): Long
    fun setBoolean(key: String, value: Boolean): Boolean
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun setInt(key: String, value: Int): Boolean
    fun getInt(key: String, defaultValue: Int): Int
    /**
     * Both the map and its keys are nullable, so callers must handle null.
     */
    fun getAll(): Map<String?, *>?
    fun containsKey(key: String): Boolean
    fun deleteKey(key: String): Boolean
    fun deleteAll()


    /**
     * Any missing value becomes an empty string; with no token stored, Authorization reads "Bearer
     * " with a trailing space.
     */
    fun getHeader(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers[AUTH_KEY] = "Bearer ${getString(TOKEN, "")}"
        headers[NRO_SERIE_KEY] = getString(FINGERPRINT_SERIAL_NUMBER, "")
        headers[INST_KEY] = getString(INSTITUTION, "")
        headers[DEVICE_ID_KEY] = getString(DEVICE_ID, "")
        return headers
    }

    /**
     * The first four constants are header names; the rest are storage keys. Renaming a key value
     * makes data already stored under it unreachable.
     */
    companion object{
        //Autorizacion
        const val AUTH_KEY="Authorization"
        const val NRO_SERIE_KEY="nroSerie"
        const val INST_KEY="institucion"
        const val DEVICE_ID_KEY="deviceId"

        //PREFERENCES
        const val TOKEN ="TOKEN"
        const val FINGERPRINT_SERIAL_NUMBER ="FINGERPRINT_SERIAL_NUMBER"
        const val INSTITUTION ="INSTITUTION"
        const val RUN_INSTITUTION ="RUN_INSTITUTION"
        const val FIRST_START ="FIRST_START"
        const val TERMS_AND_CONDITIONS="TERMS_AND_CONDITIONS"
        const val PREVIRED ="PREVIRED"
        const val FIRST_TRY  = "FIRST_TRY"
        const val AUDIT_VALUE ="AUDIT_VALUE"
        const val DATA_CONFIGURATION ="DATA_CONFIGURATION"
        const val HASH_CONFIGURATION ="HASH_CONFIGURATION"
        const val URL_BASE="URL_BASE"
        const val DEVICE_ID = "device_id"
        const val ENVIRONMENT = "ENVIRONMENT"
        const val URL_WS_CALLBACK = "URL_WS_CALLBACK"
        const val FINGERPRINT_READER_CONTROLLER_CLASS = "FINGERPRINT_READER_CONTROLLER_CLASS"
        const val NFC_CONTROLLER_CLASS = "NFC_CONTROLLER_CLASS"
        const val NFC_CONFIGURATION = "NFC_CONFIGURATION"
        const val KEY_FINGERPRINT_TYPE="mReaderType"
    }
}
