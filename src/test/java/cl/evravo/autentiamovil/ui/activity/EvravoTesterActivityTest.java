/*
 * Clicks the tester screen's buttons with a configured app, a reader that is already permitted,
 * and NFC switched on. Results are read either from the latest message dialog through message(),
 * or from the arguments of the TEST_RESULT fragment. The chip test goes furthest. It answers the
 * barcode scan, builds InfoNFCActivity from the intent that follows, presents a chip card through
 * ShadowChipIsoDep, and passes the chip activity's result back. The audit stored on the server
 * must then carry the card's dates.
 */
package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.Simulation;
import cl.evravo.autentiamovil.nfc.ShadowChipIsoDep;
import cl.evravo.autentiamovil.ui.fragment.TestResultFragment;
import cl.evravo.stubs.card.ChipCedula;

/** The tester's buttons, as the drawer's nav_test opens the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowChipIsoDep.class)
public class EvravoTesterActivityTest {
    private EvravoTesterActivity activity;

    @Before
    public void setUp() {
        Simulation.configured();
        // true gives the reader permission up front. nfcOn must come before the activity starts,
        // because reader mode is enabled from the started activity.
        Simulation.attachReader(true);
        ShadowChipIsoDep.nfcOn();
        // Addressed by package and class name, the way the drawer's nav_test item would open it.
        activity = Simulation.<EvravoTesterActivity>start(new Intent().setClassName("cl.evravo.autentiamovil",
                EvravoTesterActivity.class.getName())).get();
    }

    @Test
    public void theConnectionTestReachesTheService() {
        activity.findViewById(R.id.bt_verifica_base).performClick();
        // The connection test first shows a progress dialog, for which message() returns "", so
        // the test waits for the result dialog's text.
        Simulation.runUntil(() -> !message().isEmpty());
        // The expected text is the success message with the server's base URL appended.
        assertEquals(activity.getString(R.string.inet_connection_success_message) + Simulation.server().baseUrl(), message());
    }

    @Test
    public void theBarcodeTestListsTheScannersResult() {
        activity.findViewById(R.id.bt_barcode).performClick();
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("cl.evravo.operacion.BARCODE", scan.intent.getAction());
        // With only a run extra, the dialog lists it as "key : value" followed by a blank line,
        // which gives "run : 12345678-5\n\n".
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("run", "12345678-5"));
        Simulation.runUntil(() -> !message().isEmpty());
        assertEquals("run : 12345678-5\n\n", message());
    }

    @Test
    public void theReaderTestShowsTheCapturedFingerAndTheSerial() {
        Simulation.putFinger("p12345678_2.png");
        activity.findViewById(R.id.bt_fingerprint).performClick();
        // Capture runs asynchronously, so the test waits for the TEST_RESULT fragment to appear.
        Simulation.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TEST_RESULT") != null);
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("TEST_RESULT");
        Bundle arguments = shown.getArguments();
        assertTrue(shown instanceof TestResultFragment);
        // The title names the reader's serial, and the captured image bytes must not be empty.
        assertTrue(arguments.getString("FRAGMENT_TITLE").contains(Simulation.SERIAL));
        assertTrue(arguments.getByteArray("BYTE_ARRAY_IMAGE").length > 0);
        // The back button must finish the tester screen.
        activity.findViewById(R.id.bt_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theChipTestAuditsTheCardsDatesAndShowsTheHolder() throws Exception {
        activity.findViewById(R.id.bt_cedula_nueva).performClick();
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The new-card button first starts a scan. Its barcode answer makes the tester start the
        // chip reading for a result.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode",
                "https://portal.sidiv.registrocivil.cl/docstatus?RUN=12345678-5&type=CEDULA&serial=100000001&mrz=100000001885031493103142"));
        IntentForResult info = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric only records that start, so the test builds and sets up InfoNFCActivity
        // itself.
        InfoNFCActivity chip = Robolectric.buildActivity(InfoNFCActivity.class, info.intent).setup().get();
        // The card is presented after setup, so the reader mode enabled there finds the tag and
        // its exchanges go to the chip.
        ShadowChipIsoDep.present(ChipCedula.of("12345678-5"));
        // Idling lets the chip exchanges and the activity's handling of them finish before its
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(info.intent, shadowOf(chip).getResultCode(), shadowOf(chip).getResultIntent());
        Simulation.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TEST_RESULT") != null);
        Bundle arguments = activity.getSupportFragmentManager().findFragmentByTag("TEST_RESULT").getArguments();
        assertEquals("NFC", arguments.getString("TYPE"));
        assertTrue(arguments.getString("FRAGMENT_TITLE").contains("MARIA JOSE GONZALEZ ROJAS"));
        // the audit's description JSON, as the server stored it, carries the card's dates
        JSONObject audit = Simulation.server().audit(arguments.getString("codigoAuditoria").replace("Auditoría: ", ""));
        JSONObject descripcion = new JSONObject(audit.getString("descripcion"));
        assertEquals("LECTURA_CHIP_CEDULA", descripcion.getString("type"));
        assertEquals("850314", descripcion.getString("fechaNac"));
        assertEquals("310314", descripcion.getString("fechaVenc"));
    }

    /** The text of the message dialog shown last, or "" while none (or only a progress dialog) is shown. */
    private static String message() {
        // ProgressDialog is itself an AlertDialog, so it has to be excluded explicitly.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
