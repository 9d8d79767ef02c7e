/*
 * Mutable request body with three nullable strings, each null unless set.
 */
package cl.evravo.autentiamovil.data.remote.models.request

data class AvailableFingerprintForEnrollmentDto(
    var institucion: String? = null,
    var nroSerie: String? = null,
    var run: String? = null,

    )
