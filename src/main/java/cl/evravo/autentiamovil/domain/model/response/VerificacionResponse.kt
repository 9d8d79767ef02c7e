/*
 * Data holder for one verification result; every field is optional, and verificado defaults to
 * false.
 */
package cl.evravo.autentiamovil.domain.model.response

data class VerificacionResponse(

    var identificacionProveedor: String?=null,
    val fechaVerificacion: String? = null,
    val urlEvidenciasPdf: String? = null,
    val tipoVerificacion: String? = null,
    val verificado: Boolean = false,
    val porcentaje: Int? = null

)
