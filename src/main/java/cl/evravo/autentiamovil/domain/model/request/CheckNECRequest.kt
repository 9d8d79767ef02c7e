/*
 * Carries one request's values as mutable properties that all default to null; descripcion nests a
 * CheckFingerprintRequest while every other property is a string.
 */
package cl.evravo.autentiamovil.domain.model.request

/**
 * Since every parameter has a default, an instance can be built with no arguments and filled in
 * later, and equality compares all sixteen properties.
 */
data class CheckNECRequest(
    var wsq: String? = null,
    var pdf417: String? = null,
    var formatoMuestra: String? = null,
    var run: String? = null,
    var dedo: String? = null,
    var tipoLector: String? = null,
    var nroSerie: String? = null,
    var descripcion: CheckFingerprintRequest? = null,
    var rutOperador: String? = null,
    var versionApp: String? = null,
    var ubicacion: String? = null,
    var textoAdjunto: String? = null,
    var valorAdjunto: String? = null,
    var institucion: String? = null,
    var oti: String? = null,
    var bitmap: String? = null
)
