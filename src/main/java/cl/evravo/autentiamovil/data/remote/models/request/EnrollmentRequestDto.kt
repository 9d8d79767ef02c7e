/*
 * Holds an enrollment request as a data class whose eight properties drive its equality, copy and
 * toString.
 */
package cl.evravo.autentiamovil.data.remote.models.request

/**
 * Every property is a mutable nullable String defaulting to null, so an empty instance can be
 * filled later.
 */
data class EnrollmentRequestDto(
    var rut: String? = null,
    var institucion: String? = null,
    var serieLector: String? = null,
    var dedo: String? = null,
    var huella1: String? = null,
    var huella2: String? = null,
    var huella3: String? = null,
    var huella4:String? = null


)
