/*
 * Holds the institution, device id and serial number for a token request; only institucion can be
 * reassigned after construction.
 */
package cl.evravo.autentiamovil.domain.model.request

data class TokenRequest(
    var institucion: String? = null,
    val deviceId: String? = null,
    val nroSerie: String? = null,
    ) {
    override fun toString(): String {
        return "TokenRequest(" +
                "institucion=$institucion, " +
                "deviceId=$deviceId, " +
                "nroSerie=$nroSerie)"
    }

}
