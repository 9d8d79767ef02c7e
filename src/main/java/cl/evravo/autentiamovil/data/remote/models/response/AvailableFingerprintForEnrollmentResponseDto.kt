/*
 * Holds three nullable lists plus the inherited status and glosa; only fechas defaults to null.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class AvailableFingerprintForEnrollmentResponseDto(
    var dedos: MutableList<String>? = mutableListOf(),
    var dedoIndex: MutableList<Int>? = mutableListOf(),
    var fechas: MutableList<String>? = null
) : GenericResponseDto()
