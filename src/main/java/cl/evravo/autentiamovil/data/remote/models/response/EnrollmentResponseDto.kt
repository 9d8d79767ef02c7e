/*
 * Holds a nullable auditoria string plus the inherited status and glosa.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class EnrollmentResponseDto(
    var auditoria: String? = null
) : GenericResponseDto()
