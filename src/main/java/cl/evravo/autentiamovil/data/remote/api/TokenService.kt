package cl.evravo.autentiamovil.data.remote.api

import cl.evravo.autentiamovil.data.remote.models.request.TokenRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.TokenResponseDto

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Token endpoint on its own. EvravoWSService.getToken reuses GET_TOKEN as its path.
 */
interface TokenService {
    @POST(GET_TOKEN)
    suspend fun getToken(@Body request: TokenRequestDto): Response<TokenResponseDto>

    companion object {
        const val GET_TOKEN = "getToken"
    }
}
