/*
 * Asks for an ID card's status either with a BARCODE extra holding the card's QR, or with SERIE
 * and RUT extras, and reads the result once the activity finishes with RESULT_OK. The QR path runs
 * with the reader not yet permitted: the helper pauses the activity, answers the USB request and
 * resumes it, as when the app returns to the front. Other tests map several cards to their error
 * codes, check a missing or wrong RUT, and check that resetting FingerprintManager's static reader
 * keeps the stored offline evidence.
 */
package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import cl.evravo.autentiamovil.Simulation;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.reader.FingerprintManager;
import cl.evravo.autentiamovil.realmObjects.Evidence_;
import cl.evravo.autentiamovil.usb.ShadowUsbPermissionDialog;
import cl.evravo.common.ReturnCode;

/** Another app asks for an ID card's status with its barcode, or with SERIE and RUT. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbPermissionDialog.class)
public class IdentityCardStatusActivityTest {
    /**
     * The QR of a valid new card; the server must answer VIGENTE for it.
     */
    private static final String QR = "https://portal.sidiv.registrocivil.cl/docstatus?RUN=12345678-5&type=CEDULA&serial=100000001&mrz=100000001185031493001016";

    @Before
    public void setUp() {
        Simulation.configured();
    }

    @Test
    public void theQrOfAValidCardAfterTheReaderPermissionIsGiven() throws Exception {
        // The user allows the reader, so the request goes on to the card's status.
        Intent result = statusAnsweringTheReader(true);
        assertEquals("OK", result.getStringExtra("ESTADO"));
        assertEquals(ReturnCode.EXITO.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
        assertEquals("VIGENTE", result.getStringExtra("estado_cedula"));
    }

    @Test
    public void aRefusedReaderEndsTheRequest() throws Exception {
        Intent result = statusAnsweringTheReader(false);
        assertEquals(ReturnCode.ACCESO_HUELLERO_DENEGADO.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
    }

    @Test
    public void aFreshProcessWithTheSameReaderKeepsTheStoredEvidence() throws Exception {
        // Clearing the static field makes FingerprintManager start without a reader, as in a new
        // process, and the same reader is then attached again.
        ReflectionHelpers.setStaticField(FingerprintManager.class, "mUsbFingerprintClass", null);
        Simulation.attachReader(true);
        Evidence_.deleteAllEvidences();
        Simulation.runUntil(() -> Evidence_.getEvicenceCount() == 0);
        // Exactly one offline evidence record, for audit "1", exists before the request.
        Simulation.storeOfflineEvidence("1");

        Intent result = result(Simulation.start(explicit().putExtra("SERIE", "100000001").putExtra("RUT", "12345678-5")).get());
        assertEquals("VIGENTE", result.getStringExtra("estado_cedula"));
        // The request must leave that record in place, and the stored DATA_CONFIGURATION must read
        // "00002" afterwards.
        assertEquals(1, Evidence_.getEvicenceCount());
        assertEquals("00002", new EvravoPreferences(Simulation.context()).getString("DATA_CONFIGURATION"));
    }

    @Test
    public void cardsThatAreNotValidAreMappedToTheirErrors() {
        Simulation.attachReader(true);
        // cards[i] holds SERIE and RUT and codes[i] the expected error. For example, i = 2 sends
        // 100000004 with 9876543-3 and expects ERROR_CEDULA_BLOQUEADA.
        String[][] cards = {{"100000002", "15678432-K"}, {"100000003", "15678432-K"}, {"100000004", "9876543-3"}};
        ReturnCode[] codes = {ReturnCode.ERROR_CEDULA_BLOQUEADA_TEMPORAL, ReturnCode.ERROR_CEDULA_NO_VIGENTE, ReturnCode.ERROR_CEDULA_BLOQUEADA};
        for (int i = 0; i < cards.length; i++) {
            Intent result = result(Simulation.start(explicit().putExtra("SERIE", cards[i][0]).putExtra("RUT", cards[i][1])).get());
            assertEquals("ERROR", result.getStringExtra("ESTADO"));
            assertEquals(codes[i].getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
        }
    }

    @Test
    public void aMissingRutIsInvalidAndAWrongOneFindsNoCard() {
        Simulation.attachReader(true);
        // Without a RUT the request is rejected as RUT_INVALIDO.
        Intent result = result(Simulation.start(explicit().putExtra("SERIE", "100000001")).get());
        assertEquals(ReturnCode.RUT_INVALIDO.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
        // The same number with another DV finds no card and gives ERROR_GENERICO rather than
        // RUT_INVALIDO.
        result = result(Simulation.start(explicit().putExtra("SERIE", "100000001").putExtra("RUT", "12345678-0")).get());
        assertEquals(ReturnCode.ERROR_GENERICO.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
    }

    /** The QR's status asked with the reader not yet allowed; the app comes back to the front with the user's answer. */
    private static Intent statusAnsweringTheReader(boolean allow) throws Exception {
        Simulation.attachReader(false);
        ActivityController<Activity> controller = Simulation.start(explicit().putExtra("BARCODE", QR));
        Activity activity = controller.get();
        // The activity is paused before the answer and resumed after it, so it handles the
        // permission the way it does on returning to the front.
        controller.pause();
        Simulation.answerUsbRequest(activity, allow);
        controller.resume();
        return result(activity);
    }

    private static Intent explicit() {
        return new Intent().setClassName("cl.evravo.autentiamovil", IdentityCardStatusActivity.class.getName());
    }

    /**
     * Waits for the activity to finish. Errors also end with RESULT_OK, and their code is carried
     * in the result intent.
     */
    private static Intent result(Activity activity) {
        Simulation.runUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }
}
