package cl.evravo.common;

/**
 * Extras that every operation returns; the values are those of BundleExtras.Key.
 */
public interface CommonOutExtras {
    String ESTADO = BundleExtras.Key.ESTADO;
    String CODIGO_RESPUESTA = BundleExtras.Key.CODIGO_RESPUESTA;
    String DESCRIPCION = BundleExtras.Key.DESCRIPCION;
}
