/*
 * Carries one request's fields as a mutable data class: every property is a nullable String except
 * descripcion, which nests a whole CheckFingerprintRequest.
 */
package cl.evravo.autentiamovil.domain.model.request

/**
 * Every default is null, so an instance can be created empty and its fields assigned one by one.
 */
data class GenAuditRequest(
    var muestra: String? = null,

    var evidencia: String? = null,

    var formatoMuestra: String? = null,

    var run: String? = null,

    var dedo: String? = null,

    var tipoLector: String? = null,

    var nroSerie: String? = null,

    var resultado: String? = null,

    var nombre: String? = null,

    var descripcion: CheckFingerprintRequest? = null,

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
