/*
 * Adds a nullable dedoUsuario string to the GenericResponseDto fields.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class ValidateFingerprintLightResponseDto(
        var dedoUsuario: String? = null
) : GenericResponseDto()
