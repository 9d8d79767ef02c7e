package cl.evravo.autentiamovil.data.repositoryImpl

import retrofit2.Response

/**
 * A service call as a Result: the mapped body of a 2xx reply; any other reply, an empty body or a
 * thrown exception is a failure.
 */
internal inline fun <D, T> responseResult(call: () -> Response<D>, map: (D) -> T): Result<T> {
    return try {
        val response = call()
        if (response.isSuccessful) {
            response.body()?.let { Result.success(map(it)) }
                ?: Result.failure(Exception("Empty response from server"))
        } else {
            Result.failure(Exception("HTTP error: ${response.code()} - ${response.message()}"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
