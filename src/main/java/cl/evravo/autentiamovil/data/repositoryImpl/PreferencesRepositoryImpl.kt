/*
 * Every setter and deleteKey writes with commit, which blocks until stored and returns whether it
 * succeeded. deleteAll clears with apply, which returns at once and reports nothing. getString
 * never returns null.
 */
package cl.evravo.autentiamovil.data.repositoryImpl

import android.content.Context
import cl.evravo.autentiamovil.R
import cl.evravo.autentiamovil.domain.repository.PreferencesRepository

/**
 * The settings file that EvravoPreferences keeps, so both layers read and write the same values.
 */
class PreferencesRepositoryImpl(context: Context) : PreferencesRepository {

    private val preferences = context.getSharedPreferences(
        context.getString(R.string.preferences_file_key), Context.MODE_PRIVATE
    )

    /**
     * The boolean is commit's success flag, so callers can tell that the value reached storage.
     */
    override fun setString(key: String, value: String) = preferences.edit().putString(key, value).commit()

    override fun getString(key: String, defaultValue: String) =
        preferences.getString(key, defaultValue) ?: defaultValue

    override fun setLong(key: String, value: Long) = preferences.edit().putLong(key, value).commit()

    override fun getLong(key: String, defaultValue: Long) = preferences.getLong(key, defaultValue)

    override fun setBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).commit()

    override fun getBoolean(key: String, defaultValue: Boolean) = preferences.getBoolean(key, defaultValue)

    override fun setInt(key: String, value: Int) = preferences.edit().putInt(key, value).commit()

    override fun getInt(key: String, defaultValue: Int) = preferences.getInt(key, defaultValue)

    /**
     * The live map from SharedPreferences, read-only by contract; changes go through the setters.
     */
    override fun getAll(): Map<String?, *>? = preferences.all

    override fun containsKey(key: String) = preferences.contains(key)

    override fun deleteKey(key: String) = preferences.edit().remove(key).commit()

    override fun deleteAll() {
        // Asynchronous, unlike the other writes, so a read right after may not yet see the clear.
        preferences.edit().clear().apply()
    }
}
