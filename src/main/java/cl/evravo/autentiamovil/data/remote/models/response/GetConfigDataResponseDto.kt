/*
 * Holds the configuration response, including nested terms and conditions.
 */
package cl.evravo.autentiamovil.data.remote.models.response

/**
 * status stays -1 when no value is supplied.
 */
data class GetConfigDataResponseDto (
    var status: Int = -1,
    var glosa: String? = null,
    var rutInstitucion: String? = null,
    var institucion: String? = null,
    var terminos: TermsAndConditionsResponseDto? = null,
    var url: String? = null
)
