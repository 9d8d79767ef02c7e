/*
 * Has an injected client, a PreferencesRepository and a TokenRepository, plus a lock and a refresh
 * flag, yet intercept reads none of them.
 */
package cl.evravo.autentiamovil.data

import cl.evravo.autentiamovil.domain.repository.PreferencesRepository
import cl.evravo.autentiamovil.domain.repository.TokenRepository
import javax.inject.Inject
import javax.inject.Named
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Interceptor that currently passes every request through unchanged.
 */
class TokenRefreshInterceptor @Inject constructor(
    @param:Named("AuthClient") private val authenticatorClient: OkHttpClient,
    private val preferencesRepository: PreferencesRepository,
    private val tokenRepository: TokenRepository
) : Interceptor {

    @Volatile
    private var isRefreshing = false
    private val lock = Any()
    private val TAG = "TokenRefreshInterceptor"

    /**
     * Adds no headers and makes no extra calls, so any 401 from chain.proceed is left to the
     * client's authenticator.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        return chain.proceed(originalRequest)
    }
}
