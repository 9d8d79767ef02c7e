/*
 * Holds a fuller fingerprint validation request in one mutable data object: fourteen nullable
 * String values plus a nested CheckFingerprintRequestDto in descripcion.
 */
package cl.evravo.autentiamovil.data.remote.models.request

/**
 * Callers can set only the fields they need by name, and the rest stay null.
 */
data class ValidateFingerprintRequest(
    var run: String? = null,
    var descripcion: CheckFingerprintRequestDto? = null,
    var rutOperador: String? = null,
    var versionApp: String? = null,
    var ubicacion: String? = null,
    var porFirmar: String? = null,
    var muestra: String? = null,
    var muestraBitmap: String? = null,
    var tipoLector: String? = null,
    var textoAdjunto: String? = null,
    var valorAdjunto: String? = null,
    var institucion: String? = null,
    var nroSerie: String? = null,
    var oti:String? = null,
    var texto3:String? = null
)
