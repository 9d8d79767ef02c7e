/*
 * Contract for creating, reading and updating audits, plus an offline audit query. Each suspending
 * call wraps its outcome in a Result, so callers must check for failure on the returned value.
 */
package cl.evravo.autentiamovil.domain.repository

import cl.evravo.autentiamovil.domain.model.request.GenAuditRequest
import cl.evravo.autentiamovil.domain.model.request.GetAuditInfoRequest
import cl.evravo.autentiamovil.domain.model.request.GetAuditOfflineRequest
import cl.evravo.autentiamovil.domain.model.request.UpdateAuditRequest
import cl.evravo.autentiamovil.domain.model.response.GenAuditResponse
import cl.evravo.autentiamovil.domain.model.response.GetAuditInfoResponse
import cl.evravo.autentiamovil.domain.model.response.UpdateAuditResponse

interface AuditRepository {
    /**
     * The response model for a newly generated audit comes back inside the Result.
     */
    suspend fun createAudit(genAuditRequest: GenAuditRequest): Result<GenAuditResponse>
    suspend fun getInfoAudit(getInfoAudit: GetAuditInfoRequest): Result<GetAuditInfoResponse>
    suspend fun updateAudit(updateAuditRequest: UpdateAuditRequest): Result<UpdateAuditResponse>
    /**
     * Unlike the other three methods, this one yields only a Boolean, not a response model.
     */
    suspend fun getOfflineAudit(auditOfflineRequest: GetAuditOfflineRequest): Result<Boolean>
}
