/*
 * Groups cantidad, institucion and rutInstitucion as nullable Strings, all null by default.
 */
package cl.evravo.autentiamovil.domain.model.request

data class GetAuditOfflineRequest(
    var cantidad: String? = null,

    var institucion: String? = null,

    var rutInstitucion: String? = null
)
