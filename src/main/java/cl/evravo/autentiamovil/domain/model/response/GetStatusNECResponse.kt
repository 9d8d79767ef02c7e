/*
 * Holds a status reply; status defaults to 0, glosa and estado to null.
 */
package cl.evravo.autentiamovil.domain.model.response

data class GetStatusNECResponse(
  var status: Int = 0,
  val glosa: String? = null,
  var estado: String? = null
)
