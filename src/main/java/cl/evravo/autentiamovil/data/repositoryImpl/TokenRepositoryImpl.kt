/*
 * Fetches access tokens from the remote web service and wraps each outcome in a Result. It keeps
 * the token, plus the parameters needed to request it again, in the preferences store. getToken
 * only asks the service. refreshAccessToken reads the parameters stored earlier by saveAuthParams,
 * requests a new token and saves it. Refresh failures, deletion of the stored token and publish
 * all post a TokenEvent to one LiveData shared by observers.
 */
package cl.evravo.autentiamovil.data.repositoryImpl

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cl.evravo.autentiamovil.data.mappers.toDomain
import cl.evravo.autentiamovil.data.mappers.toDto
import cl.evravo.autentiamovil.data.remote.api.EvravoWSService
import cl.evravo.autentiamovil.domain.model.request.TokenRequest
import cl.evravo.autentiamovil.domain.model.response.TokenResponse
import cl.evravo.autentiamovil.domain.repository.PreferencesRepository
import cl.evravo.autentiamovil.domain.repository.TokenEvent
import cl.evravo.autentiamovil.domain.repository.TokenEventPublisher
import cl.evravo.autentiamovil.domain.repository.TokenRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TokenRepositoryImpl @Inject constructor(
    private val preferencesRepository: PreferencesRepository,
    private val evravoWSService: EvravoWSService
) : TokenRepository, TokenEventPublisher {

    private val _tokenEvent = MutableLiveData<TokenEvent>()
    /**
     * Observers get a read-only view; only this class posts to the mutable backing field.
     */
    override val tokenEvent: LiveData<TokenEvent> = _tokenEvent

    override suspend fun getToken(tokenRequest: TokenRequest): Result<TokenResponse> {
        return try {
            val tokenResponse = evravoWSService.getToken(tokenRequest.toDto())

            if (tokenResponse.isSuccessful) {
                // A successful HTTP status with a null body, or a body that maps to null, still
                // ends as a failure.
                tokenResponse.body()?.toDomain()?.let { response ->
                    Result.success(response)
                } ?: Result.failure(Exception("Invalid token response from server"))
            } else {
                Result.failure(Exception("HTTP error: ${tokenResponse.code()} - ${tokenResponse.message()}"))
            }
        } catch (e: Exception) {
            // Network and mapping exceptions are returned as a failure instead of being thrown to
            // the caller.
            Result.failure(e)
        }
    }

    override suspend fun refreshAccessToken(): Result<TokenResponse> {
        // This read sits outside the try, so an exception here escapes refreshAccessToken and
        // posts no TokenExpired event.
        val params = getAuthParams()
        return try {
            val tokenResponse = evravoWSService.getToken(
                TokenRequest(params.institucion, params.deviceId, params.nroSerie).toDto()
            )
            if (!tokenResponse.isSuccessful) {
                // postValue is usable from any thread, but several quick posts may reach observers
                // only as the last value.
                _tokenEvent.postValue(TokenEvent.TokenExpired)
                return Result.failure(Exception("Failed to refresh token: ${tokenResponse.code()} - ${tokenResponse.message()}"))
            }

            val tokenDomain = tokenResponse.body()?.toDomain()
            if (tokenDomain != null) {
                // Only a successful refresh stores the token; getToken returns it without saving.
                saveToken(tokenDomain)
                return Result.success(tokenDomain)
            } else {
                _tokenEvent.postValue(TokenEvent.TokenExpired)
                return Result.failure(Exception("Invalid refresh token response from server"))
            }

        } catch (t: Exception) {
            _tokenEvent.postValue(TokenEvent.TokenExpired)
            return Result.failure(t)
        }
    }

    override suspend fun saveToken(tokenResponse: TokenResponse) { preferencesRepository.setString(
        "TOKEN", tokenResponse.accessToken
    ) }

    /**
     * Returns an empty string when no token has been stored or after deleteLocalToken.
     */
    override suspend fun getLocalToken() = preferencesRepository.getString("TOKEN", "")

    override suspend fun deleteLocalToken() {
        preferencesRepository.deleteKey("TOKEN")
        _tokenEvent.postValue(TokenEvent.TokenRemoved)
    }

    /**
     * Null fields are stored as empty strings, so getAuthParams later returns "" for them, never
     * null.
     */
    override suspend fun saveAuthParams(tokenRequest: TokenRequest) {
        preferencesRepository.setString(
            "FINGERPRINT_SERIAL_NUMBER", tokenRequest.nroSerie ?: ""
        )
        preferencesRepository.setString("device_id", tokenRequest.deviceId ?: "")
        preferencesRepository.setString("INSTITUTION", tokenRequest.institucion ?: "")
    }

    override suspend fun getAuthParams(): TokenRequest =
        TokenRequest(
            preferencesRepository.getString("INSTITUTION", ""),
            preferencesRepository.getString("device_id", ""),
            preferencesRepository.getString("FINGERPRINT_SERIAL_NUMBER", "")
        )

    override fun publish(tokenEvent: TokenEvent) {
        _tokenEvent.postValue(tokenEvent)
    }
}
