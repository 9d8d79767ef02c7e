/*
 * Four nullable string fields that default to null; only rut can be reassigned.
 */
package cl.evravo.autentiamovil.domain.model.response

data class UsuarioVerificadoResponse(
    var rut: String? = null,
    val dv: String? = null,
    val fecha: String? = null,
    val ip: String? = null
)
