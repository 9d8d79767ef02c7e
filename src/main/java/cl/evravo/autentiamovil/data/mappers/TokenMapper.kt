/*
 * Maps the token request to its DTO and moves the token between the network, domain and database
 * forms. Only the DTO-to-domain path checks the values; the other paths copy them unchecked.
 */
package cl.evravo.autentiamovil.data.mappers

import cl.evravo.autentiamovil.data.local.entities.TokenDbEntity
import cl.evravo.autentiamovil.data.remote.models.request.TokenRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.TokenResponseDto
import cl.evravo.autentiamovil.domain.model.request.TokenRequest
import cl.evravo.autentiamovil.domain.model.response.TokenResponse

// Request
fun TokenRequest.toDto() = TokenRequestDto(
    institucion = institucion,
    deviceId = deviceId,
    nroSerie = nroSerie
)

// Db Entity
fun TokenResponse.toDbEntity() = TokenDbEntity(
    token = accessToken,
    expires = expiresIn
)

// Response
fun TokenResponseDto.toDomain(): TokenResponse? {
    // Gives null unless there is a token and its expiry is above zero, so a non-empty token with
    // expires of 0 still gives null.
    return if (token.isNotEmpty() && expires > 0) TokenResponse(
        status = status,
        glosa = glosa,
        accessToken = token,
        expiresIn = expires
    ) else null
}

// Domain
fun TokenDbEntity.toDomain() = TokenResponse(
    accessToken = token,
    expiresIn = expires
)

// Db Entity
fun TokenResponseDto.toDbEntity() = TokenDbEntity(
    token = token,
    expires = expires
)
