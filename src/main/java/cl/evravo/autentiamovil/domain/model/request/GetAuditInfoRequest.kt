/*
 * Wraps a single nullable auditoria String, null until assigned.
 */
package cl.evravo.autentiamovil.domain.model.request

data class GetAuditInfoRequest(
    var auditoria: String? = null
)
