package cl.evravo.autentiamovil.data.remote.models.request

/**
 * Every property is a mutable nullable var defaulting to null, so an instance can be built empty
 * and filled later; nothing here requires any field, such as wsq or run, to be set.
 */
data class CheckNECRequestDto(
    var wsq: String? = null,

    var pdf417: String? = null,

    /**
     * El formato de muestra de la huella digital
     */
    var formatoMuestra: String? = null,

    /**
     * Rol Unico Nacional
     */
    var run: String? = null,

    /**
     * Numero del dedo
     */
    var dedo: String? = null,

    var tipoLector: String? = null,

    /**
     * El serial del lector
     */
    var nroSerie: String? = null,

    /**
     * [CheckFingerprintRequestDto]
     */
    var descripcion: CheckFingerprintRequestDto? = null,

    /**
     * el rut del usuario
     */
    var rutOperador: String? = null,

    /**
     * version de la app autentiamovil
     */
    var versionApp: String? = null,

    /**
     * Opcional: Ubicacion del usuario autenticado
     */
    var ubicacion: String? = null,

    var textoAdjunto: String? = null,

    var valorAdjunto: String? = null,

    var institucion: String? = null,

    var oti: String? = null,

    var bitmap: String? = null


)
