package cl.evravo.autentiamovil.data.mappers

import cl.evravo.autentiamovil.data.remote.models.request.CheckNECRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.CheckNECResponseDto
import cl.evravo.autentiamovil.domain.model.request.CheckNECRequest
import cl.evravo.autentiamovil.domain.model.response.CheckNECResponse

// Request

fun CheckNECRequest.toDto() = CheckNECRequestDto(
    wsq = wsq,
    pdf417 = pdf417,
    formatoMuestra = formatoMuestra,
    run = run,
    dedo = dedo,
    tipoLector = tipoLector,
    nroSerie = nroSerie,
    descripcion = descripcion?.toDto(),
    rutOperador = rutOperador,
    versionApp = versionApp,
    ubicacion = ubicacion,
    textoAdjunto = textoAdjunto,
    valorAdjunto = valorAdjunto,
    institucion = institucion,
    oti = oti,
    bitmap = bitmap
)

// Response
fun CheckNECResponseDto.toDomain() = CheckNECResponse(
    status = status,
    glosa = glosa,
    nroAuditoria = nroAuditoria,
    oti = oti?.toDomain()
)
