/*
 * Carries twenty-six nullable values, five integers and the rest strings, all defaulting to null,
 * so an instance can start empty and be filled by assigning properties.
 */
package cl.evravo.autentiamovil.domain.model.request

/**
 * Being a data class, equals, hashCode and copy cover every constructor property, so two requests
 * match only when all fields are equal.
 */
data class CheckFingerprintRequest (
    var type : String? = null,
    var rut : Int? = null,
    var dv : String? = null,
    var muestraWidth : Int? = null,
    var muestraHeight : Int? = null,
    var numeroSerieLector : String? = null,
    var tipoLector : String? = null,
    var rutOperador : String? = null,
    var institucion : String? = null,
    var versionApp : String? = null,
    var operadorMovil : String? = null,
    var ip : String? = null,
    var androidId : String? = null,
    var imei : String? = null,
    var ubicacion : String? = null,
    var presicionUbicacion : Int? = null,
    var operacion : String? = null,
    var origen : String? = null,
    var trackId : String? = null,
    var proposito : String? = null,
    var sexo : String? = null,
    var nacionalidad : String? = null,
    var fechaNac : String? = null,
    var fechaVenc : String? = null,
    var intentosRestantes : Int? = null,
    var vigencia : String? = null
)
