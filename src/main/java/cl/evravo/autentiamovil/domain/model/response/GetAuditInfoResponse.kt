/*
 * Carries one audit-info response; status defaults to 0 and every other property is a nullable
 * String defaulting to null, so an empty constructor call is valid.
 */
package cl.evravo.autentiamovil.domain.model.response

data class GetAuditInfoResponse(
  var status: Int = 0,
  val glosa: String? = null,

  var institucion: String? = null,
  var origen: String? = null,
  var operacion: String? = null,
  var estacion: String? = null,
  var rutOper: String? = null,
  var resultado: String? = null,
  var descripcion: String? = null,
  var version: String? = null,
  var rut: String? = null,
  var nombre: String? = null,
  var dedoId: String? = null,
  var dedoWsq: String? = null,
  var bmp: String? = null,
  var sSerie: String? = null,
  var texto1: String? = null,
  var valor1: String? = null
)
