/*
 * Turns the audit service calls into Results through responseResult. Each request is mapped to its
 * DTO, the preferences header is added, and the body is mapped back to a domain response. For
 * offline audits, the reserved numbers are also written to the audit DAO. A non-2xx reply, an
 * empty body or a thrown exception comes back as a failure instead of throwing.
 */
package cl.evravo.autentiamovil.data.repositoryImpl

import cl.evravo.autentiamovil.data.local.dao.AuditDao
import cl.evravo.autentiamovil.data.mappers.toDbEntityList
import cl.evravo.autentiamovil.data.mappers.toDomain
import cl.evravo.autentiamovil.data.mappers.toDto
import cl.evravo.autentiamovil.data.remote.api.EvravoWSService
import cl.evravo.autentiamovil.domain.model.request.GenAuditRequest
import cl.evravo.autentiamovil.domain.model.request.GetAuditInfoRequest
import cl.evravo.autentiamovil.domain.model.request.GetAuditOfflineRequest
import cl.evravo.autentiamovil.domain.model.request.UpdateAuditRequest
import cl.evravo.autentiamovil.domain.model.response.GenAuditResponse
import cl.evravo.autentiamovil.domain.model.response.GetAuditInfoResponse
import cl.evravo.autentiamovil.domain.model.response.UpdateAuditResponse
import cl.evravo.autentiamovil.domain.repository.AuditRepository
import cl.evravo.autentiamovil.domain.repository.PreferencesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuditRepositoryImpl(
    private val evravoWSService: EvravoWSService,
    private val preferencesRepository: PreferencesRepository,
    private val auditDao: AuditDao
) : AuditRepository {

    override suspend fun createAudit(genAuditRequest: GenAuditRequest): Result<GenAuditResponse> =
        responseResult({
            // The header is read from preferences on each call, so a changed setting applies to
            // the next request.
            evravoWSService.createAudit(preferencesRepository.getHeader(), genAuditRequest.toDto())
        }) { it.toDomain() }

    override suspend fun getInfoAudit(getInfoAudit: GetAuditInfoRequest): Result<GetAuditInfoResponse> =
        responseResult({
            evravoWSService.getAuditInfo(preferencesRepository.getHeader(), getInfoAudit.toDto())
        }) { it.toDomain() }

    override suspend fun updateAudit(updateAuditRequest: UpdateAuditRequest): Result<UpdateAuditResponse> =
        responseResult({
            evravoWSService.updateAudit(preferencesRepository.getHeader(), updateAuditRequest.toDto())
        }) { it.toDomain() }

    /**
     * Stores the reserved audit numbers; false when the service returned none.
     */
    override suspend fun getOfflineAudit(auditOfflineRequest: GetAuditOfflineRequest): Result<Boolean> =
        responseResult({
            // Failures from the call or the mapper pass straight through; mapCatching runs only on
            // success.
            evravoWSService.getOfflineAudits(preferencesRepository.getHeader(), auditOfflineRequest.toDto())
        }) { it.toDbEntityList() }.mapCatching { audits ->
            if (audits.isNullOrEmpty()) return@mapCatching false
            // insertAllReplace blocks, so it runs off the main thread
            withContext(Dispatchers.IO) { auditDao.insertAllReplace(audits) }
            // True only after the insert returned; an exception from the insert becomes a failed
            // Result.
            true
        }
}
