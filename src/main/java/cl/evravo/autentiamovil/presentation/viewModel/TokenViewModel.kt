/*
 * Keeps the authentication token state for the UI and exposes it as LiveData. On creation it looks
 * up a cached token and moves from Loading to either Success or NoToken. Both getToken overloads
 * build a TokenRequest, emit Loading, call the token use case, and map the result to Success or
 * Error. The overloads differ only in where the institution, serial number and device id come
 * from. deleteToken clears the cached token and returns the state to NoToken.
 */
package cl.evravo.autentiamovil.presentation.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import cl.evravo.autentiamovil.domain.model.request.TokenRequest
import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.autentiamovil.usecase.DeleteCachedTokenUseCase
import cl.evravo.autentiamovil.usecase.GetCachedTokenUseCase
import cl.evravo.autentiamovil.usecase.GetPreferencesUseCase
import cl.evravo.autentiamovil.usecase.GetTokenUseCase
import cl.evravo.autentiamovil.usecase.SavePreferencesUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TokenViewModel @Inject constructor(
    private val getTokenUseCase: GetTokenUseCase,
    private val getCachedTokenUseCase: GetCachedTokenUseCase,
    private val deleteCachedTokenUseCase: DeleteCachedTokenUseCase,
    private val getPreferencesUseCase: GetPreferencesUseCase,
    private val savePreferencesUseCase: SavePreferencesUseCase
) : ViewModel() {

    /**
     * Starts at Initial; the methods below write it, and observers read it only through authState.
     */
    private val _tokenState = MutableStateFlow<TokenState>(TokenState.Initial)
    /**
     * The LiveData collects the flow in the viewModelScope context while it has active observers,
     * so it always shows the latest state.
     */
    val authState: LiveData<TokenState> =
        _tokenState.asLiveData(viewModelScope.coroutineContext)

    /**
     * Starting the cache check here moves the state out of Initial as soon as the ViewModel is
     * built.
     */
    init {
        checkCachedToken()
    }

    private fun checkCachedToken() {
        viewModelScope.launch {
            _tokenState.value = TokenState.Loading

            val cachedToken = getCachedTokenUseCase()

            // A cached token is reported as Success without any network request; null means
            // nothing is stored.
            if (cachedToken != null) {
                _tokenState.value = TokenState.Success(cachedToken)
            } else {
                _tokenState.value = TokenState.NoToken
            }
        }
    }

    /**
     * Uses the caller's values directly and writes nothing to preferences.
     */
    fun getToken(institution: String, fingerprintSerialNumber: String, deviceId: String) {
        val tokenRequest = TokenRequest(
            institucion = institution,
            nroSerie = fingerprintSerialNumber,
            deviceId = deviceId
        )
        viewModelScope.launch {
            _tokenState.value = TokenState.Loading
            val getTokenResult = getTokenUseCase(tokenRequest)

            // Only status 0 counts as success. For example, status 0 yields Success(accessToken),
            // while status 3 yields an Error built from 3 and the response's glosa.
            getTokenResult.onSuccess { tokenResponse ->
                if(tokenResponse.status == 0) {
                    _tokenState.value = TokenState.Success(tokenResponse.accessToken)
                } else {
                    _tokenState.value = TokenState.Error(
                        EvravoMovilException().getEvravoMovilException(
                            tokenResponse.status,
                            tokenResponse.glosa
                        )
                    )
                }
            }

            // Failed requests carry no server status and are reported with code 9000
            getTokenResult.onFailure { error ->
                _tokenState.value = TokenState.Error(
                    EvravoMovilException().getEvravoMovilException(9000, error.message)
                )
            }
        }
    }

    fun getToken(deviceId: String) {
        // The first device id seen is stored and reused afterwards
        if(!getPreferencesUseCase.containsKey("device_id"))
            savePreferencesUseCase.setString("device_id", deviceId)

        // Institution and serial number default to empty strings when absent. By this point
        // device_id is always stored, so the argument is not used as the fallback. A first call
        // with "A" stores A, and a later call with "B" still sends A.
        val tokenRequest = TokenRequest(
            institucion = getPreferencesUseCase.getString("INSTITUTION", ""),
            nroSerie = getPreferencesUseCase.getString("FINGERPRINT_SERIAL_NUMBER", ""),
            deviceId = getPreferencesUseCase.getString("device_id", deviceId)
        )
        viewModelScope.launch {
            _tokenState.value = TokenState.Loading
            val getTokenResult = getTokenUseCase(tokenRequest)

            getTokenResult.onSuccess { tokenResponse ->
                if(tokenResponse.status == 0) {
                    _tokenState.value = TokenState.Success(tokenResponse.accessToken)
                } else {
                    _tokenState.value = TokenState.Error(
                        EvravoMovilException().getEvravoMovilException(
                            tokenResponse.status,
                            tokenResponse.glosa
                        )
                    )
                }
            }

            getTokenResult.onFailure { error ->
                _tokenState.value = TokenState.Error(
                    EvravoMovilException().getEvravoMovilException(9000, error.message)
                )
            }
        }
    }

    fun deleteToken() {
        // The check reads the state at call time, but the delete and the NoToken write happen
        // later in the coroutine, so calls made before it finishes can each launch a delete.
        if (_tokenState.value != TokenState.NoToken) {
            viewModelScope.launch {
                deleteCachedTokenUseCase()
                _tokenState.value = TokenState.NoToken
            }
        }
    }

    /**
     * Initial is shown before the first check. Loading covers any request in flight. Success
     * carries the token string, and Error carries the mapped exception.
     */
    sealed class TokenState {
        data object Initial : TokenState()
        data object Loading : TokenState()
        data object NoToken : TokenState()
        data object SessionExpired : TokenState()
        data class Success(val token: String) : TokenState()
        data class Error(val evravoMovilException: EvravoMovilException) : TokenState()
    }
}
