/*
 * Checks how AuditStatusActivity reports an audit's status. The audits are first created on the
 * server through the app's web client: one is fully registered with genAudit and one is only
 * reserved with getPreAudit. The activity is then started with each code and its result intent is
 * read. setUp gives every test a configured app and a new client. reply() turns the client's
 * asynchronous callback into the parsed JSON that the tests take codes from. A request without the
 * AUDITORIA extra must finish at once with an error.
 */
package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cl.evravo.autentiamovil.Simulation;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.common.ReturnCode;

/** Another app asks for an audit's status with the AUDITORIA extra. */
@RunWith(RobolectricTestRunner.class)
public class AuditStatusActivityTest {
    /**
     * Built again before each test in setUp, after the app is configured, so it uses that test's
     * context.
     */
    private EvravoWSClient client;

    @Before
    public void setUp() {
        Simulation.configured();
        client = new EvravoWSClient(Simulation.context());
    }

    @Test
    public void registeredReservedAndUnknownAudits() throws Exception {
        // A full genAudit registers the audit, so its number, read from the reply's nroAuditoria
        // field, must later report REGISTRADA.
        String registered = reply(callback -> client.genAudit(new byte[0], "bmp", "12345678-5", "0", "reader.uareu",
                Simulation.SERIAL, new byte[0], "0000", "MARIA", "{}", "76123456-0", "1.0", "sin datos", "0",
                "", "", "", "", "EVRAVO", false, callback)).getString("nroAuditoria");
        // getPreAudit with a count of 1 reserves one audit number without registering it; the
        // first entry of the auditorias array is that number.
        String reserved = reply(callback -> client.getPreAudit(1, "EVRAVO", "76123456-0", callback))
                .getJSONArray("auditorias").getString(0);

        Intent result = status(registered);
        assertEquals("OK", result.getStringExtra("ESTADO"));
        assertEquals(ReturnCode.EXITO.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
        assertEquals("REGISTRADA", result.getStringExtra("ESTADO_AUDITORIA"));
        // A reserved but unregistered audit and a code the server never issued both give
        // NO_REGISTRADA rather than an error, and status() still requires RESULT_OK for them.
        assertEquals("NO_REGISTRADA", status(reserved).getStringExtra("ESTADO_AUDITORIA"));
        assertEquals("NO_REGISTRADA", status("A999999999").getStringExtra("ESTADO_AUDITORIA"));
    }

    @Test
    public void aMissingAuditIsAnInvalidParameter() {
        // finished in onCreate: Android then skips onStart and onResume, which Robolectric would run
        Activity activity = Robolectric.buildActivity(AuditStatusActivity.class, explicit()).create().get();
        // Without AUDITORIA the activity finishes during create(), and the result it has already
        // set carries ERROR and PARAMETROS_INVALIDOS.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("ERROR", result.getStringExtra("ESTADO"));
        assertEquals(ReturnCode.PARAMETROS_INVALIDOS.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
    }

    /**
     * Starts the activity with the given code, waits until it finishes, and requires RESULT_OK
     * whatever the audit's status.
     */
    private static Intent status(String audit) {
        Activity activity = Simulation.start(explicit().putExtra("AUDITORIA", audit)).get();
        Simulation.runUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /**
     * Addressed by package and class name, so no action or intent filter is involved in reaching
     * the activity.
     */
    private static Intent explicit() {
        return new Intent().setClassName("cl.evravo.autentiamovil", AuditStatusActivity.class.getName());
    }

    /**
     * Lets reply() take any client call as a lambda that is handed the callback and may throw.
     */
    interface Call {
        void run(ResponseCallback callback) throws Exception;
    }

    /** The server's JSON reply to a client call. */
    private static JSONObject reply(Call call) throws Exception {
        // A lambda cannot assign a local variable, so the callback stores the Bundle here for the
        // waiting test to read.
        AtomicReference<Bundle> reply = new AtomicReference<>();
        call.run(new ResponseCallback() {
            @Override
            public void onResponseSuccess(Bundle result) {
                reply.set(result);
            }

            @Override
            public void onResponseError(EvravoMovilException e) {
                // An error reply fails the test at once with the client's message.
                throw new AssertionError(e.getMessage());
            }
        });
        // The client answers asynchronously, so the test waits until the success callback has
        // stored a Bundle.
        Simulation.runUntil(() -> reply.get() != null);
        // The Bundle's "result" string holds the server's JSON body.
        return new JSONObject(reply.get().getString("result"));
    }
}
