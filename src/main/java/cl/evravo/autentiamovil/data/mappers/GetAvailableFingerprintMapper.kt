package cl.evravo.autentiamovil.data.mappers

import cl.evravo.autentiamovil.data.remote.models.request.AvailableFingerprintRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.AvailableFingerprintResponseDto
import cl.evravo.autentiamovil.domain.model.request.AvailableFingerprintRequest
import cl.evravo.autentiamovil.domain.model.response.AvailableFingerprintResponse

// Request
fun AvailableFingerprintRequest.toDto() = AvailableFingerprintRequestDto(
    institucion = institucion,
    nroSerie = nroSerie,
    run = run
)

// Response
fun AvailableFingerprintResponseDto.toDomain() = AvailableFingerprintResponse(
    status = status,
    glosa = glosa,
    id = id,
    nombre = nombre,
    fechaNac = fechaNac,
    muestrasBoolean = muestrasString.convertToBooleanArray()
)


// One flag per finger, in fixed order; a null list yields all false
fun List<String>?.convertToBooleanArray(): BooleanArray = booleanArrayOf(
    this?.contains("unknown") ?: false,
    this?.contains("rthumb") ?: false,
    this?.contains("rindex") ?: false,
    this?.contains("rmiddle") ?: false,
    this?.contains("rring") ?: false,
    this?.contains("rpinkie") ?: false,
    this?.contains("lthumb") ?: false,
    this?.contains("lindex") ?: false,
    this?.contains("lmiddle") ?: false,
    this?.contains("lring") ?: false,
    this?.contains("lpinkie") ?: false
)
