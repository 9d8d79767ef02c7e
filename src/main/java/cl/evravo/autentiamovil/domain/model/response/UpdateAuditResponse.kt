/*
 * Mutable fields default to status -1, glosa "Error genérico", and zero for err and code.
 */
package cl.evravo.autentiamovil.domain.model.response

data class UpdateAuditResponse(
    var status: Int = -1,
    var glosa: String = "Error genérico",
    var err: Int = 0,
    var code: Int = 0
)
