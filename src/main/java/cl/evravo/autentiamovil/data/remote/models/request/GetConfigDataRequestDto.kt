/*
 * Wraps one nullable nroSerie string, which stays null unless the caller sets it.
 */
package cl.evravo.autentiamovil.data.remote.models.request

data class GetConfigDataRequestDto(
    var nroSerie: String? = null
)
