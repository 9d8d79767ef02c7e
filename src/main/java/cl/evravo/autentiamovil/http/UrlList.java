/*
 * Interface fields are implicitly public static final, so these names serve as constants. Callers
 * name them as UrlList.X or inherit them by implementing the interface.
 */
package cl.evravo.autentiamovil.http;

/**
 * Paths of the web service endpoints, relative to the base URL of EvravoWSClient.
 */
public interface UrlList {
    String GET_TOKEN = "getToken";
    String GET_AUTO_CONFIG_DATA = "getInstitInfo";
    String GET_STA_NEC = "consultarCedula";
    String GET_VAL_NEC = "validarNec";
    String GET_AVA_FING = "muestrasDisponibles";
    String GET_AVA_FING_ENROLL = "muestrasDisponiblesEnrolamiento";
    String GET_MUESTRA = "validarMuestra";
    String VALIDA_MUESTRA_LIGHT = "validarMuestraLight";
    String ENROLAR_HUELLA = "enrolarHuella";
    String GET_INFO_AUD = "infoAuditoria";
    String GET_PRE_AUD = "preAuditoria";
    String GEN_AUDIT = "generarAuditoria";
    String GET_UPD_AUD = "actualizarAuditoria";
    /**
     * Named like a URL but, like the others, its value is a relative path.
     */
    String TERMS_AND_CONDITION_URL = "terminosCondiciones";
}
