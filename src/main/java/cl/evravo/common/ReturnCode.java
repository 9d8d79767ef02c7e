/*
 * Fixed return codes with default descriptions that operations report to callers, grouped by
 * hundreds: 1xx bad parameters, 2xx verification outcomes and terms, 3xx the fingerprint reader,
 * 4xx NFC, 5xx the identity card, and 9xx service or connectivity failures, with 9000 and 9001 for
 * tokens and audits. Each constant carries an int code and a description; the code is fixed, but
 * the description can be replaced at run time through setDescription.
 */
package cl.evravo.common;

/**
 * Return codes of the operations, with their descriptions. CODIGO_RESPUESTA carries the code and
 * DESCRIPCION the description.
 */
public enum ReturnCode implements ReturnCodeStructure {
    /**
     * Zero is the only success code; every other constant is an error.
     */
    EXITO(0, "Operación exitosa"),

    /**
     * Codes go 101 to 106 in this group; the numbering is not contiguous across groups, since 201
     * is absent.
     */
    PARAMETROS_INVALIDOS(101, "Parámetros inválidos"),
    RUT_INVALIDO(102, "RUT inválido"),
    CODIGO_BARRAS_INVALIDO(103, "Código de barras inválido"),
    VERIFICATION_ERROR_OBTENCION_DEDO_DESDE_CODIGO_BARRAS(104, "No se pudo obtener la huella desde el código de barras"),
    /**
     * The description holds a %s placeholder that a caller has to fill with String.format; the
     * enum itself never formats it.
     */
    VERIFICATION_RUT_CAPTURADO_NO_COINCIDE_CON_CEDULA(105, "El RUT %s no coincide con el de la cédula"),
    CAPTURE_EVIDENCIA_INDICAR_DEDO_A_CAPTURAR(106, "Debe indicar el dedo a capturar"),

    VERIFICACION_CANCELADA(200, "Verificación cancelada"),
    VERIFICATION_NO_ACEPTACION_TERMINOS_Y_CONDICIONES(202, "No se aceptaron los términos y condiciones"),
    VERIFICACION_NO_TERMINOS_Y_CONDICIONES(203, "No se pudieron mostrar los términos y condiciones"),
    VERIFICATION_NO_EXISTEN_TERMINOS_Y_CONDICIONES(204, "No existen términos y condiciones"),
    VERIFICATION_SUPERADO_INTENTOS_VERIFICACION(205, "Se superó el número de intentos de verificación"),

    ACCESO_HUELLERO_DENEGADO(301, "Acceso al huellero denegado"),
    ERROR_EN_PEDIDO_DE_PERMISO_HUELLERO(302, "Error al pedir permiso de acceso al huellero"),
    ERROR_HUELLERO_DESCONECTADO(303, "Huellero desconectado"),
    ERROR_HUELLERO_NO_FUNCIONA_CORRECTAMENTE(304, "El huellero no funciona correctamente"),
    VERIFICATION_DISPOSITIVO_NO_CONECTADO(305, "Dispositivo no conectado"),
    HUELLERO_NO_REGISTRADO(306, "Huellero no registrado"),
    ERROR_HUELLERO_BLOQUEADO(307, "Huellero bloqueado"),

    DISPOSITIVO_SIN_NFC(401, "Dispositivo sin NFC"),
    ACCESO_NFC_DENEGADO(402, "Acceso a NFC denegado"),
    ERROR_EN_PEDIDO_DE_PERMISO_NFC(403, "Error al pedir permiso de acceso a NFC"),
    FALLO_APERTURA_NFC(404, "Falló la apertura de NFC"),
    NFC_TIMEOUT(405, "Tiempo de lectura NFC agotado"),
    VERIFICACION_PACE_PROTOCOL_EXCEPTION(406, "Error en el protocolo PACE"),

    ERROR_CEDULA_BLOQUEADA(501, "Cédula bloqueada"),
    ERROR_CEDULA_BLOQUEADA_TEMPORAL(502, "Cédula bloqueada temporalmente"),
    ERROR_CEDULA_NO_VIGENTE(503, "Cédula no vigente"),
    VERIFICACION_CEDULA_IDENTIDAD_BLOQUEADA(504, "Cédula de identidad bloqueada"),

    VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES(901, "RUT sin huellas disponibles"),
    VERIFICATION_SIN_INTERNET(902, "Sin conexión a internet"),
    VOLLEY_PARSE(903, "Error al leer la respuesta del servicio"),
    VERIFICATION_RUT_NO_ENROLADO(904, "RUT no enrolado"),
    ERROR_SERVICIO_EN_CONTINGENCIA(905, "Servicio en contingencia"),
    SIN_AUDITORIAS_RESERVADAS(906, "Sin auditorías reservadas"),
    INSTITUTION_NOT_AVAILABLE_FOR_ENROLLMENT(907, "Institución no habilitada para enrolar"),
    /**
     * 999 is the catch-all; the client tests expect it when the web service cannot be reached.
     */
    ERROR_GENERICO(999, "Error genérico"),
    /**
     * Token and audit errors use four-digit codes, outside the 0–999 range of the other constants.
     */
    INVALID_TOKEN(9000, "Token inválido"),
    CANT_GET_AUDIT(9001, "No se pudieron obtener auditorías");

    private final int code;
    /**
     * The field is not final because setDescription replaces it.
     */
    private String description;

    ReturnCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * An enum constant is a single instance per class loader, so a new description is seen by
     * every later user of that constant, not just by the caller.
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
