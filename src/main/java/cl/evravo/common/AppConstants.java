package cl.evravo.common;

/**
 * Constantes de la aplicación
 */
public interface AppConstants {

}
