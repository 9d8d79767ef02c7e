/*
 * Reads typed values from the preferences repository, passing each key and fallback straight
 * through, with per-type defaults used when the caller omits the fallback.
 */
package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.repository.PreferencesRepository
import javax.inject.Inject

class GetPreferencesUseCase @Inject constructor(
    private val preferencesRepository: PreferencesRepository
) {

    fun getString(preferenceName: String, defaultValue: String = ""): String =
        preferencesRepository.getString(preferenceName, defaultValue)

    fun getBoolean(preferenceName: String, defaultValue: Boolean = false): Boolean =
        preferencesRepository.getBoolean(preferenceName, defaultValue)

    fun getLong(preferenceName: String, defaultValue: Long = 0L): Long =
        preferencesRepository.getLong(preferenceName, defaultValue)

    fun getInt(preferenceName: String, defaultValue: Int = 0): Int =
        preferencesRepository.getInt(preferenceName, defaultValue)

    /**
     * The repository's map is cast to Map<String, *>?, so a null map stays null instead of failing
     * the cast.
     */
    fun getAllPreferences(): Map<String, *>? =
        preferencesRepository.getAll() as Map<String, *>?

    fun containsKey(preferenceKey: String): Boolean =
        preferencesRepository.containsKey(preferenceKey)
}
