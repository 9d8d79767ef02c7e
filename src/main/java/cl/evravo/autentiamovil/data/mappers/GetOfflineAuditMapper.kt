/*
 * Maps the offline-audit request to its DTO and turns the list of audit numbers in the response
 * into database entities, one entity per number.
 */
package cl.evravo.autentiamovil.data.mappers

import cl.evravo.autentiamovil.data.local.entities.AuditDbEntity
import cl.evravo.autentiamovil.data.remote.models.request.GetAuditOfflineRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.GetAuditOfflineResponseDto
import cl.evravo.autentiamovil.domain.model.request.GetAuditOfflineRequest

// Request
fun GetAuditOfflineRequest.toDto() = GetAuditOfflineRequestDto(
    cantidad = cantidad,
    institucion = institucion,
    rutInstitucion = rutInstitucion
)

// Response
fun GetAuditOfflineResponseDto.toDbEntityList(): List<AuditDbEntity>? {
    // A null list gives null rather than an empty list, so callers must handle both.
    return auditorias?.map {
        // Each audit number becomes one entity, in the order the response gives.
        AuditDbEntity(numeroAuditoria = it)
    }
}
