/*
 * Loads institution configuration for a device serial number and publishes the outcome as state.
 * Each call moves the state to Loading, then the use case's Result picks Success or Error inside
 * viewModelScope; observers only see the read-only LiveData.
 */
package cl.evravo.autentiamovil.presentation.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import cl.evravo.autentiamovil.domain.model.request.GetConfigDataRequest
import cl.evravo.autentiamovil.domain.model.response.GetConfigDataResponse
import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.autentiamovil.usecase.GetInstitInfoUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ConfigViewModel
@Inject
constructor(
    private val getInstitInfoUseCase: GetInstitInfoUseCase,
) : ViewModel() {

    sealed class InstitInfoState {
        data object Initial : InstitInfoState()

        data object Loading : InstitInfoState()

        data class Success(val getConfigDataRequest: GetConfigDataResponse) : InstitInfoState()

        data class Error(val evravoMovilException: EvravoMovilException) : InstitInfoState()
    }

    private val _institInfoState: MutableStateFlow<InstitInfoState> = MutableStateFlow(InstitInfoState.Initial)
    val institInfoState: LiveData<InstitInfoState> = _institInfoState.asLiveData(viewModelScope.coroutineContext)

    fun getInstitutionInfo(nroSerie: String) {
        // Loading is set before the coroutine starts, so observers see it at once; calling again
        // while Loading emits nothing new, because StateFlow drops equal values.
        _institInfoState.value = InstitInfoState.Loading

        viewModelScope.launch {
            getInstitInfoUseCase(GetConfigDataRequest(nroSerie)).onSuccess {
                // Only status 0 is success; any other status, e.g. 3, becomes Error with that code
                // and the glosa, and a null status falls back to 9000, the code also used when the
                // call fails.
                if (it.status == 0) {
                    _institInfoState.value = InstitInfoState.Success(it)
                } else {
                    _institInfoState.value = InstitInfoState.Error(
                        EvravoMovilException().getEvravoMovilException(it.status ?: 9000, it.glosa))
                }
            }.onFailure {
                _institInfoState.value = InstitInfoState.Error(
                    EvravoMovilException().getEvravoMovilException(9000, it.message))
            }
        }
    }
}
