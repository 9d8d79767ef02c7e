package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.repository.TokenRepository
import javax.inject.Inject

/**
 * Un caso de uso responsable de eliminar el token de autenticación
 * actualmente almacenado en caché del almacenamiento local.
 */
class DeleteCachedTokenUseCase @Inject constructor(
    private val tokenRepository: TokenRepository
) {
    /**
     * Elimina el token de autenticación almacenado localmente.
     */
    suspend operator fun invoke() {
        // This returns Unit, so the caller cannot tell whether a token was actually stored before
        // deletion.
        tokenRepository.deleteLocalToken()
    }
}
