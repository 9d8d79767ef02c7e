/*
 * Robolectric tests of a verification that finds the reader without USB permission and opens
 * UsbDeviceAccessRequestActivity for a result. verificationAskingForTheReader configures the app,
 * attaches the reader without permission, places an enrolled finger and starts
 * VERIFICAR_IDENTIDAD, waiting until the access activity is requested. The tests then answer the
 * permission dialog through ShadowUsbPermissionDialog: allowed, the capture and match go on;
 * denied, the verification ends with its code; and the answer must still reach an access activity
 * recreated while the dialog shows.
 */
package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cl.evravo.autentiamovil.Simulation;
import cl.evravo.autentiamovil.usb.ShadowUsbPermissionDialog;
import cl.evravo.common.ReturnCode;

/** A verification finds the reader without USB permission, and the user answers Android's dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbPermissionDialog.class)
public class UsbDeviceAccessRequestActivityTest {

    @Test
    public void allowedTheVerificationGoesOnToCaptureAndVerify() throws Exception {
        // Allowing lets the capture run with the enrolled finger placed earlier, so the identity
        // is verified with EXITO.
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

    @Test
    public void recreatedWhileTheDialogShowsTheAnswerStillArrives() throws Exception {
        // The access activity is built from the captured intent and recreated before the answer,
        // so the answer has to reach the new instance.
        Activity activity = verificationAskingForTheReader();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<UsbDeviceAccessRequestActivity> access =
                Robolectric.buildActivity(UsbDeviceAccessRequestActivity.class, request.intent).setup();
        access.recreate();
        ShadowUsbPermissionDialog.answer(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(access.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(access.get()).getResultCode());
    }

    private static Activity verificationAskingForTheReader() {
        Simulation.configured();
        // false attaches the reader without USB permission, which makes the verification ask for
        // it.
        Simulation.attachReader(false);
        Simulation.putFinger("p12345678_2.png");
        Activity activity = Simulation.start(new Intent("cl.evravo.operacion.VERIFICAR_IDENTIDAD")
                .putExtra("RUT", 12345678).putExtra("DV", "5").putExtra("SKIP_TERMS", true)).get();
        // The request is started off the main thread's immediate path, so the test waits until one
        // shows up.
        Simulation.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return activity;
    }

    private static Intent verifyAnswering(boolean allow) throws Exception {
        Activity activity = verificationAskingForTheReader();
        // Answers the permission on the activity's behalf, then waits for the verification to
        // finish with its result.
        Simulation.answerUsbRequest(activity, allow);
        Simulation.runUntil(activity::isFinishing);
        return shadowOf(activity).getResultIntent();
    }
}
