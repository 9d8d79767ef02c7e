/*
 * Checked exception with only a message; buildMRZKey throws it for a wrong-length MRZ.
 */
package cl.evravo.autentiamovil.utils.eid;

public class MRTDError extends Exception {
	private static final long serialVersionUID = 1L;

	public MRTDError(String message) {
        super(message);
    }
}
