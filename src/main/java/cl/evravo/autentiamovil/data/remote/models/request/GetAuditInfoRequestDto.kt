/*
 * Wraps a single nullable auditoria value, which stays null unless set.
 */
package cl.evravo.autentiamovil.data.remote.models.request

data class GetAuditInfoRequestDto(
    var auditoria : String? = null
)
