/*
 * Receives the three possible outcomes of a fingerprint-reader USB access request.
 */
package cl.evravo.autentiamovil.reader;

public interface FingerprintGrantReceiver {
	void onFingerprintAccessGranted();
	void onFingerprintAccessDenied();
	void onFingerprintAccessError();
}
