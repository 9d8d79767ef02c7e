/*
 * Recovers from 401 and 403 responses by retrying the failed request with a bearer token, fetching
 * a new token from the same host's /getToken endpoint when needed. The header map from
 * PreferencesRepository tells which token the failed request used. The stored "TOKEN" string holds
 * the newest token. Work is serialized on one lock. Any failure clears "TOKEN", publishes
 * TokenEvent.TokenExpired and returns null, so OkHttp hands the original error response to the
 * caller.
 */
package cl.evravo.autentiamovil.data

import android.util.Log
import cl.evravo.autentiamovil.data.mappers.toDomain
import cl.evravo.autentiamovil.data.remote.api.EvravoWSService
import cl.evravo.autentiamovil.data.remote.models.request.TokenRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.TokenResponseDto
import cl.evravo.autentiamovil.domain.repository.PreferencesRepository
import cl.evravo.autentiamovil.domain.repository.TokenEvent
import cl.evravo.autentiamovil.domain.repository.TokenEventPublisher
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.Route

class TokenAuthenticator @Inject constructor(
    private val evravoWSService: EvravoWSService,
    private val preferencesRepository: PreferencesRepository,
    private val authEventPublisher: TokenEventPublisher,
    @param:Named("AuthenticatorClient") private val authenticatorClient: OkHttpClient
) : Authenticator {

    /**
     * Read and written only inside the lock, and reset in the finally block on every exit from the
     * refresh attempt.
     */
    @Volatile
    private var isRefreshing = false
    private val lock = Any()
    private val TAG = "TokenAuthenticator"

    override fun authenticate(route: Route?, response: Response): Request? {
        Log.e(TAG, "response: ${response.code}, body: ${response.body}")
        // Any other status skips to the final return null, so OkHttp does not retry.
        if (response.code == 401 || response.code == 403) {
            val header = preferencesRepository.getHeader()
            // An empty header map means there is no session to renew, so the token is dropped and
            // expiry is published without any network call.
            if (header.isEmpty()) {
                Log.e(TAG, "Header empty")
                preferencesRepository.deleteKey("TOKEN")
                authEventPublisher.publish(TokenEvent.TokenExpired)
                return null
            }

            // Concurrent failing requests queue here, so at most one of them calls /getToken at a
            // time.
            synchronized(lock) {
                val latestToken = runBlocking {
                    preferencesRepository.getString("TOKEN", "")
                }

                // Example: a request sent with token A fails while another thread has already
                // stored token B, so this request is retried with B and no refresh call is made.
                if (latestToken.isNotEmpty() && latestToken != header["TOKEN"]) {
                    Log.e(TAG, "retry petition with new token")
                    return response.request.newBuilder()
                        .header("Authorization", "Bearer $latestToken")
                        .header(
                            "nroSerie",
                            preferencesRepository.getString("FINGERPRINT_SERIAL_NUMBER", "")
                        )
                        .header(
                            "institucion", preferencesRepository.getString("INSTITUTION", "")
                        )
                        .header(
                            "deviceId", preferencesRepository.getString("device_id", "")
                        )
                        .build()
                }
                if (isRefreshing) {
                    return null
                }

                isRefreshing = true

                // The refresh body is built from the same three stored values that are later sent
                // as the nroSerie, institucion and deviceId headers.
                try {
                    val deviceId = preferencesRepository.getString("device_id", "")
                    val fingerprintSerialNumber =
                        preferencesRepository.getString("FINGERPRINT_SERIAL_NUMBER", "")
                    val institution = preferencesRepository.getString("INSTITUTION", "")

                    val tokenRequest = TokenRequestDto(
                        institucion = institution, deviceId = deviceId, nroSerie = fingerprintSerialNumber
                    )

                    val gson = Gson()
                    val jsonBody = gson.toJson(tokenRequest)

                    Log.e(TAG, "refresh call with authenticator Client...")

                    val refreshResponse = runBlocking {
                        // Keeps the failed request's scheme, host and port, replaces the path with
                        // /getToken, and sends the call synchronously through the separately
                        // injected client.
                        authenticatorClient.newCall(
                            Request.Builder()
                                .url(response.request.url.newBuilder().encodedPath("/getToken").build())
                                .post(RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jsonBody))
                                .build()
                        ).execute()
                    }

                    if (refreshResponse.isSuccessful) {
                        Log.e(TAG, "refreshResponse: ${refreshResponse.code}, body: ${refreshResponse.body}")
                        // A missing body, or JSON that Gson turns into null, leaves newToken null
                        // and falls through to the expiry path below.
                        val newToken = refreshResponse.body?.string()?.let {
                            Gson().fromJson(it, TokenResponseDto::class.java)?.toDomain()
                        }
                        Log.e(TAG, "newToken: ${if (newToken != null) "received" else "null"}")

                        if (newToken != null) {
                            // The token is saved before the retry, so other requests waiting on
                            // the lock take the line-52 branch instead of refreshing again.
                            runBlocking {
                                preferencesRepository.setString("TOKEN", newToken.accessToken)
                            }
                            Log.e(TAG, "newToken not null, retry original petition with new token...")
                            return response.request.newBuilder()
                                .header("Authorization", "Bearer ${newToken.accessToken}")
                                .header(
                                    "nroSerie",
                                    preferencesRepository.getString("FINGERPRINT_SERIAL_NUMBER", "")
                                )
                                .header(
                                    "institucion",
                                    preferencesRepository.getString("INSTITUTION", "")
                                )
                                .header(
                                    "deviceId",
                                    preferencesRepository.getString("device_id", "")
                                )
                                .build()
                        }
                    }

                    // In case refresh was not successful
                    refreshResponse.close()
                    // Reached for a non-2xx refresh status or an unusable body, and handled the
                    // same way as the empty-header case.
                    runBlocking {
                        Log.e(TAG, "new token invalid, deleting key")
                        preferencesRepository.deleteKey("TOKEN")
                    }
                    authEventPublisher.publish(TokenEvent.TokenExpired)
                    return null
                } catch (ex: Exception) {
                    // Any exception, such as an I/O or JSON parse error, also ends the session
                    // rather than propagating to the caller.
                    Log.e(TAG, "Exception: ${ex.message}")
                    runBlocking {
                        preferencesRepository.deleteKey("TOKEN")
                    }
                    authEventPublisher.publish(TokenEvent.TokenExpired)
                    return null
                } finally {
                    isRefreshing = false
                }
            }
        }
        return null
    }
}
