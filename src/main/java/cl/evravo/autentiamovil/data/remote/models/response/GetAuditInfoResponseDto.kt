/*
 * Models an audit-info response from the remote service as nullable strings on top of
 * GenericResponseDto.
 */
package cl.evravo.autentiamovil.data.remote.models.response

/**
 * Every field defaults to null, so absent keys leave it null; data-class equality and copy ignore
 * fields inherited from the base.
 */
data class GetAuditInfoResponseDto(
    var institucion: String? = null,
    var origen: String? = null,
    var operacion: String? = null,
    var estacion: String? = null,
    var rutOper: String? = null,
    var resultado: String? = null,
    var descripcion: String? = null,
    var version: String? = null,
    var rut: String? = null,
    var nombre: String? = null,
    var dedoId: String? = null,
    var dedoWsq: String? = null,
    var bmp: String? = null,
    var sSerie: String? = null,
    var texto1: String? = null,
    var valor1: String? = null

) : GenericResponseDto()
