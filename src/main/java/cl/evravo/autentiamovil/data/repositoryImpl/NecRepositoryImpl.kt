/*
 * Two NEC service calls, each wrapped in responseResult and sending the preferences header. A
 * non-2xx reply, an empty body or an exception yields a failed Result.
 */
package cl.evravo.autentiamovil.data.repositoryImpl

import cl.evravo.autentiamovil.data.mappers.toDomain
import cl.evravo.autentiamovil.data.mappers.toDto
import cl.evravo.autentiamovil.data.remote.api.EvravoWSService
import cl.evravo.autentiamovil.domain.model.request.CheckNECRequest
import cl.evravo.autentiamovil.domain.model.request.GetStatusNECRequest
import cl.evravo.autentiamovil.domain.model.response.CheckNECResponse
import cl.evravo.autentiamovil.domain.model.response.GetStatusNECResponse
import cl.evravo.autentiamovil.domain.repository.NecRepository
import cl.evravo.autentiamovil.domain.repository.PreferencesRepository

class NecRepositoryImpl(
    private val evravoWSService: EvravoWSService,
    private val preferencesRepository: PreferencesRepository
) : NecRepository {

    /**
     * Request mapped to its DTO, and a 2xx body mapped to the domain response.
     */
    override suspend fun checkNec(checkNECRequest: CheckNECRequest): Result<CheckNECResponse> =
        responseResult({
            evravoWSService.checkNec(preferencesRepository.getHeader(), checkNECRequest.toDto())
        }) { it.toDomain() }

    /**
     * Follows the same path as checkNec, against the status endpoint.
     */
    override suspend fun getStatusNec(getStatusNECRequest: GetStatusNECRequest): Result<GetStatusNECResponse> =
        responseResult({
            evravoWSService.getStatusNec(preferencesRepository.getHeader(), getStatusNECRequest.toDto())
        }) { it.toDomain() }
}
