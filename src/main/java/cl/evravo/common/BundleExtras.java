/*
 * Groups string constants used as keys for passing values between components in Key, plus two
 * result values in ReturnValue. Nothing here holds state or logic. Each constant is an implicitly
 * public static final field of a nested interface, so callers refer to it as BundleExtras.Key.RUT
 * and the like. The key strings mix upper case, lower case and camel case. Lookups match the exact
 * string, so a sender and a receiver must use the same constant, not a look-alike.
 */
package cl.evravo.common;

public interface BundleExtras {
    /**
     * Key strings are compared exactly, so each constant names a separate entry only while its
     * value differs from every other one. The groups below are set apart by blank lines and a
     * comment, not by any nesting.
     */
    interface Key {
        String AUDITORIA_KEY = "auditoria";
        /**
         * CODIGO_BARRAS and the later BARCODE hold the same string, so writing through one and
         * reading through the other reaches the same entry.
         */
        String CODIGO_BARRAS = "BARCODE";
        String NACIONALIDAD = "nacionalidad";
        String OPERACION = "operacion";

        String ARRAY_HUELLAS = "arrayHuellas";

        String HIDE_RUT = "HIDE_RUT";
        String AUDIT = "";
        String GET_RAW_INFO = "GET_RAW_INFO";
        String READ_EXTENDED_INFO = "READ_EXTENDED_INFO";
        String FRAGMENT_TITLE = "FRAGMENT_TITLE";
        String RUT = "RUT";
        String OTI = "OTI";
        String URL_OTI = "URL_OTI";
        String MESSAGE = "message";
        String URL_TIMEOUT = "URL_TIMEOUT";
        String BACKGROUND = "BACKGROUND";
        String USB_DEVICE = "USB_DEVICE";
        String OFFLINE_MODE = "OFFLINE_MODE";
        String TIMEOUT = "TIMEOUT";
        String PARAMETER_TYPE = "PARAMETER_TYPE";


        String TITLE = "TITLE";
        String SUBTITLE = "SUBTITLE";
        String PRIMARY_BUTTON_TEXT = "PRIMARY_BUTTON_TEXT";
        String SECONDARY_BUTTON_TEXT = "SECONDARY_BUTTON_TEXT";
        String ICON = "ICON";
        String BYTE_ARRAY_IMAGE = "BYTE_ARRAY_IMAGE";


        String USER_FINGER_INDEX = "dedoUsuarioIndex";
        String USER_FINGER_ENROLL = "dedoEnrolado";
        String CURRENT_STATE = "CURRENT_STATE";
        String ENROLLMENT_STATUS = "estadoEnrolamiento";
        String DEDO_ENROLL_KEY = "dedoUsuario";


        String REVERSE = "REVERSE";
        String PORTRAIT = "PORTRAIT";

        String IMFROMSERVICE = "IMFROMSERVICE";


        String ENROLADO = "enrolado";

        String CODIGO_AUDITORIA = "codigoAuditoria";
        String NUMERO_AUDITORIA = "numeroAuditoria";
        String TIPO_LECTOR = "tipoLector";

        String URL_TRASPASO = "urlTraspaso";
        String PREVIRED = "PREVIRED";
        String TRASPASO = "TRASPASO";
        String QUANTITY = "quantity";
        String FIRMA = "firma";
        String IDENTIDAD_VERIFICADA = "identidadVerificada";

        String COLOR_TITLE = "COLOR_TITLE";
        String COLOR_PRIMARY = "COLOR_PRIMARY";
        String COLOR_PRIMARY_DARK = "COLOR_PRIMARY_DARK";
        String COLOR_SUBTITLE = "COLOR_SUBTITLE";

        String DESCRIPCION = "DESCRIPCION";

        //Constantes bundle
        String BARCODE = "BARCODE";
        String CEDULA = "CEDULA";
        /**
         * RUT_MIN, DV_MIN, PROPOSITO_MIN, BARCODE_MIN and TYPE_MIN differ from RUT, DV, PROPOSITO,
         * BARCODE and TYPE only in letter case, and that is enough to make them separate keys.
         */
        String RUT_MIN = "rut";
        String DV = "DV";
        String DV_MIN = "dv";
        String NOMBRE = "nombre";
        String APELLIDOS = "apellidos";
        String FECHA_NACIMIENTO = "fechaNac";
        String FECHA_VENCIMIENTO = "fechaVencimiento";
        String VER_TYPE = "tipo_verificacion";
        String VER_DATE = "fecha_verificacion";
        String PROPOSITO = "PROPOSITO";
        String PROPOSITO_MIN = "proposito";
        String BARCODE_MIN = "barcode";
        String TYC = "TyC";
        String TERMS = "TERMS";
        String EXTENDED_MOC = "EXTENDED_MOC";
        String SERIE = "SERIE";
        String RETRATO = "retrato";
        String SIGNATURE_PNG = "SIGNATURE_PNG";
        String ID_PROV = "identificacion_proveedor";
        String INTENTOS = "INTENTOS";
        String SEXO = "sexo";
        String TYPE = "TYPE";
        String TYPE_MIN = "type";
        String CODE = "code";
        String JSONDATA = "jsonData";
        String ORIENTACION = "ORIENTACION";
        String ADICIONAL = "ADICIONAL";
        String NUMERO_SERIE_HUELLERO = "serialNumber";
        String SKIP_TERMS = "SKIP_TERMS";
        String ESTADO_CEDULA = "estado_cedula";
        String VIGENCIA = "VIGENCIA";
        String ESTADO = "ESTADO";
        String ESTADO_AUDITORIA = "ESTADO_AUDITORIA";
        String CODIGO_RESPUESTA = "CODIGO_RESPUESTA";
        String AUDITORIA = "AUDITORIA";
        String TRACK_ID = "trackId";
    }

    /**
     * ReturnValue holds result values rather than keys. REGISTRADA and NO_REGISTRADA are distinct
     * strings, so an exact equals check tells them apart.
     */
    interface ReturnValue {
        String NO_REGISTRADA = "NO_REGISTRADA";
        String REGISTRADA = "REGISTRADA";
    }
}
