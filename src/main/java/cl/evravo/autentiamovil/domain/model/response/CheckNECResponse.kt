/*
 * Holds an NEC check result; unlike the other responses here, status defaults to 0 rather than -1.
 */
package cl.evravo.autentiamovil.domain.model.response

data class CheckNECResponse(
    var status:Int = 0,
     val glosa: String? = null,
    var  nroAuditoria: String? = null,
    var oti: OtiResponse? = null
)
