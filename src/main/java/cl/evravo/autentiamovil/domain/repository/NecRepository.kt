/*
 * Contract for Nec operations: a check call and a status query, each suspending and returning a
 * Result.
 */
package cl.evravo.autentiamovil.domain.repository

import cl.evravo.autentiamovil.domain.model.request.CheckNECRequest
import cl.evravo.autentiamovil.domain.model.request.GetStatusNECRequest
import cl.evravo.autentiamovil.domain.model.response.CheckNECResponse
import cl.evravo.autentiamovil.domain.model.response.GetStatusNECResponse

interface NecRepository {
    /**
     * Yields the response model for a Nec check.
     */
    suspend fun checkNec(checkNECRequest: CheckNECRequest): Result<CheckNECResponse>
    /**
     * Yields the status response for the given request.
     */
    suspend fun getStatusNec(getStatusNECRequest: GetStatusNECRequest): Result<GetStatusNECResponse>
}
