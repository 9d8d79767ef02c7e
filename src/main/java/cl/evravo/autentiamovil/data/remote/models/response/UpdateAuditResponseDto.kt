/*
 * Extends GenericResponseDto with err and code integers, both defaulting to zero.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class UpdateAuditResponseDto(
        var err: Int = 0,
        var code: Int = 0
) : GenericResponseDto()
