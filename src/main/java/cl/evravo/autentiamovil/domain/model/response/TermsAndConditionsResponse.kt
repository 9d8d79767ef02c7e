/*
 * All six fields are nullable and default to null; only status and glosa are read-only.
 */
package cl.evravo.autentiamovil.domain.model.response

data class TermsAndConditionsResponse(
    val status: Int? = null,
    val glosa: String? = null,
    var institucion: String? = null,
    var defaultInstit: String? = null,
    var terminos: String? = null,
    var createdAt: String? = null
)
