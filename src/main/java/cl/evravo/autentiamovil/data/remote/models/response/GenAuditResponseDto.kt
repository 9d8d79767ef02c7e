/*
 * Same fields as CheckNECResponseDto: nullable nroAuditoria and oti, plus inherited status.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class GenAuditResponseDto(
    var nroAuditoria: String? = null,
    var oti: OtiDto? = null
): GenericResponseDto()
