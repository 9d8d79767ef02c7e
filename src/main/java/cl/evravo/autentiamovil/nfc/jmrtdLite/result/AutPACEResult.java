package cl.evravo.autentiamovil.nfc.jmrtdLite.result;

import org.jmrtd.protocol.PACEResult;

/**
 * The outcome of PACE (algorithms, keys and the secure-messaging wrapper it set up).
 */
public class AutPACEResult {

    private final PACEResult mResult;

    public AutPACEResult(PACEResult result) {
        mResult = result;
    }

    @Override
    public String toString() {
        return mResult.toString();
    }
}
