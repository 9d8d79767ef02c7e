package cl.evravo.autentiamovil.usb;

import static org.junit.Assert.assertNotNull;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import cl.evravo.autentiamovil.Simulation;

/**
 * UsbManager.requestPermission as Android runs it: the system shows its dialog and answers through
 * the PendingIntent that the app gave, filling in the device and the answer. Tests that use it
 * register it with {@code @Config(shadows = ShadowUsbPermissionDialog.class)}.
 */
@Implements(UsbManager.class)
public class ShadowUsbPermissionDialog extends ShadowUsbManager {
    private static ShadowUsbPermissionDialog asked;
    private static UsbDevice device;
    private static PendingIntent answer;

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        asked = this;
        ShadowUsbPermissionDialog.device = device;
        answer = pi;
    }

    /** The user taps Allow or Deny: an allowed device is granted, then the app's PendingIntent is sent. */
    public static void answer(boolean allow) throws PendingIntent.CanceledException {
        assertNotNull("no permission asked", answer);
        if (allow) asked.grantPermission(device);
        PendingIntent pending = answer;
        answer = null;
        pending.send(Simulation.context(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allow));
    }
}
