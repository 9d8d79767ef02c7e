/*
 * Holds nullable strings and a muestrasString list, empty by default, plus the inherited status
 * and glosa.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class AvailableFingerprintResponseDto(
    var id: String? = null,
    var nombre: String? = null,
    var fechaNac: String? = null,
    var muestrasString: MutableList<String>? = mutableListOf()
): GenericResponseDto()
