/*
 * accessToken and expiresIn must be supplied; status defaults to -1 and glosa to null.
 */
package cl.evravo.autentiamovil.domain.model.response

data class TokenResponse(
    val status: Int = -1,
    val glosa: String? = null,
    val accessToken: String,
    val expiresIn: Long,
)
