/*
 * Fetches configuration data as a Result through responseResult; unlike the other repositories
 * here, it sends no preferences header.
 */
package cl.evravo.autentiamovil.data.repositoryImpl

import cl.evravo.autentiamovil.data.mappers.toDomain
import cl.evravo.autentiamovil.data.mappers.toDto
import cl.evravo.autentiamovil.data.remote.api.EvravoWSService
import cl.evravo.autentiamovil.domain.model.request.GetConfigDataRequest
import cl.evravo.autentiamovil.domain.model.response.GetConfigDataResponse
import cl.evravo.autentiamovil.domain.repository.ConfigRepository

class ConfigRepositoryImpl(private val evravoWSService: EvravoWSService) : ConfigRepository {

    /**
     * The request is sent as its DTO, and a 2xx body is mapped to the domain response.
     */
    override suspend fun getConfigData(getConfigDataRequest: GetConfigDataRequest): Result<GetConfigDataResponse> =
        responseResult({ evravoWSService.getConfigData(getConfigDataRequest.toDto()) }) { it.toDomain() }
}
