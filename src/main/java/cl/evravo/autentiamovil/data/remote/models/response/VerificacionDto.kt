/*
 * Response model for a verification; its fields default to null, except verificado, which defaults
 * to false.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class VerificacionDto(
    var identificacionProveedor: String? = null,
    val fechaVerificacion: String? = null,
    val urlEvidenciasPdf: String? = null,
    val tipoVerificacion: String? = null,
    val verificado: Boolean = false,
    val porcentaje: Int? = null,
)
