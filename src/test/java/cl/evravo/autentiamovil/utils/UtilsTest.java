package cl.evravo.autentiamovil.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cl.evravo.autentiamovil.data.QrData;

public class UtilsTest {

    @Test
    public void checkDigitsOfTheRut() {
        assertTrue(Utils.validaRutDV(12345678, '5'));
        assertTrue(Utils.validaRutDV(15678432, 'k'));
        assertTrue(Utils.validaRutDV(11111111, '1'));
        assertFalse(Utils.validaRutDV(12345678, '4'));
        assertFalse(Utils.validaRutDV(15678432, '0'));
    }

    @Test
    public void theNewCardsQrIsParsed() throws Exception {
        QrData qr = new QrData("https://portal.sidiv.registrocivil.cl/docstatus?RUN=12345678-5&type=CEDULA&serial=100000001&mrz=100000001185031493001016");
        assertEquals("12345678-5", qr.getRun());
        assertEquals("100000001", qr.getSerial());
        assertEquals("100000001185031493001016", qr.getMrz());

        QrData other = new QrData("no es un QR de cédula");
        assertNull(other.getRun());
    }
}
