/*
 * Declares the Retrofit contract for the remote web service: each call is a suspending HTTP POST
 * whose relative path comes from a string constant and whose body is one request DTO. Results come
 * back wrapped in Retrofit's Response, so a non-2xx status does not throw; the caller checks the
 * status, and on failure body() is null while errorBody() holds the server's reply. Network
 * failures still surface as exceptions from the suspend call. The token and configuration calls
 * send only a body, while the other eight also take a header map that the caller must build before
 * each call.
 */
package cl.evravo.autentiamovil.data.remote.api

import cl.evravo.autentiamovil.data.remote.models.request.AvailableFingerprintRequestDto
import cl.evravo.autentiamovil.data.remote.models.request.CheckFingerprintRequestDto
import cl.evravo.autentiamovil.data.remote.models.request.CheckNECRequestDto
import cl.evravo.autentiamovil.data.remote.models.request.GenAuditRequestDto
import cl.evravo.autentiamovil.data.remote.models.request.GetAuditInfoRequestDto
import cl.evravo.autentiamovil.data.remote.models.request.GetAuditOfflineRequestDto
import cl.evravo.autentiamovil.data.remote.models.request.GetConfigDataRequestDto
import cl.evravo.autentiamovil.data.remote.models.request.GetStatusNECRequestDto
import cl.evravo.autentiamovil.data.remote.models.request.TokenRequestDto
import cl.evravo.autentiamovil.data.remote.models.request.UpdateAuditRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.AvailableFingerprintResponseDto
import cl.evravo.autentiamovil.data.remote.models.response.CheckFingerprintResponseDto
import cl.evravo.autentiamovil.data.remote.models.response.CheckNECResponseDto
import cl.evravo.autentiamovil.data.remote.models.response.GenAuditResponseDto
import cl.evravo.autentiamovil.data.remote.models.response.GetAuditInfoResponseDto
import cl.evravo.autentiamovil.data.remote.models.response.GetAuditOfflineResponseDto
import cl.evravo.autentiamovil.data.remote.models.response.GetConfigDataResponseDto
import cl.evravo.autentiamovil.data.remote.models.response.GetStatusNECResponseDto
import cl.evravo.autentiamovil.data.remote.models.response.TokenResponseDto
import cl.evravo.autentiamovil.data.remote.models.response.UpdateAuditResponseDto

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface EvravoWSService {
    /**
     * The path comes from TokenService.GET_TOKEN, not from this interface's own GET_TOKEN; both
     * hold the same string today but are separate constants.
     */
    @POST(TokenService.GET_TOKEN)
    suspend fun getToken(@Body request: TokenRequestDto): Response<TokenResponseDto>

    /**
     * Takes no header map, unlike every endpoint declared after it, so the body DTO is the only
     * per-call input.
     */
    @POST(GET_AUTO_CONFIG_DATA)
    suspend fun getConfigData(@Body requestBody: GetConfigDataRequestDto): Response<GetConfigDataResponseDto>

    /**
     * Each map entry becomes one request header, so the caller chooses per call which headers go
     * out; all later methods take headers the same way.
     */
    @POST(GET_STA_NEC)
    suspend fun getStatusNec(
        @HeaderMap headers: Map<String, String>,
        @Body requestBody: GetStatusNECRequestDto
    ): Response<GetStatusNECResponseDto>

    @POST(CHECK_VAL_NEC)
    suspend fun checkNec(
        @HeaderMap headers: Map<String, String>,
        @Body requestBody: CheckNECRequestDto
    ): Response<CheckNECResponseDto>

    @POST(GET_AVA_FING)
    suspend fun getAvailableFingerprints(
        @HeaderMap headers: Map<String, String>,
        @Body requestBody: AvailableFingerprintRequestDto
    ): Response<AvailableFingerprintResponseDto>

    @POST(CHECK_MUESTRA)
    suspend fun checkFingerprint(
        @HeaderMap headers: Map<String, String>,
        @Body requestBody: CheckFingerprintRequestDto
    ): Response<CheckFingerprintResponseDto>

    @POST(GET_INFO_AUD)
    suspend fun getAuditInfo(
        @HeaderMap headers: Map<String, String>,
        @Body requestBody: GetAuditInfoRequestDto
    ): Response<GetAuditInfoResponseDto>

    @POST(GET_PRE_AUD)
    suspend fun getOfflineAudits(
        @HeaderMap headers: Map<String, String>,
        @Body requestBody: GetAuditOfflineRequestDto
    ): Response<GetAuditOfflineResponseDto>

    @POST(CREATE_AUDIT)
    suspend fun createAudit(
        @HeaderMap headers: Map<String, String>,
        @Body requestBody: GenAuditRequestDto
    ): Response<GenAuditResponseDto>

    @POST(UPD_AUD)
    suspend fun updateAudit(
        @HeaderMap headers: Map<String, String>,
        @Body requestBody: UpdateAuditRequestDto
    ): Response<UpdateAuditResponseDto>

    /**
     * Paths are relative and resolve against the base URL the Retrofit instance was built with;
     * they must stay compile-time constants because annotation arguments require them.
     */
    companion object {
        // Editing this alone leaves getToken's path unchanged, since that method reads
        // TokenService's constant.
        const val GET_TOKEN = "getToken"
        const val GET_AUTO_CONFIG_DATA = "getInstitInfo"
        const val GET_STA_NEC = "consultarCedula"
        const val CHECK_VAL_NEC = "validarNec"
        const val GET_AVA_FING = "muestrasDisponibles"
        const val CHECK_MUESTRA = "validarMuestra"
        const val GET_INFO_AUD = "infoAuditoria"
        const val GET_PRE_AUD = "preAuditoria"
        const val CREATE_AUDIT = "generarAuditoria"
        const val UPD_AUD = "actualizarAuditoria"
    }
}
