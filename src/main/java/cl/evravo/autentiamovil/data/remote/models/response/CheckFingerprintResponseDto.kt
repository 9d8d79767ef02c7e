/*
 * Does not extend GenericResponseDto, so it declares its own status, defaulting to -1, and a
 * nullable glosa.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class CheckFingerprintResponseDto(
    var status: Int = -1,
    val glosa: String? = null,
    var nroAuditoria: String? = null,
    var nombre: String? = null,
    var fechaNac: String? = null,
    var jsonUrl: String? = null,
    var oti: OtiDto? = null
)
