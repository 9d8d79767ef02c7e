/*
 * Groups the verification and institution codes with nested UsuarioVerificadoDto and
 * VerificacionDto objects, all nullable.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class ValidacionDto(
        var codigoVerificacion: String? = null,
        val usuarioVerificado: UsuarioVerificadoDto? = null,
        val codigoInstitucion: String? = null,
        val verificacion: VerificacionDto? = null
)
