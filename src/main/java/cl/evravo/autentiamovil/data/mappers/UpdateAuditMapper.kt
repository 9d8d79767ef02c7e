package cl.evravo.autentiamovil.data.mappers

import cl.evravo.autentiamovil.data.remote.models.request.UpdateAuditRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.UpdateAuditResponseDto
import cl.evravo.autentiamovil.domain.model.request.UpdateAuditRequest
import cl.evravo.autentiamovil.domain.model.response.UpdateAuditResponse

// Request
fun UpdateAuditRequest.toDto() = UpdateAuditRequestDto(
    auditoria = auditoria,
    institucion = institucion,
    origen = origen,
    operacion = operacion,
    nroSerie = nroSerie,
    rutOperador = rutOperador,
    resultado = resultado,
    descripcion = descripcion?.toDto(),
    version = version,
    rutPersona = rutPersona,
    nombre = nombre,
    dedoId = dedoId,
    dedoFecha = dedoFecha,
    ubicacion = ubicacion,
    tipoLector = tipoLector,
    muestra = muestra,
    bitmap = bitmap,
    texto1 = texto1,
    texto2 = texto2,
    trackId = trackId
)

// Response
fun UpdateAuditResponseDto.toDomain() = UpdateAuditResponse(
    status = status,
    glosa = glosa,
    err = err,
    code = code
)
