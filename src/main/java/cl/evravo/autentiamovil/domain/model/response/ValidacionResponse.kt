/*
 * Nests UsuarioVerificadoResponse and VerificacionResponse with two codes; all default to null,
 * and only codigoVerificacion can be reassigned.
 */
package cl.evravo.autentiamovil.domain.model.response

data class ValidacionResponse (
    var codigoVerificacion: String? = null,
    val usuarioVerificado: UsuarioVerificadoResponse? = null,
    val codigoInstitucion: String? = null,
    val verificacion: VerificacionResponse? = null
)
