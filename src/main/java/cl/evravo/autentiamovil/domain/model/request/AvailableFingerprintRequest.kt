/*
 * Holds three nullable string fields that default to null when omitted.
 */
package cl.evravo.autentiamovil.domain.model.request

data class AvailableFingerprintRequest (
        var institucion: String? = null,
        var nroSerie: String? = null,
        var run: String? = null
)
