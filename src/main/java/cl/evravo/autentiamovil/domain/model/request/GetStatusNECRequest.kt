/*
 * Holds an optional run and serial number as mutable fields for a status query.
 */
package cl.evravo.autentiamovil.domain.model.request

data class GetStatusNECRequest(
    var run: String? = null,
    var nroSerie: String? = null,
) {
    override fun toString(): String {
        return "GetStatusNECRequest(run=$run, nroSerie=$nroSerie)"
    }
}
