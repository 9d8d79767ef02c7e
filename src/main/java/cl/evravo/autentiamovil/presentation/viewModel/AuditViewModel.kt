/*
 * Runs four audit operations (create, update, fetch one audit's info, fetch audits for offline
 * use) and reports their progress and outcome to the UI through one observable state. Each public
 * method sets Loading right away, then launches a coroutine in viewModelScope. That coroutine
 * calls a use case that returns a Result and turns the outcome into one AuditState value. All
 * operations write the same state holder, so if calls overlap, whichever finishes last determines
 * what the observer ends with.
 */
package cl.evravo.autentiamovil.presentation.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import cl.evravo.autentiamovil.domain.model.request.GenAuditRequest
import cl.evravo.autentiamovil.domain.model.request.GetAuditInfoRequest
import cl.evravo.autentiamovil.domain.model.request.GetAuditOfflineRequest
import cl.evravo.autentiamovil.domain.model.request.UpdateAuditRequest
import cl.evravo.autentiamovil.domain.model.response.GenAuditResponse
import cl.evravo.autentiamovil.domain.model.response.GetAuditInfoResponse
import cl.evravo.autentiamovil.domain.model.response.UpdateAuditResponse
import cl.evravo.autentiamovil.domain.repository.PreferencesRepository
import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.autentiamovil.usecase.CreateAuditUseCase
import cl.evravo.autentiamovil.usecase.GetAuditInfoUseCase
import cl.evravo.autentiamovil.usecase.GetOfflineAuditUseCase
import cl.evravo.autentiamovil.usecase.UpdateAuditUseCase
import cl.evravo.common.ResultStatus
import cl.evravo.common.ReturnCode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

class AuditViewModel @Inject constructor(
    private val getAuditInfoUseCase: GetAuditInfoUseCase,
    private val getOfflineAuditUseCase: GetOfflineAuditUseCase,
    private val updateAuditUseCase: UpdateAuditUseCase,
    private val createAuditUseCase: CreateAuditUseCase,
    private val preferencesRepository: PreferencesRepository,
) : ViewModel() {
    /**
     * Single state shared by every operation. It starts as Initial, and no method here sets
     * Initial again.
     */
    private val _auditState: MutableStateFlow<AuditState> = MutableStateFlow(AuditState.Initial)
    /**
     * The UI observes this LiveData view of the flow. A StateFlow emits nothing when the new value
     * equals the current one, so writing Loading while already Loading produces no second
     * emission.
     */
    val auditState: LiveData<AuditState> = _auditState.asLiveData(viewModelScope.coroutineContext)

    fun createAudit(getAuditRequest: GenAuditRequest) {
        // Set before the coroutine starts, so the observer can see Loading even before the use
        // case begins. The repeated assignment inside the coroutine equals the current value and
        // adds no emission.
        _auditState.value = AuditState.Loading
        viewModelScope.launch {
            _auditState.value = AuditState.Loading
            createAuditUseCase.invoke(getAuditRequest).onSuccess { checkNECResponse ->
                // Status 0 and 1 are accepted; any other status is reported as an error
                when (checkNECResponse.status){
                    // For example, status 1 yields SuccessCreateAudit holding the full response,
                    // the same as status 0.
                    0, 1 -> {
                        _auditState.value = AuditState.SuccessCreateAudit(checkNECResponse)
                    }
                    else -> {
                        // Any other status, together with its glosa, goes unchanged to the helper,
                        // which builds the exception placed in the Error state.
                        val exception = EvravoMovilException().getEvravoMovilException(
                            checkNECResponse.status,
                            checkNECResponse.glosa
                        )
                        _auditState.value =
                            AuditState.Error(
                                evravoMovilException = exception
                            )
                    }
                }

            }.onFailure { exception ->
                val evravoMovilException = EvravoMovilException().getEvravoMovilException(9000, exception.message)
                // A failed Result, as opposed to a returned non-success status, always maps to
                // code 9000 with the throwable's message, which may be null.
                _auditState.value = AuditState.Error(evravoMovilException = evravoMovilException)
            }
        }
    }

    /**
     * Follows the same pattern as createAudit. The only difference is that success is reported as
     * SuccessUpdateAudit.
     */
    fun updateAudit(updateAuditRequest: UpdateAuditRequest) {
        _auditState.value = AuditState.Loading
        viewModelScope.launch {
            _auditState.value = AuditState.Loading
            updateAuditUseCase.invoke(updateAuditRequest).onSuccess { checkNECResponse ->
                when (checkNECResponse.status){
                    0, 1 -> {
                        _auditState.value = AuditState.SuccessUpdateAudit(checkNECResponse)
                    }
                    else -> {
                        val exception = EvravoMovilException().getEvravoMovilException(
                            checkNECResponse.status,
                            checkNECResponse.glosa
                        )
                        _auditState.value =
                            AuditState.Error(
                                evravoMovilException = exception
                            )
                    }
                }

            }.onFailure { exception ->
                val evravoMovilException = EvravoMovilException().getEvravoMovilException(9000, exception.message)
                _auditState.value = AuditState.Error(evravoMovilException = evravoMovilException)
            }
        }
    }


    /**
     * The cantidad argument is forwarded as a String without any parsing or range check.
     */
    fun getOfflineAuditInfo(cantidad: String) {
        _auditState.value = AuditState.Loading
        viewModelScope.launch {

            // Both institution values come from stored preferences and default to an empty string.
            // If nothing was stored, the request goes out with empty institution fields.
            val institucion = preferencesRepository.getString("INSTITUTION","")
            val rutInstitucion= preferencesRepository.getString(
                "RUN_INSTITUTION","")
            val getAuditOfflineRequest = GetAuditOfflineRequest(
                cantidad,
                institucion,
                rutInstitucion)

            // The use case yields only a Boolean, so a successful result carries no audit data.
            // False becomes an Error with ResultStatus.ERROR and ReturnCode.CANT_GET_AUDIT, which
            // keeps it distinct from the 9000 code used when the call itself fails.
            getOfflineAuditUseCase.invoke(getAuditOfflineRequest).onSuccess { isSaveSuccess ->
                if(isSaveSuccess) _auditState.value = AuditState.SuccessGetOfflineAudits
                else {
                    val exception = EvravoMovilException(
                        ResultStatus.ERROR,
                        ReturnCode.CANT_GET_AUDIT
                    )
                    _auditState.value =
                        AuditState.Error(
                            evravoMovilException = exception
                        )
                }

            }.onFailure { exception ->
                val evravoMovilException = EvravoMovilException().getEvravoMovilException(9000, exception.message)
                _auditState.value = AuditState.Error(evravoMovilException = evravoMovilException)
            }


        }
    }

    /**
     * Unlike createAudit and updateAudit, this method does not set Loading a second time inside
     * the coroutine. The request is built from the audit identifier alone.
     */
    fun getAuditInfo(auditoria: String) {
        _auditState.value = AuditState.Loading
        viewModelScope.launch {
            val getNecRequest = GetAuditInfoRequest(auditoria)
            // The status handling here matches createAudit: 0 or 1 becomes SuccessGetInfoAudit,
            // and anything else becomes Error.
            getAuditInfoUseCase.invoke(getNecRequest).onSuccess { checkNECResponse ->
                when (checkNECResponse.status){
                    0, 1 -> {
                        _auditState.value = AuditState.SuccessGetInfoAudit(checkNECResponse)
                    }
                    else -> {
                        val exception = EvravoMovilException().getEvravoMovilException(
                            checkNECResponse.status,
                            checkNECResponse.glosa
                        )
                        _auditState.value =
                            AuditState.Error(
                                evravoMovilException = exception
                            )
                    }
                }

            }.onFailure { exception ->
                val evravoMovilException = EvravoMovilException().getEvravoMovilException(9000, exception.message)
                _auditState.value = AuditState.Error(evravoMovilException = evravoMovilException)
            }
        }
    }

    /**
     * One variant exists per outcome so the observer can tell which operation finished. Loading,
     * Initial and SuccessGetOfflineAudits are singletons, so setting one of them twice in a row
     * emits only once.
     */
    sealed class AuditState {
        data object Loading : AuditState()
        data class SuccessCreateAudit(val genAuditResponse: GenAuditResponse) : AuditState()
        data class SuccessGetInfoAudit(val checkNECResponse: GetAuditInfoResponse) : AuditState()
        data object SuccessGetOfflineAudits: AuditState()
        data class SuccessUpdateAudit(val updateAuditResponse: UpdateAuditResponse) : AuditState()
        /**
         * Every failure path ends here, whether it comes from a rejected status, a false offline
         * result or a thrown failure.
         */
        data class Error(val evravoMovilException: EvravoMovilException) : AuditState()
        data object Initial : AuditState()
    }
}
