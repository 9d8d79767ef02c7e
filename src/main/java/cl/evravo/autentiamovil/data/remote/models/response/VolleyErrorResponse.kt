/*
 * Error response model whose status defaults to -1 and whose other fields default to null.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class VolleyErrorResponse(
    var code: String? = null,
    var status: Int = -1,
    var glosa: String? = null
)
