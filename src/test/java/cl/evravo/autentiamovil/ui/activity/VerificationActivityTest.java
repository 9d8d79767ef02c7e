/*
 * Robolectric tests of VERIFICAR_IDENTIDAD against the reader Simulation attaches and the server
 * it answers with, each test starting from a configured app whose terms and conditions are already
 * fetched. start launches the activity and answers the terms sheet, result waits until it finishes
 * and returns its result intent, and assertFailed checks an unverified end whose code the server
 * audit holds as resultado. Which finger image Reader.FINGER_PROPERTY points at decides the match;
 * oldCard builds the old card's BARCODE extra from a finger image; the offline test reserves audit
 * numbers, cuts the network and uploads the evidence once it returns.
 */
package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.awt.image.Raster;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.Simulation;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;
import cl.evravo.autentiamovil.realmObjects.Evidence_;
import cl.evravo.autentiamovil.sync.onrequest.SyncNow;
import cl.evravo.common.ReturnCode;

import com.digitalpersona.uareu.Reader;

/** The VERIFICAR_IDENTIDAD intent, run with the simulated reader and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
// the old card's image scaling uses ALPHA_8 bitmaps, which only the native graphics handle
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerificationActivityTest {
    /**
     * Holds the empty and raw finger files the tests write; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private EvravoPreferences preferences;

    @Before
    public void setUp() {
        preferences = Simulation.configured();
        new SyncNow().getTyC(Simulation.context());
        // The terms are fetched before any activity starts, so start finds the terms sheet.
        Simulation.runUntil(() -> preferences.containsKey("TERMS_AND_CONDITIONS"));
        Simulation.attachReader(true);
    }

    @Test
    public void theEnrolledFingerIsVerifiedAgainstTheDatabase() throws Exception {
        Simulation.putFinger("p12345678_2.png");
        // true accepts the terms sheet once it appears.
        ActivityController<VerificationActivity> controller = start(intent(12345678, '5'), true);
        // no card is read, so the NFC instruction stays hidden
        assertEquals(View.GONE, controller.get().findViewById(R.id.ll_nfc_inst).getVisibility());
        Intent result = result(controller);
        assertTrue(result.getBooleanExtra("identidadVerificada", false));
        assertEquals(ReturnCode.EXITO.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
        assertEquals("MARIA JOSE GONZALEZ ROJAS", result.getStringExtra("nombre"));
        assertTrue(result.getBooleanExtra("enrolado", false));
        assertEquals("0000", audit(result).getString("resultado"));
    }

    @Test
    public void aWrongFingerUsesUpTheAttempts() throws Exception {
        // A finger of another person, so every attempt fails to match.
        Simulation.putFinger("p15678432_2.png");
        assertFailed(ReturnCode.VERIFICATION_SUPERADO_INTENTOS_VERIFICACION, result(start(intent(12345678, '5'), true)));
    }

    @Test
    public void aBadCheckDigitEndsAtOnceAndAnUnenrolledRutWithItsCode() throws Exception {
        // 4 is not the check digit of 12345678, so the activity ends before the terms sheet and
        // creates no audit.
        Intent bad = result(start(intent(12345678, '4'), true));
        assertEquals(ReturnCode.RUT_INVALIDO.getCode(), bad.getIntExtra("CODIGO_RESPUESTA", -1));
        assertNull(bad.getStringExtra("codigoAuditoria"));
        Simulation.putFinger("p12345678_2.png");
        // 9876543-3 has no enrolled fingers, so the end is VERIFICATION_RUT_NO_ENROLADO even with
        // a valid finger placed.
        assertFailed(ReturnCode.VERIFICATION_RUT_NO_ENROLADO, result(start(intent(9876543, '3'), true)));
    }

    @Test
    public void aFingerImageTheReaderCannotReadEndsWithAnError() throws Exception {
        // newFile creates an empty file, an image the reader can't read.
        System.setProperty(Reader.FINGER_PROPERTY, tmp.newFile().getPath());
        Intent result = result(start(intent(12345678, '5'), true));
        assertEquals(ReturnCode.ERROR_GENERICO.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
    }

    @Test
    public void theOldCardsFingerIsMatchedLocallyThenCheckedOnline() throws Exception {
        Simulation.putFinger("p12345678_7.png");
        // Finger 7 is the one written into both of the old card's images, so the local match
        // succeeds; VIGENCIA also asks for the card's state online.
        Intent result = result(start(intent(12345678, '5').putExtra("BARCODE", oldCard()).putExtra("VIGENCIA", true), true));
        assertTrue(result.getBooleanExtra("identidadVerificada", false));
        assertEquals("ANTIGUA", result.getStringExtra("CEDULA"));
        assertEquals("VIGENTE", result.getStringExtra("estado_cedula"));
        assertEquals("0000", audit(result).getString("resultado"));

        // Without VIGENCIA and with a wrong finger, the local match fails until the attempts run
        // out.
        Simulation.putFinger("p15678432_2.png");
        assertFailed(ReturnCode.VERIFICATION_SUPERADO_INTENTOS_VERIFICACION,
                result(start(intent(12345678, '5').putExtra("BARCODE", oldCard()), true)));
    }

    @Test
    public void offlineEvidenceIsStoredAgainstAReservedAuditAndUploadedLater() throws Exception {
        // Reserves at least three audit numbers while online, for the offline verification to
        // take.
        preferences.setString("AUDIT_VALUE", "3");
        new SyncNow(Simulation.context());
        Simulation.runUntil(() -> Auditoria_.getAuditCount() >= 3);
        ConnectivityManager network = (ConnectivityManager) Simulation.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network is what makes the next online verification end with
        // VERIFICATION_SIN_INTERNET.
        shadowOf(network).setActiveNetworkInfo(null);
        Simulation.putFinger("p12345678_7.png");
        Intent online = intent(12345678, '5').putExtra("BARCODE", oldCard());
        assertEquals(ReturnCode.VERIFICATION_SIN_INTERNET.getCode(), result(start(online, true)).getIntExtra("CODIGO_RESPUESTA", -1));

        // The same request with OFFLINE_MODE verifies against the card alone and returns a
        // reserved audit number whose server record has no resultado yet.
        Intent result = result(start(new Intent(online).putExtra("OFFLINE_MODE", true), true));
        assertTrue(result.getBooleanExtra("identidadVerificada", false));
        String nro = result.getStringExtra("codigoAuditoria");
        assertFalse(Simulation.server().audit(nro).has("resultado"));
        BooleanSupplier stored = () -> Evidence_.getAllEvicences().stream().anyMatch(e -> nro.equals(e.getAudit()));
        Simulation.runUntil(stored);

        // Restores the network before the sync, so the evidence uploads and the local record goes.
        shadowOf(network).setActiveNetworkInfo(connected);
        new SyncNow(Simulation.context());
        Simulation.runUntil(() -> Simulation.server().audit(nro).has("resultado") && !stored.getAsBoolean());
        assertEquals("0000", Simulation.server().audit(nro).getString("resultado"));
    }

    @Test
    public void decliningTheTermsOrGoingBackEndsWithAnAudit() throws Exception {
        // false rejects the terms sheet, which ends the verification with an audit of the refusal.
        assertFailed(ReturnCode.VERIFICATION_NO_ACEPTACION_TERMINOS_Y_CONDICIONES, result(start(intent(12345678, '5'), false)));

        // With no finger image the capture keeps waiting, so the activity is still capturing when
        // back is pressed.
        System.clearProperty(Reader.FINGER_PROPERTY);
        ActivityController<VerificationActivity> controller = start(intent(12345678, '5'), true);
        Simulation.runUntil(() -> controller.get().totalFingers > 0);
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        assertFailed(ReturnCode.VERIFICACION_CANCELADA, result(controller));
        // the capture left waiting ends on an image the reader cannot read; AsyncTask.execute runs the next task after it
        System.setProperty(Reader.FINGER_PROPERTY, tmp.newFile().getPath());
        AtomicBoolean released = new AtomicBoolean();
        AsyncTask.execute(() -> released.set(true));
        Simulation.runUntil(released::get);
    }

    private static Intent intent(int rut, char dv) {
        return new Intent("cl.evravo.operacion.VERIFICAR_IDENTIDAD").putExtra("RUT", rut).putExtra("DV", dv);
    }

    /**
     * The old card as the calling app sends it: the PDF417 record in Base64, then the paths of the
     * card's two finger images (raw grey, square) and their size. Here both hold the enrolled
     * finger 7 of 12345678-5 at 500 dpi (394 pixels: no scaling); PC1 only goes to the server.
     */
    private String oldCard() throws Exception {
        // Fixed-width fields, left-aligned and space-padded: 9 + 10 + 30 + 3 + 6 + 10 + 1 + 1 = 70
        // characters, then 12 more bytes written as escapes.
        String record = String.format("%-9s%-10s%-30s%-3s%-6s%-10s%s%s", "123456785", "0123456789", "GONZALEZ",
                "CHL", "300101", "100000001", "0", "1") + "\7\0\0\0" + "\4\0\0\0" + "\u00ff\0\u0080\1";
        Raster finger = ImageIO.read(new File(Simulation.FINGERS + "p12345678_7.png")).getRaster();
        int size = 394;
        byte[] raw = new byte[size * size];
        // The square starts white (255), and the finger image is copied into it.
        Arrays.fill(raw, (byte) 255);
        for (int y = 0; y < finger.getHeight(); y++) {
            for (int x = 0; x < finger.getWidth(); x++) {
                // Offset by 72 columns and 24 rows: pixel (0, 0) lands at 24 * 394 + 72 = 9528;
                // the image must fit within 394 - 72 columns and 394 - 24 rows or the index runs
                // past the array.
                raw[(y + 24) * size + x + 72] = (byte) finger.getSample(x, y, 0);
            }
        }
        File file = tmp.newFile();
        Files.write(file.toPath(), raw);
        return Base64.getEncoder().encodeToString(record.getBytes(StandardCharsets.ISO_8859_1)) + "|" + file + "|" + file + "|" + size;
    }

    /** Starts the activity from the intent as Android does and answers the terms sheet. */
    private static ActivityController<VerificationActivity> start(Intent intent, boolean accept) {
        ActivityController<VerificationActivity> controller = Simulation.start(intent);
        VerificationActivity activity = controller.get();
        // The activity either finishes early, as for a bad RUT, or shows the terms sheet; both end
        // the wait.
        Simulation.runUntil(() -> activity.isFinishing() || activity.getSupportFragmentManager().findFragmentByTag("TERMS") != null);
        if (!activity.isFinishing()) {
            DialogFragment terms = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TERMS");
            // The button is looked up in the dialog, since the sheet's buttons are not in the
            // activity's views.
            terms.getDialog().findViewById(accept ? R.id.acceptButton : R.id.rejectButton).performClick();
        }
        return controller;
    }

    private static Intent result(ActivityController<VerificationActivity> controller) {
        // The result is set only when the activity finishes, so the wait comes before reading it.
        Simulation.runUntil(controller.get()::isFinishing);
        return shadowOf(controller.get()).getResultIntent();
    }

    private static JSONObject audit(Intent result) {
        return Simulation.server().audit(result.getStringExtra("codigoAuditoria"));
    }

    /** An unverified end with the code, whose rejection the server holds as an audit. */
    private static void assertFailed(ReturnCode code, Intent result) throws Exception {
        assertFalse(result.getBooleanExtra("identidadVerificada", true));
        assertEquals(code.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
        // The server stores the failing return code as a string in the audit's resultado.
        assertEquals(String.valueOf(code.getCode()), audit(result).getString("resultado"));
    }
}
