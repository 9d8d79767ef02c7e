/*
 * Open base class that gives subclasses a status defaulting to -1 and a non-null glosa with a
 * default message.
 */
package cl.evravo.autentiamovil.data.remote.models.response

open class GenericResponseDto(
    var status: Int= -1,
    val glosa: String= "Error Genérico"
)
