package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.repository.PreferencesRepository
import javax.inject.Inject

/**
 * Un caso de uso responsable de eliminar preferencias almacenadas,
 * tanto mediante una clave específica como eliminando todas las preferencias.
 */
class DeletePreferencesUseCase @Inject constructor(
    private val preferencesRepository: PreferencesRepository
) {
    /**
     * Elimina un valor específico de las preferencias utilizando su clave.
     *
     * @param preferencesKey La clave de la preferencia a eliminar.
     * @return El resultado de la eliminación entregado por el repositorio.
     */
    fun removePreference(preferencesKey: String): Boolean {
        // The Boolean is passed straight through, and what true or false means is set by the
        // repository. Any key, even an empty one, reaches the repository without checks.
        return preferencesRepository.deleteKey(preferencesKey)
    }

    /**
     * Elimina todas las preferencias almacenadas.
     *
     * @param preferencesKey No se utiliza; se eliminan todas las preferencias.
     */
    fun removeAllPreferences(preferencesKey: String) {
        // deleteAll takes no key, so every stored preference is cleared on each call.
        preferencesRepository.deleteAll()
    }
}
