/*
 * Holds an audit result whose non-null glosa defaults to "Error Genérico" and whose status
 * defaults to -1.
 */
package cl.evravo.autentiamovil.domain.model.response

data class GenAuditResponse(
    var status: Int = -1,
     val glosa: String = "Error Genérico",
    var nroAuditoria: String? = null,
    var  oti: OtiResponse?=null
)
