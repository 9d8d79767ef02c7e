/*
 * Holds a fingerprint check result: status defaults to -1, and every other field, including the
 * nested OtiResponse, defaults to null.
 */
package cl.evravo.autentiamovil.domain.model.response

data class CheckFingerprintResponse(
    var status : Int= -1,
     val glosa: String?= null,
    var nroAuditoria: String?= null,
    var nombre: String?= null,
    var fechaNac: String?= null,
    var jsonUrl: String?= null,
    var oti: OtiResponse? = null)
