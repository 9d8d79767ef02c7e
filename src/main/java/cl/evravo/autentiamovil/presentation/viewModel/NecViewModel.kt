/*
 * Runs two NEC requests through their use cases and publishes each outcome as one NecState stream
 * for the UI. Each call sets Loading, then launches a coroutine in viewModelScope and maps the
 * returned Result to a success state for status 0 or 1, and to Error otherwise. Both calls write
 * to the same holder, so when they overlap, whichever finishes last decides what observers see.
 */
package cl.evravo.autentiamovil.presentation.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import cl.evravo.autentiamovil.domain.model.request.CheckNECRequest
import cl.evravo.autentiamovil.domain.model.request.GetStatusNECRequest
import cl.evravo.autentiamovil.domain.model.response.CheckNECResponse
import cl.evravo.autentiamovil.domain.model.response.GetStatusNECResponse
import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.autentiamovil.usecase.CheckNecUseCase
import cl.evravo.autentiamovil.usecase.GetNecStatusUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class NecViewModel @Inject constructor(
    private val checkNecUseCase: CheckNecUseCase,
    private val getNecStatusUseCase: GetNecStatusUseCase
) : ViewModel() {

    /**
     * Starts at Initial and, as a StateFlow, keeps only the latest value; setting an equal value
     * emits nothing new.
     */
    private val _necState = MutableStateFlow<NecState>(NecState.Initial)
    /**
     * Observers get this read-only LiveData view, and only this class changes the state.
     */
    val necState: LiveData<NecState> = _necState.asLiveData(viewModelScope.coroutineContext)

    fun checkNecStatus(checkNECRequest: CheckNECRequest) {
        // Set on the caller's thread before the coroutine starts, replacing any earlier result at
        // once.
        _necState.value = NecState.Loading

        viewModelScope.launch {
            checkNecUseCase.invoke(checkNECRequest).onSuccess {
                // Only statuses 0 and 1 succeed; for example, status 2 goes to the else branch and
                // becomes Error built from 2 and the response's glosa.
                if (it.status == 0 || it.status == 1) {
                    _necState.value = NecState.SuccessCheckNEC(it)
                } else {
                    val evravoMovilException = EvravoMovilException()
                        .getEvravoMovilException(it.status, it.glosa)

                    _necState.value = NecState.Error(evravoMovilException)
                }
            }.onFailure {
                val evravoMovilException = EvravoMovilException()
                    .getEvravoMovilException(9000, it.message)

                _necState.value = NecState.Error(evravoMovilException)
            }
        }
    }

    fun getStatusNec(getStatusNECRequest: GetStatusNECRequest) {
        _necState.value = NecState.Loading

        viewModelScope.launch {
            getNecStatusUseCase.invoke(getStatusNECRequest).onSuccess {
                // Uses the same acceptance rule as checkNecStatus: status 0 or 1 succeeds, and any
                // other status becomes Error.
                if (it.status == 0 || it.status == 1) {
                    _necState.value = NecState.SuccessStatusNEC(it)
                } else {
                    val evravoMovilException = EvravoMovilException()
                        .getEvravoMovilException(it.status, it.glosa)

                    _necState.value = NecState.Error(evravoMovilException)
                }
            }.onFailure {
                val evravoMovilException = EvravoMovilException()
                    .getEvravoMovilException(9000, it.message)

                _necState.value = NecState.Error(evravoMovilException)
            }
        }
    }

    /**
     * Each success variant wraps the response of the call that produced it, so observers can tell
     * which request finished.
     */
    sealed class NecState {

        data object Initial : NecState()

        data object Loading : NecState()

        data class Error(
            val evravoMovilException: EvravoMovilException
        ) : NecState()

        data class SuccessCheckNEC(
            val checkNECResponse: CheckNECResponse
        ) : NecState()

        data class SuccessStatusNEC(
            val getStatusNECResponse: GetStatusNECResponse
        ) : NecState()
    }
}
