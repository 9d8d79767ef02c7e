package cl.evravo.autentiamovil.data.mappers

import cl.evravo.autentiamovil.data.remote.models.request.GetAuditInfoRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.GetAuditInfoResponseDto
import cl.evravo.autentiamovil.domain.model.request.GetAuditInfoRequest
import cl.evravo.autentiamovil.domain.model.response.GetAuditInfoResponse

// Request
fun GetAuditInfoRequest.toDto() = GetAuditInfoRequestDto(
    auditoria = auditoria
)

// Response
fun GetAuditInfoResponseDto.toDomain() = GetAuditInfoResponse(
    status = status,
    glosa = glosa,
    institucion = institucion,
    origen = origen,
    operacion = operacion,
    estacion = estacion,
    rutOper = rutOper,
    resultado = resultado,
    descripcion = descripcion,
    version = version,
    rut = rut,
    nombre = nombre,
    dedoId = dedoId,
    dedoWsq = dedoWsq,
    bmp = bmp,
    sSerie = sSerie,
    texto1 = texto1,
    valor1 = valor1
)
