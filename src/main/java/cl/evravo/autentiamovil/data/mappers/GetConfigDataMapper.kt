/*
 * Maps the configuration request, which carries only the serial number, to its DTO. It also maps
 * the configuration response to the domain model, converting the nested terms-and-conditions
 * object through the second function in this file.
 */
package cl.evravo.autentiamovil.data.mappers

import cl.evravo.autentiamovil.data.remote.models.request.GetConfigDataRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.GetConfigDataResponseDto
import cl.evravo.autentiamovil.data.remote.models.response.TermsAndConditionsResponseDto
import cl.evravo.autentiamovil.domain.model.request.GetConfigDataRequest
import cl.evravo.autentiamovil.domain.model.response.GetConfigDataResponse
import cl.evravo.autentiamovil.domain.model.response.TermsAndConditionsResponse

// Request
fun GetConfigDataRequest.toDto() = GetConfigDataRequestDto(
    nroSerie = nroSerie
)

// Response
fun GetConfigDataResponseDto.toDomain(): GetConfigDataResponse {
    // A null terminos object gives null here; otherwise the nested DTO is converted by the
    // function below.
    return GetConfigDataResponse(
        status = status,
        glosa = glosa,
        rutInstitucion = rutInstitucion,
        institucion = institucion,
        terminos = terminos?.toDomain()
    )
}

/**
 * Every field passes through unchanged.
 */
fun TermsAndConditionsResponseDto.toDomain(): TermsAndConditionsResponse {
    // These status and glosa values belong to the terms object itself and are separate from the
    // outer configuration response's own status and glosa.
    return TermsAndConditionsResponse(
        status = status,
        glosa = glosa,
        institucion = institucion,
        defaultInstit = defaultInstit,
        terminos = terminos,
        createdAt = createdAt
    )
}
