/*
 * Holds a token and its expires number on top of the GenericResponseDto fields.
 */
package cl.evravo.autentiamovil.data.remote.models.response

import com.google.gson.annotations.SerializedName

data class TokenResponseDto(
        @SerializedName("token")
        val token: String = "",

        @SerializedName("expires")
        val expires: Long = 0L
) : GenericResponseDto()
