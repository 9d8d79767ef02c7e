/*
 * Runs enrolment from the ENROLLMENT_BASE intent, with the RUT and DV extras. Each test attaches
 * the fingerprint reader with or without USB permission and places a finger image. enrol() then
 * starts the activity and accepts the terms bottom sheet, after which any pending permission
 * request is answered. The result intent, and the audit that the server stored, are checked for a
 * successful enrolment, for a finger that never matches, and for denied USB access.
 * ShadowUsbPermissionDialog is registered for every test through @Config.
 */
package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.Simulation;
import cl.evravo.autentiamovil.usb.ShadowUsbPermissionDialog;
import cl.evravo.common.ReturnCode;

/** Enrolment from the ENROLLMENT_BASE intent, the reader's USB permission asked on its way. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbPermissionDialog.class)
public class EnrollmentActivityTest {

    /**
     * Runs before each test, so every enrolment finds terms to show and accept.
     */
    @Before
    public void configure() {
        // the terms that a first start stores with the configuration
        Simulation.configured().setString("TERMS_AND_CONDITIONS", "{\"terminos\":\"Acepto el enrolamiento\"}");
    }

    @Test
    public void aFirstRunGrantsTheReaderAndEnrolsFourGoodCaptures() throws Exception {
        // false attaches the reader without permission, so the activity has to ask for it.
        Simulation.attachReader(false);
        Simulation.putFinger("p15678432_6.png");
        EnrollmentActivity activity = enrol(15678432, "K");
        // Permission is granted only after the terms are accepted; the captures then go ahead
        // until the activity finishes.
        Simulation.answerUsbRequest(activity, true);
        Simulation.runUntil(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(ReturnCode.EXITO.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
        assertTrue(result.getBooleanExtra("estadoEnrolamiento", false));
        assertEquals(Simulation.SERIAL, result.getStringExtra("serialNumber"));
        // The left thumb is reported as index "5". The audit's rut joins the RUT and DV extras as
        // "15678432-K", and its dedoId matches the index.
        assertEquals("5", result.getStringExtra("dedoUsuarioIndex"));
        assertEquals(activity.getString(R.string.left_thumb_name), result.getStringExtra("dedoEnrolado"));
        JSONObject audit = Simulation.server().audit(result.getStringExtra("codigoAuditoria"));
        assertEquals("15678432-K", audit.getString("rut"));
        assertEquals("5", audit.getString("dedoId"));
    }

    @Test
    public void anotherPersonsFingerFailsUntilTheSeventhAttemptEndsIt() throws Exception {
        // true attaches the reader already permitted, so no USB request has to be answered.
        Simulation.attachReader(true);
        Simulation.putFinger("p12345678_2.png");
        EnrollmentActivity activity = enrol(15678432, "K");
        // No further input is given: every capture of the other person's finger fails, and the
        // activity ends by itself once the attempts run out.
        Simulation.runUntil(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        int code = ReturnCode.VERIFICATION_SUPERADO_INTENTOS_VERIFICACION.getCode();
        assertEquals(code, result.getIntExtra("CODIGO_RESPUESTA", -1));
        // The server's audit stores the same failure code, as a string, in resultado.
        assertEquals(String.valueOf(code), Simulation.server().audit(result.getStringExtra("codigoAuditoria")).getString("resultado"));
    }

    @Test
    public void deniedUsbAccessEndsWithItsCode() throws Exception {
        Simulation.attachReader(false);
        EnrollmentActivity activity = enrol(15678432, "K");
        Simulation.answerUsbRequest(activity, false);

        // A denial finishes the activity immediately, so no waiting is needed before checking.
        assertTrue(activity.isFinishing());
        assertEquals(ReturnCode.ACCESO_HUELLERO_DENEGADO.getCode(),
                shadowOf(activity).getResultIntent().getIntExtra("CODIGO_RESPUESTA", -1));
    }

    /** Sends the intent as another app does and accepts the terms sheet. */
    private static EnrollmentActivity enrol(int rut, String dv) {
        // RUT goes as an int and DV as a String, as another app would send them.
        Intent intent = new Intent("cl.evravo.operacion.ENROLLMENT_BASE").putExtra("RUT", rut).putExtra("DV", dv);
        EnrollmentActivity activity = Simulation.<EnrollmentActivity>start(intent).get();
        // Idling lets the terms bottom sheet be added, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment terms = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BOTTOM_SHEET_DIALOG");
        terms.getDialog().findViewById(R.id.acceptButton).performClick();
        // Idles again so the effects of the accept click run before the caller answers USB or
        // waits.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
