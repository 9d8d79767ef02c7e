package cl.evravo.autentiamovil.nfc.jmrtdLite.service;

import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.protocol.SecureMessagingWrapper;

/**
 * Secure messaging of the PACE session, for the match-on-card commands that the caller builds.
 */
public class AutSecureMessagingWrapper {

    private final SecureMessagingWrapper mWrapper;

    AutSecureMessagingWrapper(SecureMessagingWrapper wrapper) {
        mWrapper = wrapper;
    }

    /**
     * Builds the command CLA INS P1 P2 Lc data Le and protects it (DO87 with the data, DO97 with
     * Le, DO8E). le 0 is Le 00, up to 256 bytes in the answer.
     */
    public CommandAPDU wrapAvailableFingerprint(int cla, int ins, int p1, int p2, byte[] data, int le) {
        return mWrapper.wrap(new CommandAPDU(cla, ins, p1, p2, data, le == 0 ? 256 : le));
    }

    /** An answer with no data is a bare status word (the card protects no error such as 6988): it comes back as it is. */
    public ResponseAPDU unwrap(ResponseAPDU response) {
        if (response.getData().length == 0) {
            return response;
        }
        return mWrapper.unwrap(response);
    }
}
