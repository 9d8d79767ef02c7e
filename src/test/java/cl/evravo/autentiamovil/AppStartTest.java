package cl.evravo.autentiamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;
import cl.evravo.autentiamovil.ui.activity.NavigationMenuActivity;
import cl.evravo.autentiamovil.ui.activity.UsbDeviceAccessRequestActivity;

/**
 * The start: the launcher resolved from the manifest, on a device with the simulated reader,
 * pointed at the stand-in server. `mvn test -Dtest=AppStartTest` prints what the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartLoadsTheConfigurationAndReservesAudits() {
        EvravoPreferences preferences = Simulation.pointAtServer();
        Simulation.attachReader(true);
        Auditoria_.deleteAllAudit();
        // Resolving the launcher through the package manager tests the manifest's launcher entry,
        // not a hard-coded activity class.
        ActivityController<Activity> first = Simulation.start(launcher());

        // The user grants the permissions asked for and accepts the restart it announces.
        String[] permissions = shadowOf(first.get()).getLastRequestedPermission().requestedPermissions;
        shadowOf(first.get().getApplication()).grantPermissions(permissions);
        // Request code 21 matches the app's permission request; new int[n] is all zeros, which is
        // PERMISSION_GRANTED for every entry.
        first.get().onRequestPermissionsResult(21, permissions, new int[permissions.length]);
        // Pausing and resuming lets the activity react to the granted permissions; the dialog that
        // follows is the restart announcement.
        first.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click before started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent phoenix;
        // Started intents are drained one by one until the one carrying the restart list; any
        // intents queued before it are skipped.
        do phoenix = shadowOf(first.get()).getNextStartedActivity(); while (!phoenix.hasExtra("phoenix_restart_intents"));
        // The first intent in the restart list is the activity that the restarted app opens.
        ArrayList<Intent> rebirth = phoenix.getParcelableArrayListExtra("phoenix_restart_intents");

        // The restarted app asks for the reader and loads the configuration once access is given.
        NavigationMenuActivity second = Robolectric.buildActivity(NavigationMenuActivity.class, rebirth.get(0)).setup().get();
        // The restarted menu asks for reader access through an activity started for result; its
        // result is then fed back by hand.
        IntentForResult access = shadowOf(second).getNextStartedActivityForResult();
        UsbDeviceAccessRequestActivity usb = Robolectric.buildActivity(UsbDeviceAccessRequestActivity.class, access.intent).setup().get();
        shadowOf(second).receiveResult(access.intent, shadowOf(usb).getResultCode(), shadowOf(usb).getResultIntent());
        // Twenty is the number of audit numbers that the first start reserves.
        Simulation.runUntil(() -> Auditoria_.getAuditCount() == 20);
        assertEquals("EVRAVO", preferences.getString("INSTITUTION"));
        assertEquals(Simulation.SERIAL, preferences.getString("FINGERPRINT_SERIAL_NUMBER"));
        assertEquals("00002", preferences.getString("DATA_CONFIGURATION"));

        // It restarts into the home screen, which shows the reserved audits.
        NavigationMenuActivity home = Robolectric.buildActivity(NavigationMenuActivity.class,
                shadowOf(second).getNextStartedActivity()).setup().get();
        // Simulation.texts brackets each visible text, so "[20]" matches a label showing exactly
        // 20.
        Simulation.runUntil(() -> Simulation.texts(home.getWindow().getDecorView()).contains("[20]"));
        System.out.println("The launcher shows: " + Simulation.texts(home.getWindow().getDecorView()));
    }

    @Test
    public void aPermissionDeniedForGoodIsNotAskedAgainAndTheStartGoesOn() {
        Simulation.pointAtServer();
        Simulation.attachReader(true);
        ActivityController<Activity> first = Simulation.start(launcher());

        // The user denies the first permission with "don't ask again" and grants the others.
        PermissionsRequest request = shadowOf(first.get()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // PERMISSION_DENIED is -1; the other entries stay 0, so only the first permission is
        // refused.
        results[0] = PackageManager.PERMISSION_DENIED;
        first.get().onRequestPermissionsResult(21, request.requestedPermissions, results);
        // The same request object proves no new permission request was made after the denial.
        assertSame(request, shadowOf(first.get()).getLastRequestedPermission());
        first.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Restricting the intent to the app's package keeps resolution from matching another app's
     * launcher.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cl.evravo.autentiamovil");
    }
}
