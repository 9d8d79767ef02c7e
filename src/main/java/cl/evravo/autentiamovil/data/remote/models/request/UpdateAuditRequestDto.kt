/*
 * Groups twenty fields in one mutable holder; each is nullable and starts as null, so callers can
 * set only the values they have.
 */
package cl.evravo.autentiamovil.data.remote.models.request

data class UpdateAuditRequestDto(
    var auditoria: String? = null,
    var institucion: String? = null,
    var origen: String? = null,
    var operacion: String? = null,
    var nroSerie: String? = null,
    var rutOperador: String? = null,
    var resultado: String? = null,
    var descripcion: CheckFingerprintRequestDto? = null,
    var version: String? = null,
    var rutPersona: String? = null,
    var nombre: String? = null,
    var dedoId: String? = null,
    var dedoFecha: String? = null,
    var ubicacion: String? = null,
    var tipoLector: String? = null,
    var muestra: String? = null,
    var bitmap: String? = null,
    var texto1: String? = null,
    var texto2: String? = null,
    var trackId: String? = null
)
