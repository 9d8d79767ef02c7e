/*
 * Drives two fingerprint operations, an availability lookup and a fingerprint check, through two
 * injected use cases and publishes the outcome as one observable state. Each public call first
 * sets Loading, then launches a coroutine in viewModelScope that awaits a Result from its use
 * case. A response whose status is 0 or 1 becomes a success state carrying that response. Any
 * other status, or a failed Result, becomes an Error wrapping an EvravoMovilException. Both
 * operations write to the same flow, so when calls overlap, observers end on whichever finished
 * last.
 */
package cl.evravo.autentiamovil.presentation.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import cl.evravo.autentiamovil.domain.model.request.AvailableFingerprintRequest
import cl.evravo.autentiamovil.domain.model.request.CheckFingerprintRequest
import cl.evravo.autentiamovil.domain.model.response.AvailableFingerprintResponse
import cl.evravo.autentiamovil.domain.model.response.CheckFingerprintResponse
import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.autentiamovil.usecase.CheckFingerprintUseCase
import cl.evravo.autentiamovil.usecase.GetAvailableFingerprintsUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class FingerprintViewModel @Inject constructor(
    private val fingerprintUseCase: CheckFingerprintUseCase,
    private val getAvailableFingerprintsUseCase: GetAvailableFingerprintsUseCase
) : ViewModel() {

    /**
     * Backing StateFlow starts at Initial and emits only when a new value differs by equals from
     * the current one. Because the states are data objects and data classes, this comparison
     * decides what observers see.
     */
    private val _fingerprintState = MutableStateFlow<FingerprintState>(FingerprintState.Initial)
    /**
     * Converted to LiveData in the ViewModel's coroutine context so UI observers receive state
     * changes, while the read-only type keeps all writes inside this class.
     */
    val fingerprintState: LiveData<FingerprintState> =
        _fingerprintState.asLiveData(viewModelScope.coroutineContext)

    /**
     * This sealed class represents the different states of the fingerprint operation.
     */
    sealed class FingerprintState {
        data object Initial : FingerprintState()
        data object Loading : FingerprintState()

        data class SuccessAvailableFingerprint(val availableFingerprintResponse: AvailableFingerprintResponse) :
            FingerprintState()

        data class SuccessCheckFingerprint(val checkFingerprintResponse: CheckFingerprintResponse) :
            FingerprintState()

        // Carries the exception as a state instead of throwing it, so errors reach observers
        // through the same stream as successes.
        data class Error(val evravoMovilException: EvravoMovilException) : FingerprintState()
    }


    /**
     * This function is used to get the available fingerprints.
     * @param availableFingerprintRequest the request to get the available fingerprints
     */
    fun getAvailableFingerprint(availableFingerprintRequest: AvailableFingerprintRequest) {
        // Set before launching so the state becomes Loading synchronously, before the use case
        // runs.
        _fingerprintState.value = FingerprintState.Loading
        viewModelScope.launch {
            getAvailableFingerprintsUseCase.invoke(availableFingerprintRequest)
                .run {
                    onSuccess {
                        // Only status 0 or 1 counts as success. For example, status 2 takes the
                        // else branch and becomes an Error built from that status and its glosa
                        // text.
                        if (it.status == 0 || it.status == 1) {
                            _fingerprintState.value = FingerprintState.SuccessAvailableFingerprint(it)
                        } else {
                            val evravoMovilException =
                                EvravoMovilException().getEvravoMovilException(
                                    it.status,
                                    it.glosa
                                )
                            _fingerprintState.value =
                                FingerprintState.Error(evravoMovilException)
                        }
                    }
                    // A failed Result has no status, so the fixed code 9000 is paired with the
                    // throwable's message, which may be null.
                    onFailure {
                        val evravoMovilException =
                            EvravoMovilException().getEvravoMovilException(
                                9000,
                                it.message
                            )
                        _fingerprintState.value =
                            FingerprintState.Error(evravoMovilException)
                    }
                }
        }
    }

    /**
     * This function is used to check a fingerprint.
     * @param checkFingerprintRequest the request to check a fingerprint
     */
    fun checkFingerprint(checkFingerprintRequest: CheckFingerprintRequest) {
        // Follows the same sequence as getAvailableFingerprint: Loading first, then a success or
        // Error state from the check use case's Result.
        _fingerprintState.value = FingerprintState.Loading
        viewModelScope.launch {
            fingerprintUseCase.invoke(checkFingerprintRequest)
                .run {
                    onSuccess {
                        // Applies the same 0-or-1 success rule as the availability lookup, so any
                        // other status is reported as an Error.
                        if (it.status == 0 || it.status == 1) {
                            _fingerprintState.value = FingerprintState.SuccessCheckFingerprint(it)
                        } else {
                            val evravoMovilException =
                                EvravoMovilException().getEvravoMovilException(
                                    it.status,
                                    it.glosa
                                )
                            _fingerprintState.value =
                                FingerprintState.Error(evravoMovilException)
                        }
                    }
                    // A failure from the check use case maps to code 9000 with the exception
                    // message, mirroring the availability path.
                    onFailure {
                        val evravoMovilException =
                            EvravoMovilException().getEvravoMovilException(
                                9000,
                                it.message
                            )
                        _fingerprintState.value =
                            FingerprintState.Error(evravoMovilException)
                    }
                }
        }
    }
}
