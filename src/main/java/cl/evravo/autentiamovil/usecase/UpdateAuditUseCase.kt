/*
 * Sends an audit update request to the audit repository and returns its
 * Result<UpdateAuditResponse>.
 */
package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.model.request.UpdateAuditRequest
import cl.evravo.autentiamovil.domain.model.response.UpdateAuditResponse
import cl.evravo.autentiamovil.domain.repository.AuditRepository
import javax.inject.Inject

class UpdateAuditUseCase @Inject constructor(private val auditRepository: AuditRepository) {
    /**
     * Nothing is caught here, so whatever the repository returns or throws reaches the caller.
     */
    suspend operator fun invoke(updateAuditRequest: UpdateAuditRequest): Result<UpdateAuditResponse> =
        auditRepository.updateAudit(updateAuditRequest)
}
