package cl.evravo.autentiamovil.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static cl.evravo.autentiamovil.Simulation.SERIAL;

import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.common.ReturnCode;
import cl.evravo.stubs.ws.WSStubServer;

/** The web service calls as the screens make them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EvravoWSClientTest {
    /**
     * Static because it is started once in startServer and stopped after every test in the class
     * has run.
     */
    private static WSStubServer server;
    private EvravoPreferences preferences;
    private EvravoWSClient client;

    @BeforeClass
    public static void startServer() {
        server = WSStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Fixes the device id so that requests identify the same test device.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        preferences = new EvravoPreferences(context);
        preferences.setString("URL_BASE", server.baseUrl());
        preferences.setString("INSTITUTION", "EVRAVO");
        preferences.setString("FINGERPRINT_SERIAL_NUMBER", SERIAL);
        client = new EvravoWSClient(context);
    }

    @Test
    public void availableFingersAreFetchedAfterATokenRefresh() {
        // Expiring the server's tokens forces the client to refresh its token before the
        // fingerprint query succeeds.
        server.expireTokens();
        Object reply = await(callback -> client.checkAvalaibleFingerprint("12345678-5", "EVRAVO", SERIAL, callback));
        Bundle bundle = (Bundle) reply;
        // Eleven flags, one per finger slot the server reports; this person has samples in slots
        // 1, 2 and 7.
        assertArrayEquals(new boolean[]{false, true, true, false, false, false, false, true, false, false, false},
                bundle.getBooleanArray("muestras"));
        assertEquals(12345678, bundle.getInt("rut"));
        // A non-empty stored token shows that the refresh wrote the new token into preferences.
        assertTrue(preferences.getString("token").length() > 0);
    }

    @Test
    public void aPersonWithoutFingersIsNotEnrolled() {
        // This RUT has no fingers in the seed data, so the server's reply maps to RUT_NO_ENROLADO.
        Object reply = await(callback -> client.checkAvalaibleFingerprint("9876543-3", "EVRAVO", SERIAL, callback));
        assertEquals(ReturnCode.VERIFICATION_RUT_NO_ENROLADO, ((EvravoMovilException) reply).getReturnCode());
    }

    @Test
    public void aServiceOutOfReachIsAGenericError() throws Exception {
        int closedPort;
        // Port 0 asks the OS for a free port; closing the socket leaves that port with no
        // listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        preferences.setString("URL_BASE", "http://127.0.0.1:" + closedPort + "/autentiaws/");
        client = new EvravoWSClient(RuntimeEnvironment.getApplication());
        Object reply = await(callback -> client.checkAvalaibleFingerprint("12345678-5", "EVRAVO", SERIAL, callback));
        assertEquals(ReturnCode.ERROR_GENERICO, ((EvravoMovilException) reply).getReturnCode());
    }

    @Test
    public void configurationOfARegisteredReaderIsLoaded() throws Exception {
        Bundle bundle = (Bundle) await(callback -> client.getConfigData(SERIAL, callback));
        assertEquals("EVRAVO", new JSONObject(bundle.getString("result")).getString("institucion"));
        assertTrue(preferences.getBoolean("LOADED"));
    }

    @Test
    public void aBlockedReaderGetsItsReturnCode() {
        // The seed data marks this second simulated serial as blocked.
        Object reply = await(callback -> client.getConfigData("UAREU-SIM-0002", callback));
        assertEquals(ReturnCode.ERROR_HUELLERO_BLOQUEADO, ((EvravoMovilException) reply).getReturnCode());
    }

    @Test
    public void aGeneratedAuditIsStoredAndReadBack() throws Exception {
        Bundle created = (Bundle) await(callback -> client.genAudit(new byte[0], "bmp", "12345678-5", "0", "reader.uareu",
                SERIAL, new byte[0], "0000", "MARIA", "{}", "76123456-0", "1.0", "sin datos", "0",
                "", "", "", "", "EVRAVO", false, callback));
        String number = new JSONObject(created.getString("result")).getString("nroAuditoria");
        // Checks on the server side that the returned audit number was actually stored.
        assertNotNull(server.audit(number));

        Bundle status = (Bundle) await(callback -> client.getStatusAudit(number, "EVRAVO", SERIAL, callback));
        assertEquals("0000", new JSONObject(status.getString("result")).getString("resultado"));
    }

    @Test
    public void reservedAuditNumbersArriveInOneBatch() throws Exception {
        Bundle bundle = (Bundle) await(callback -> client.getPreAudit(3, "EVRAVO", "76123456-0", callback));
        // Three numbers were requested and exactly three come back in one array.
        assertEquals(3, new JSONObject(bundle.getString("result")).getJSONArray("auditorias").length());
    }

    /**
     * Unlike the standard functional interfaces, run may throw checked exceptions, which await
     * turns into an AssertionError.
     */
    interface Call {
        void run(ResponseCallback callback) throws Exception;
    }

    /** Runs a call and pumps the main looper until its callback reports a Bundle or an exception. */
    static Object await(Call call) {
        // The callback may run on another thread, so an AtomicReference carries the reply;
        // compareAndSet keeps only the first reply.
        AtomicReference<Object> reply = new AtomicReference<>();
        try {
            call.run(new ResponseCallback() {
                @Override
                public void onResponseSuccess(Bundle result) {
                    reply.compareAndSet(null, result);
                }

                @Override
                public void onResponseError(EvravoMovilException result) {
                    reply.compareAndSet(null, result);
                }
            });
            // Waits up to 15 seconds; idling the main looper delivers callbacks posted to it, and
            // the short sleep lets the client's background work go on.
            long end = System.currentTimeMillis() + 15000;
            while (reply.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A null reply here means the 15 seconds ran out with no callback.
        assertNotNull("no reply", reply.get());
        return reply.get();
    }
}
