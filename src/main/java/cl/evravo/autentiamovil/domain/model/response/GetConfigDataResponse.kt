/*
 * Holds configuration data with status defaulting to -1 and nested terms in terminos.
 */
package cl.evravo.autentiamovil.domain.model.response

data class GetConfigDataResponse(
  var status: Int? = -1,
  var glosa: String? = null,
  var rutInstitucion: String? = null,
  var institucion: String? = null,
  var terminos: TermsAndConditionsResponse? = null
)
