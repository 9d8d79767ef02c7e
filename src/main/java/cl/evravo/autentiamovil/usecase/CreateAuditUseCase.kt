package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.model.request.GenAuditRequest
import cl.evravo.autentiamovil.domain.model.response.GenAuditResponse
import cl.evravo.autentiamovil.domain.repository.AuditRepository
import javax.inject.Inject

/**
 * Use case para generar una nueva auditoría.
 *
 * Este UseCase encapsula la lógica para solicitar la creación de una auditoría
 * a través del repositorio correspondiente.
 *
 * @property auditRepository Repositorio que gestiona las operaciones de auditoría.
 */
class CreateAuditUseCase @Inject constructor(
    private val auditRepository: AuditRepository
) {
    /**
     * Crea una nueva auditoría con la información de la solicitud.
     *
     * Delegará la operación al repositorio y retornará un [Result] con la respuesta
     * generada o un error envuelto, según el resultado de la operación.
     *
     * @param genAuditRequest Objeto con los datos de la auditoría a generar.
     * @return [Result] con [GenAuditResponse] si fue exitosa, o una excepción en caso de fallo.
     */
    suspend operator fun invoke(genAuditRequest: GenAuditRequest): Result<GenAuditResponse> {
        // Creating the audit and handling its errors both happen in the repository, and this only
        // forwards the request. Nothing here guards against repeated calls, so every invocation
        // reaches the repository.
        return auditRepository.createAudit(genAuditRequest)
    }
}
