package cl.evravo.autentiamovil.data.mappers

import cl.evravo.autentiamovil.data.remote.models.request.GetStatusNECRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.GetStatusNECResponseDto
import cl.evravo.autentiamovil.domain.model.request.GetStatusNECRequest
import cl.evravo.autentiamovil.domain.model.response.GetStatusNECResponse

// Request
fun GetStatusNECRequest.toDto() = GetStatusNECRequestDto(
    run = run,
    nroSerie = nroSerie
)

// Response
fun GetStatusNECResponseDto.toDomain() = GetStatusNECResponse(
    status = status,
    glosa = glosa,
    estado = estado
)
