/*
 * Pairs an optional ValidacionDto with a read-only, nullable urlOti string.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class OtiDto(
    var validacion: ValidacionDto? = null,
    val urlOti: String? = null,
)
