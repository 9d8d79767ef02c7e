/*
 * Holds a terms-and-conditions response whose fields all default to null, so absent values stay
 * null.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class TermsAndConditionsResponseDto(
        var status: Int? = null,
        var glosa: String? = null,
        var institucion: String? = null,
        var defaultInstit: String? = null,
        var terminos: String? = null,
        var createdAt: String? = null
)
