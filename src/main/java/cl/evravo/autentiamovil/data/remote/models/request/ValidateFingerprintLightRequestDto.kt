/*
 * Holds nine nullable String values of a fingerprint validation request in one mutable data
 * object.
 */
package cl.evravo.autentiamovil.data.remote.models.request

/**
 * Any field left unnamed stays null.
 */
data class ValidateFingerprintLightRequestDto (
    var run: String? = null,
    var rutOperador: String? = null,
    var versionApp: String? = null,
    var tipoLector: String? = null,
    var nroSerie: String? = null,
    var institucion: String? = null,
    var dedoUsuario: String? = null,
    var muestra: String? = null,
    var muestraBitmap: String? = null
)
