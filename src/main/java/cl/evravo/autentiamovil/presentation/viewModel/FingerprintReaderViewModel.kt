/*
 * Holds the fingerprint reader's status for the UI as two StateFlows exposed read-only as
 * LiveData: an outward state that starts at NoFingerprintReader and an internal connection step
 * that starts at NOT_CONNECTED. Callers advance the connection step through
 * setFingerprintReaderState.
 */
package cl.evravo.autentiamovil.presentation.viewModel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import cl.evravo.autentiamovil.helper.EvravoMovilException
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class FingerprintReaderViewModel
@Inject
constructor(@ApplicationContext private val context: Context) : ViewModel() {

    sealed class FingerprintReaderState {
        data object NoFingerprintReader : FingerprintReaderState()
        data class Error(val evravoMovilException: EvravoMovilException) : FingerprintReaderState()
    }

    /**
     * Este es un estado interno para sostener el paso a paso de la conexión del lector.
     */
    enum class FingerprintReaderInternalState {
        NOT_CONNECTED,
        JUST_STARTING,
        WAITING_FOR_PERMISSION,
        READY,
        NEW_CONNECTION
    }

    private val _fingerprintReaderState: MutableStateFlow<FingerprintReaderState> =
        MutableStateFlow(FingerprintReaderState.NoFingerprintReader)

    val fingerprintReaderState: LiveData<FingerprintReaderState> =
        _fingerprintReaderState.asLiveData(viewModelScope.coroutineContext)

    private val _fingerprintReaderPermissionState: MutableStateFlow<FingerprintReaderInternalState> =
        MutableStateFlow(FingerprintReaderInternalState.NOT_CONNECTED)

    // Collection runs in viewModelScope's context, so updates stop reaching observers once the
    // ViewModel is cleared.
    val fingerprintReaderPermissionState: LiveData<FingerprintReaderInternalState> =
        _fingerprintReaderPermissionState.asLiveData(viewModelScope.coroutineContext)

    // Any step is accepted in any order, with no check against the current one; setting the step
    // already held emits nothing, since StateFlow skips equal values.
    fun setFingerprintReaderState(fingerprintReaderInternalState: FingerprintReaderInternalState) {
        _fingerprintReaderPermissionState.value = fingerprintReaderInternalState
    }
}
