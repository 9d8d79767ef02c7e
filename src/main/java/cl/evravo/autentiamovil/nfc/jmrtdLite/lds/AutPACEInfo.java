package cl.evravo.autentiamovil.nfc.jmrtdLite.lds;

import org.jmrtd.lds.PACEInfo;

import java.security.spec.AlgorithmParameterSpec;

public final class AutPACEInfo {

    private AutPACEInfo() {
    }

    /** The standard domain parameters with this id (ICAO 9303 part 11; 15 is NIST P-384). */
    public static AlgorithmParameterSpec toParameterSpec(int parameterId) {
        return PACEInfo.toParameterSpec(parameterId);
    }
}
