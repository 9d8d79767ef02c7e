/*
 * Contract for fetching, refreshing, storing and deleting tokens and the parameters used to
 * request them.
 */
package cl.evravo.autentiamovil.domain.repository

import cl.evravo.autentiamovil.domain.model.request.TokenRequest
import cl.evravo.autentiamovil.domain.model.response.TokenResponse

interface TokenRepository {
    suspend fun getToken(tokenRequest: TokenRequest): Result<TokenResponse>
    suspend fun deleteLocalToken()
    /**
     * Takes no request, so whatever the refresh needs comes from the implementation.
     */
    suspend fun refreshAccessToken(): Result<TokenResponse>
    suspend fun saveToken(tokenResponse: TokenResponse)
    suspend fun getLocalToken():String
    suspend fun saveAuthParams(tokenRequest: TokenRequest)
    /**
     * Nullable, so callers must handle the case where no parameters are returned.
     */
    suspend fun getAuthParams():TokenRequest?
}
