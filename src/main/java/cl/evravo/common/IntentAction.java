/*
 * Holds one intent action string, distinct from the Key.BARCODE extra name despite the shared
 * constant name.
 */
package cl.evravo.common;

public interface IntentAction {
    String BARCODE = "cl.evravo.operacion.BARCODE";
}
