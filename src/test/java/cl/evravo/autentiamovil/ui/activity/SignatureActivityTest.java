/*
 * Robolectric tests of SignatureActivity started by another app with a RUT, check digit and terms
 * text. sign draws one stroke on the pad through touch events; the tests then check that the send
 * button is enabled only while the pad holds a stroke, and that sending ends with an audited FIRMA
 * operation and a Base64 PNG in the result.
 */
package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.Simulation;
import cl.evravo.common.ReturnCode;

/** Another app asks for a handwritten signature of a person. */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {
    private Activity activity;

    @Before
    public void setUp() {
        Simulation.configured();
        // The RUT is an int and the check digit a char, the extra types the activity reads.
        Intent intent = new Intent().setClassName("cl.evravo.autentiamovil", SignatureActivity.class.getName())
                .putExtra("RUT", 12345678).putExtra("DV", '5').putExtra("TERMS", "Firmo el contrato");
        activity = Simulation.start(intent).get();
    }

    @Test
    public void theSignatureIsAuditedAndReturnedAsPng() throws Exception {
        sign();
        activity.findViewById(R.id.finalizar_button).performClick();
        // Sending goes through the server, so the test waits for the activity to finish rather
        // than checking right after the click.
        Simulation.runUntil(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("OK", result.getStringExtra("ESTADO"));
        assertEquals(ReturnCode.EXITO.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
        JSONObject audit = Simulation.server().audit(result.getStringExtra("numeroAuditoria"));
        assertEquals("FIRMA", audit.getString("operacion"));
        assertEquals("12345678-5", audit.getString("rut"));
        // The PNG signature's bytes 1 to 3 are the ASCII letters PNG, which is all that is checked
        // before decoding the image.
        byte[] png = Base64.decode(result.getStringExtra("SIGNATURE_PNG"), Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The decoded image is 256 by 180 whatever the stroke drawn, so the size comes from the
        // activity.
        assertEquals(256, image.getWidth());
        assertEquals(180, image.getHeight());
    }

    @Test
    public void anEmptyOrClearedPadCannotBeSent() {
        View send = activity.findViewById(R.id.finalizar_button);
        // Send stays disabled until a stroke is drawn, and the retry button disables it again
        // without finishing the activity.
        assertFalse(send.isEnabled());
        sign();
        assertTrue(send.isEnabled());
        activity.findViewById(R.id.reintentar_button).performClick();
        assertFalse(send.isEnabled());
        assertFalse(activity.isFinishing());
    }

    /** A stroke across the pad, as a finger draws it. */
    private void sign() {
        View pad = activity.findViewById(R.id.signature_pad);
        // All events share the down time t and come 20 ms apart.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Point i lies at (20 + 60i, 40 + 30i): down at (20, 40), two moves at (80, 70) and
            // (140, 100), up at (200, 130).
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], 20 + 60 * i, 40 + 30 * i, 0));
        }
    }
}
