/*
 * Body for getAvailableFingerprints; three mutable strings, all defaulting to null.
 */
package cl.evravo.autentiamovil.data.remote.models.request

data class AvailableFingerprintRequestDto(
    var institucion: String? = null,
    var nroSerie: String? = null,
    var run: String? = null,

    )
