/*
 * Holds institucion, deviceId and nroSerie; only institucion can be reassigned after construction.
 */
package cl.evravo.autentiamovil.data.remote.models.request

data class TokenRequestDto(
    var institucion: String? = null,
    val deviceId: String? = null,
    val nroSerie: String? = null
)
