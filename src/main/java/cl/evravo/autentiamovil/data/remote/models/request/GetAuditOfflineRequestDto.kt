/*
 * Carries three nullable strings; even cantidad is a String, not a number.
 */
package cl.evravo.autentiamovil.data.remote.models.request

data class GetAuditOfflineRequestDto (
    var cantidad : String? = null,
    var institucion: String? = null,
    var rutInstitucion: String? = null
)
