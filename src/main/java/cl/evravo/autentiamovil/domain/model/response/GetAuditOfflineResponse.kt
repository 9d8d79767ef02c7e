/*
 * Wraps a nullable list of auditorias that starts empty rather than null.
 */
package cl.evravo.autentiamovil.domain.model.response

data class GetAuditOfflineResponse(
    var auditorias:List<String>? = ArrayList()
)
