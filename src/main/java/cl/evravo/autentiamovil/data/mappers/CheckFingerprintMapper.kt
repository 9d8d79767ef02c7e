package cl.evravo.autentiamovil.data.mappers

import cl.evravo.autentiamovil.data.remote.models.request.CheckFingerprintRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.CheckFingerprintResponseDto
import cl.evravo.autentiamovil.domain.model.request.CheckFingerprintRequest
import cl.evravo.autentiamovil.domain.model.response.CheckFingerprintResponse

// Request
fun CheckFingerprintRequest.toDto() = CheckFingerprintRequestDto(
    type, rut, dv, muestraWidth, muestraHeight, numeroSerieLector, tipoLector, rutOperador,
    institucion, versionApp, operadorMovil, ip, androidId, imei, ubicacion, presicionUbicacion,
    operacion, origen, trackId, proposito, sexo, nacionalidad, fechaNac, fechaVenc,
    intentosRestantes, vigencia
)

// Response
fun CheckFingerprintResponseDto.toDomain() = CheckFingerprintResponse(
    status = status,
    glosa = glosa,
    nroAuditoria = nroAuditoria,
    nombre = nombre,
    fechaNac = fechaNac,
    jsonUrl = jsonUrl,
    oti = oti?.toDomain()
)
