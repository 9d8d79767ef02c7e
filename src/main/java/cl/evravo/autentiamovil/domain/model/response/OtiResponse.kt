/*
 * Holds an optional ValidacionResponse and an optional urlOti, both null unless supplied.
 */
package cl.evravo.autentiamovil.domain.model.response

data class OtiResponse (
    var validacion: ValidacionResponse? = null,
    val urlOti: String? = null,
)
