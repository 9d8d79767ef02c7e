/*
 * Carries audit entries as strings, defaulting to an empty mutable list.
 */
package cl.evravo.autentiamovil.data.remote.models.response

data class GetAuditOfflineResponseDto(
    var auditorias: MutableList<String>? = mutableListOf()
)
