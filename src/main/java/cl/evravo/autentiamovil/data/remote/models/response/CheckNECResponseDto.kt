/*
 * Holds a nullable nroAuditoria and oti plus the inherited status and glosa.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class CheckNECResponseDto(
    var nroAuditoria: String? = null,
    var oti: OtiDto? = null
): GenericResponseDto()
