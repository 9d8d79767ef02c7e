/*
 * Contract for loading configuration data through one suspending call whose outcome is wrapped in
 * a Result.
 */
package cl.evravo.autentiamovil.domain.repository

import cl.evravo.autentiamovil.domain.model.request.GetConfigDataRequest
import cl.evravo.autentiamovil.domain.model.response.GetConfigDataResponse

interface ConfigRepository {
    suspend fun getConfigData(getConfigDataRequest: GetConfigDataRequest): Result<GetConfigDataResponse>
}
