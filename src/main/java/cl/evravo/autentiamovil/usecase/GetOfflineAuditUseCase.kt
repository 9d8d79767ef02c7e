/*
 * Asks the audit repository for offline audit data and returns its Result<Boolean> unchanged.
 */
package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.model.request.GetAuditOfflineRequest
import cl.evravo.autentiamovil.domain.repository.AuditRepository
import javax.inject.Inject

class GetOfflineAuditUseCase @Inject constructor(private val auditRepository: AuditRepository) {

    /**
     * As an invoke operator, callers use the instance like a function.
     */
    suspend operator fun invoke(auditOfflineRequest: GetAuditOfflineRequest): Result<Boolean> {
        return auditRepository.getOfflineAudit(auditOfflineRequest = auditOfflineRequest)
    }
}
