/*
 * Writes typed values into the preferences repository, with one setter per type, each forwarding
 * the key and value unchanged.
 */
package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.repository.PreferencesRepository
import javax.inject.Inject

class SavePreferencesUseCase @Inject constructor(
    private val preferencesRepository: PreferencesRepository
) {
    /**
     * Return types are inferred from the repository setters, so any change to those signatures
     * also changes these.
     */
    fun setString(preferencesKey: String, preferenceValue: String) =
        preferencesRepository.setString(preferencesKey, preferenceValue)

    fun setBoolean(preferencesKey: String, preferenceValue: Boolean) =
        preferencesRepository.setBoolean(preferencesKey, preferenceValue)

    fun setLong(preferencesKey: String, preferenceValue: Long) =
        preferencesRepository.setLong(preferencesKey, preferenceValue)

    fun setInt(preferencesKey: String, preferenceValue: Int) =
        preferencesRepository.setInt(preferencesKey, preferenceValue)
}
