/*
 * Holds a verified user's rut, dv, fecha and ip, all nullable.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class UsuarioVerificadoDto(
        var rut: String? = null,
        val dv: String? = null,
        val fecha: String? = null,
        val ip: String? = null
)
