/*
 * Gathers the fields of one audit record update into a single mutable holder: operator and person
 * identifiers, finger details, reader type, sample and bitmap data, free text and a tracking id.
 * Every field defaults to null, so callers set only the ones they have.
 */
package cl.evravo.autentiamovil.domain.model.request

/**
 * As a data class, its equals, hashCode and copy use all twenty properties; because every property
 * is a var, changing one while the object sits in a hashed collection changes its hash.
 */
data class UpdateAuditRequest(
    var auditoria: String? = null,
    var institucion: String? = null,
    var origen: String? = null,
    var operacion: String? = null,
    var nroSerie: String? = null,
    var rutOperador: String? = null,
    var resultado: String? = null,
    var descripcion: CheckFingerprintRequest? = null,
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
    var trackId: String? = null,
) {

    /**
     * Lists every property in declaration order, printing null values as "null"; descripcion is
     * rendered through its own type's toString, and muestra and bitmap appear in full.
     */
    override fun toString(): String {
        return "UpdateAuditRequest(" +
                "auditoria=$auditoria, " +
                "institucion=$institucion, " +
                "origen=$origen, " +
                "operacion=$operacion, " +
                "nroSerie=$nroSerie, " +
                "rutOperador=$rutOperador, " +
                "resultado=$resultado, " +
                "descripcion=$descripcion, " +
                "version=$version, " +
                "rutPersona=$rutPersona, " +
                "nombre=$nombre, " +
                "dedoId=$dedoId, " +
                "dedoFecha=$dedoFecha, " +
                "ubicacion=$ubicacion, " +
                "tipoLector=$tipoLector, " +
                "muestra=$muestra, " +
                "bitmap=$bitmap, " +
                "texto1=$texto1, " +
                "texto2=$texto2, " +
                "trackId=$trackId)"
    }

}
