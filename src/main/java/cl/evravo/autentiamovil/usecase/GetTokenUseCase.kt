/*
 * Fetches a token and, only on success, stores it through the same repository before returning the
 * original Result.
 */
package cl.evravo.autentiamovil.usecase

import android.util.Log
import cl.evravo.autentiamovil.domain.model.request.TokenRequest
import cl.evravo.autentiamovil.domain.model.response.TokenResponse
import cl.evravo.autentiamovil.domain.repository.TokenRepository
import javax.inject.Inject

class GetTokenUseCase @Inject constructor(private val tokenRepository: TokenRepository) {
    suspend operator fun invoke(request: TokenRequest): Result<TokenResponse> {
       val result =  tokenRepository.getToken(request)
        // A failed Result skips saving and is returned as is, so a successful token is saved
        // before the caller sees it.
        result.onSuccess {
            Log.e("getTokenUseCase", "saving token")
            tokenRepository.saveToken(it)
        }
        return result
    }
}
