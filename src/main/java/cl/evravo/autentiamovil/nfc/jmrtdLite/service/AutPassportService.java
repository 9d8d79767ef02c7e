package cl.evravo.autentiamovil.nfc.jmrtdLite.service;

import cl.evravo.autentiamovil.nfc.jmrtdLite.data.AutPACEKeySpec;
import cl.evravo.autentiamovil.nfc.jmrtdLite.exception.AutPACEException;
import cl.evravo.autentiamovil.nfc.jmrtdLite.result.AutPACEResult;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.PACEException;
import org.jmrtd.PassportService;
import org.jmrtd.protocol.PACEResult;

import java.security.spec.AlgorithmParameterSpec;

/**
 * JMRTD's PassportService reduced to what the match on card of the newest ID card needs: PACE,
 * then commands sent as they are, protected by the caller through getWrapper().
 */
public class AutPassportService {

    private final PassportService mService;
    private AutSecureMessagingWrapper mWrapper;

    public AutPassportService(CardService service, int maxTranceiveLengthForSecureMessaging, int maxBlockSize,
                              boolean isSFIEnabled, boolean shouldCheckMAC) {
        mService = new PassportService(service, maxTranceiveLengthForSecureMessaging, maxBlockSize,
                isSFIEnabled, shouldCheckMAC);
    }

    public void open() throws CardServiceException {
        mService.open();
    }

    public boolean isOpen() {
        return mService.isOpen();
    }

    public void close() {
        mService.close();
    }

    /**
     * PACE with the given mapping/agreement oid and domain parameters. MSE:Set AT carries no
     * domain parameter id (the card's own set is used), as in JMRTD's three-argument doPACE.
     */
    public AutPACEResult doPACE(AutPACEKeySpec keySpec, String oid, AlgorithmParameterSpec params)
            throws AutPACEException, CardServiceException {
        try {
            PACEResult result = mService.doPACE(keySpec, oid, params, null);
            mWrapper = new AutSecureMessagingWrapper(result.getWrapper());
            return new AutPACEResult(result);
        } catch (PACEException e) {
            throw new AutPACEException(e);
        }
    }

    /** The secure messaging of the last PACE; null before it. */
    public AutSecureMessagingWrapper getWrapper() {
        return mWrapper;
    }

    /** Sends the command unchanged. */
    public ResponseAPDU transmit(CommandAPDU command) throws CardServiceException {
        return mService.transmit(command);
    }
}
