package cl.evravo.common;

/**
 * Estado de resolución
 */
public enum ResultStatus {
    /**
     * resolución válida
     */
    OK,
    /**
     * resolución errada
     */
    ERROR,
    /**
     * resolución cancelada
     */

    CANCELADO, PENDIENTE, NO_OK;


}
