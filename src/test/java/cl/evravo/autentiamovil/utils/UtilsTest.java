/*
 * Checks Utils.validaRutDV against RUT bodies with known check digits: three correct pairs, one of
 * them a lowercase 'k', must pass, and two wrong digits must fail.
 */
package cl.evravo.autentiamovil.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void checkDigitsOfTheRut() {
        assertTrue(Utils.validaRutDV(12345678, '5'));
        assertTrue(Utils.validaRutDV(15678432, 'k'));
        assertTrue(Utils.validaRutDV(11111111, '1'));
        assertFalse(Utils.validaRutDV(12345678, '4'));
        assertFalse(Utils.validaRutDV(15678432, '0'));
    }
}
