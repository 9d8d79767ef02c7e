/*
 * Converts an audit-creation request into its network DTO and the response DTO back into domain
 * form, and holds the converters for the nested OTI tree that the fingerprint and NEC response
 * mappers also call. Conversion runs top-down, from OTI to validation and then to the verified
 * user and the verification. Each nested object is mapped with a safe call, so a missing branch
 * becomes null in the domain model and the conversion does not fail.
 */
package cl.evravo.autentiamovil.data.mappers

import cl.evravo.autentiamovil.data.remote.models.request.GenAuditRequestDto
import cl.evravo.autentiamovil.data.remote.models.response.GenAuditResponseDto
import cl.evravo.autentiamovil.data.remote.models.response.OtiDto
import cl.evravo.autentiamovil.data.remote.models.response.UsuarioVerificadoDto
import cl.evravo.autentiamovil.data.remote.models.response.ValidacionDto
import cl.evravo.autentiamovil.data.remote.models.response.VerificacionDto
import cl.evravo.autentiamovil.domain.model.request.GenAuditRequest
import cl.evravo.autentiamovil.domain.model.response.GenAuditResponse
import cl.evravo.autentiamovil.domain.model.response.OtiResponse
import cl.evravo.autentiamovil.domain.model.response.UsuarioVerificadoResponse
import cl.evravo.autentiamovil.domain.model.response.ValidacionResponse
import cl.evravo.autentiamovil.domain.model.response.VerificacionResponse

// Request
fun GenAuditRequest.toDto() = GenAuditRequestDto(
    muestra = muestra,
    evidencia = evidencia,
    formatoMuestra = formatoMuestra,
    run = run,
    dedo = dedo,
    tipoLector = tipoLector,
    nroSerie = nroSerie,
    resultado = resultado,
    nombre = nombre,
    descripcion = descripcion?.toDto(),
    rutOperador = rutOperador,
    versionApp = versionApp,
    ubicacion = ubicacion,
    porFirmar = porFirmar,
    textoAdjunto = textoAdjunto,
    texto2 = texto2,
    valorAdjunto = valorAdjunto,
    valor2 = valor2,
    institucion = institucion,
    oti = oti
)

// Response
fun GenAuditResponseDto.toDomain() = GenAuditResponse(
    status = status,
    glosa = glosa,
    nroAuditoria = nroAuditoria,
    oti = oti?.toDomain()
)

/**
 * A null validacion stays null, and urlOti is still copied, so a response can carry a URL without
 * validation data.
 */
fun OtiDto.toDomain() = OtiResponse(
    validacion = validacion?.toDomain(),
    urlOti = urlOti
)

/**
 * The verified user and the verification are converted separately, so either may be null while
 * both codes still pass through.
 */
fun ValidacionDto.toDomain() = ValidacionResponse(
    codigoVerificacion = codigoVerificacion,
    usuarioVerificado = usuarioVerificado?.toDomain(),
    codigoInstitucion = codigoInstitucion,
    verificacion = verificacion?.toDomain()
)

/**
 * Leaf of the OTI tree: it has no nested objects, and all four fields are copied as they are.
 */
fun UsuarioVerificadoDto.toDomain() = UsuarioVerificadoResponse(
    rut = rut,
    dv = dv,
    fecha = fecha,
    ip = ip
)

/**
 * Leaf of the OTI tree: verificado and porcentaje are copied unchecked, so any range rules on them
 * are left to the caller.
 */
fun VerificacionDto.toDomain() = VerificacionResponse(
    identificacionProveedor = identificacionProveedor,
    fechaVerificacion = fechaVerificacion,
    urlEvidenciasPdf = urlEvidenciasPdf,
    tipoVerificacion = tipoVerificacion,
    verificado = verificado,
    porcentaje = porcentaje
)
