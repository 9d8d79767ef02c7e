/*
 * Holds a fingerprint availability result: status starts at -1, the other fields are null, and
 * muestrasBoolean starts as eleven false flags.
 */
package cl.evravo.autentiamovil.domain.model.response

data class AvailableFingerprintResponse(
    var status: Int = -1,
     val glosa: String? = null,
    var id: String? = null,
    var nombre: String? = null,
    var fechaNac: String? = null,
    var muestrasBoolean:BooleanArray = BooleanArray(11)
)
