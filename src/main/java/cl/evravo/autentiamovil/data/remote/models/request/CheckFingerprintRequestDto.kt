/*
 * Holds request fields in a data class whose properties are all nullable vars defaulting to null,
 * so a caller can build it empty and set only the fields it needs.
 */
package cl.evravo.autentiamovil.data.remote.models.request

/**
 * All properties sit in the primary constructor, so the generated equals, copy and toString cover
 * every field.
 */
data class CheckFingerprintRequestDto (
	var type: String? = null,
	var rut: Int? = null,
	var dv: String? = null,
	var muestraWidth: Int? = null,
	var muestraHeight: Int? = null,
	var numeroSerieLector: String? = null,
	var tipoLector: String? = null,
	var rutOperador: String? = null,
	var institucion: String? = null,
	var versionApp: String? = null,
	var operadorMovil: String? = null,
	var ip: String? = null,
	var androidId: String? = null,
	var imei: String? = null,
	var ubicacion: String? = null,
	var presicionUbicacion: Int? = null,
	var operacion: String? = null,
	var origen: String? = null,
	var trackId: String? = null,
	var proposito: String? = null,
	var sexo:String? = null,
	var nacionalidad:String? = null,
	var fechaNac:String? = null,
	var fechaVenc:String? = null,
	var intentosRestantes:Int? = null,
	var vigencia: String? = null
)
