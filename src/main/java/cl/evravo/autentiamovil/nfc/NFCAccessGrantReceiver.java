/*
 * The three outcomes of an NFC access request, as reported by processAccessGrant.
 */
package cl.evravo.autentiamovil.nfc;

public interface NFCAccessGrantReceiver {

    void onNFCAccessGranted();

    void onNFCAccessDenied();

    void onNFCAccessError();
}
