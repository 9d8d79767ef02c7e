/*
 * Status response adding one nullable estado string to GenericResponseDto's fields.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class GetStatusNECResponseDto(
    var estado: String? = null
) : GenericResponseDto()
