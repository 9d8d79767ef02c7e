package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.repository.TokenRepository
import javax.inject.Inject

/**
 * Un caso de uso responsable de recuperar el token de autenticación
 * almacenado en caché en el almacenamiento local.
 */
class GetCachedTokenUseCase @Inject constructor(
    private val tokenRepository: TokenRepository
) {
    /**
     * Recupera el token de autenticación almacenado en caché.
     *
     * @return El token almacenado en caché si existe, o un null de lo contrario.
     */
    suspend operator fun invoke(): String? {
       // Null means no cached token. This does not fetch a new one, so callers must handle the
       // null case themselves.
       return tokenRepository.getLocalToken()
    }
}
