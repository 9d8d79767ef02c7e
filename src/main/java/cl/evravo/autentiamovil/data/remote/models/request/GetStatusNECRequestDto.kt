/*
 * Holds a run and a nroSerie; both start null and can be reassigned.
 */
package cl.evravo.autentiamovil.data.remote.models.request

data class GetStatusNECRequestDto(
    var run: String? = null,
    var nroSerie: String? = null
)
