package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.Simulation;
import cl.evravo.autentiamovil.ui.fragment.TestResultFragment;

/** J16: the tester's buttons, as the drawer's nav_test opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class EvravoTesterActivityTest {
    private EvravoTesterActivity activity;

    @Before
    public void setUp() {
        Simulation.configured();
        Simulation.attachReader(true);
        activity = Simulation.<EvravoTesterActivity>start(new Intent().setClassName("cl.evravo.autentiamovil",
                EvravoTesterActivity.class.getName())).get();
    }

    @Test
    public void theConnectionTestReachesTheService() {
        activity.findViewById(R.id.bt_verifica_base).performClick();
        Simulation.runUntil(() -> !message().isEmpty());
        assertEquals(activity.getString(R.string.inet_connection_success_message) + Simulation.server().baseUrl(), message());
    }

    @Test
    public void theBarcodeTestListsTheScannersResult() {
        activity.findViewById(R.id.bt_barcode).performClick();
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("cl.evravo.operacion.BARCODE", scan.intent.getAction());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("run", "12345678-5"));
        Simulation.runUntil(() -> !message().isEmpty());
        assertEquals("run : 12345678-5\n\n", message());
    }

    @Test
    public void theReaderTestShowsTheCapturedFingerAndTheSerial() {
        Simulation.putFinger("p12345678_2.png");
        activity.findViewById(R.id.bt_fingerprint).performClick();
        Simulation.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TEST_RESULT") != null);
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("TEST_RESULT");
        Bundle arguments = shown.getArguments();
        assertTrue(shown instanceof TestResultFragment);
        assertTrue(arguments.getString("FRAGMENT_TITLE").contains(Simulation.SERIAL));
        assertTrue(arguments.getByteArray("BYTE_ARRAY_IMAGE").length > 0);
        activity.findViewById(R.id.bt_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The text of the message dialog shown last, or "" while none (or only a progress dialog) is shown. */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
