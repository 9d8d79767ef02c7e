/*
 * Wraps one nullable nroSerie String, which stays null unless set.
 */
package cl.evravo.autentiamovil.domain.model.request

data class GetConfigDataRequest(
    var nroSerie: String? = null
)
