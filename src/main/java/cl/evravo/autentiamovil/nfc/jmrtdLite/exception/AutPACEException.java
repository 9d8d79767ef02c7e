package cl.evravo.autentiamovil.nfc.jmrtdLite.exception;

import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.PACEException;

/**
 * PACE failed: the card refused a step, or the keys did not agree.
 */
public class AutPACEException extends CardServiceException {
    private static final long serialVersionUID = 1L;

    public AutPACEException(PACEException cause) {
        super(cause.getMessage(), cause, cause.getSW());
    }
}
