package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.model.request.GetAuditInfoRequest
import cl.evravo.autentiamovil.domain.model.response.GetAuditInfoResponse
import cl.evravo.autentiamovil.domain.repository.AuditRepository
import javax.inject.Inject

/**
 * Un caso de uso responsable de obtener información relacionada con una
 * auditoría. Se comunica con [AuditRepository] para solicitar detalles
 * de auditoría.
 */
class GetAuditInfoUseCase @Inject constructor(
    private val auditRepository: AuditRepository
) {

    /**
     * Recupera información de auditoría a través del repositorio.
     *
     * @param getAuditInfoRequest La solicitud de información de auditoría.
     * @return Un resultado que contiene la información de auditoría, o una excepción en caso de error.
     */
    suspend operator fun invoke(getAuditInfoRequest: GetAuditInfoRequest): Result<GetAuditInfoResponse> {
        // The request is forwarded as is. Success and failure both come from the repository's
        // Result, and exceptions it throws are not caught here.
        return auditRepository.getInfoAudit(getAuditInfoRequest)
    }
}
