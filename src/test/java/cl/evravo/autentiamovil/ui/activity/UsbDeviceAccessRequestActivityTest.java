package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cl.evravo.autentiamovil.Simulation;
import cl.evravo.autentiamovil.usb.ShadowUsbPermissionDialog;
import cl.evravo.common.ReturnCode;

/** J15: a verification finds the reader without USB permission, and the user answers Android's dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbPermissionDialog.class)
public class UsbDeviceAccessRequestActivityTest {

    @Test
    public void allowedTheVerificationGoesOnToCaptureAndVerify() throws Exception {
        Intent result = verifyAnswering(true);
        assertTrue(result.getBooleanExtra("identidadVerificada", false));
        assertEquals(ReturnCode.EXITO.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
    }

    @Test
    public void deniedTheVerificationEndsWithItsCode() throws Exception {
        Intent result = verifyAnswering(false);
        assertFalse(result.getBooleanExtra("identidadVerificada", true));
        assertEquals(ReturnCode.ACCESO_HUELLERO_DENEGADO.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
    }

    private static Intent verifyAnswering(boolean allow) throws Exception {
        Simulation.configured();
        Simulation.attachReader(false);
        Simulation.putFinger("p12345678_2.png");
        Activity activity = Simulation.start(new Intent("cl.evravo.operacion.VERIFICAR_IDENTIDAD")
                .putExtra("RUT", 12345678).putExtra("DV", "5").putExtra("SKIP_TERMS", true)).get();
        Simulation.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Simulation.answerUsbRequest(activity, allow);
        Simulation.runUntil(activity::isFinishing);
        return shadowOf(activity).getResultIntent();
    }
}
