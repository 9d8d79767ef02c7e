/*
 * Holds one request's values as mutable nullable fields that all default to null, so a caller can
 * build it empty and set only what it has.
 */
package cl.evravo.autentiamovil.data.remote.models.request

data class GenAuditRequestDto (
    var muestra: String? = null,
    var evidencia: String? = null,
    var formatoMuestra: String? = null,
    var run: String? = null,
    var dedo: String? = null,
    var tipoLector: String? = null,
    var nroSerie: String? = null,
    var resultado: String? = null,
    var nombre: String? = null,
    var descripcion : CheckFingerprintRequestDto? = null,
    var rutOperador: String? = null,
    var versionApp: String? = null,
    var ubicacion: String? = null,
    var porFirmar: String? = null,
    var textoAdjunto: String? = null,
    var texto2: String? = null,
    var valorAdjunto: String? = null,
    var valor2: String? = null,
    var institucion: String? = null,
    var oti: String? = null
)
