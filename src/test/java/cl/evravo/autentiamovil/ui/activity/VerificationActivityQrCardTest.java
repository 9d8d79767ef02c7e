/*
 * Robolectric tests of VERIFICAR_IDENTIDAD with the new card's QR in BARCODE: ShadowChipIsoDep
 * presents the chip of 12345678-5 and the finger placed on the reader is matched on the card.
 * verify configures the app, attaches the reader, places the finger, turns NFC on and starts the
 * activity, checks the NFC instruction shows, then presents the card and waits for the result. The
 * offline flag also sets EXTENDED_MOC, and the offline test reserves an audit number with SyncNow
 * first so the match can be stored as evidence and uploaded by a later sync.
 */
package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.Simulation;
import cl.evravo.autentiamovil.nfc.ShadowChipIsoDep;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;
import cl.evravo.autentiamovil.realmObjects.Evidence_;
import cl.evravo.autentiamovil.sync.onrequest.SyncNow;
import cl.evravo.common.ReturnCode;
import cl.evravo.stubs.card.ChipCedula;

/** Verification against the new ID card, its chip read over NFC and the finger matched on the card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowChipIsoDep.class)
public class VerificationActivityQrCardTest {

    @Test
    public void theRightFingerIsMatchedOnTheCardAndAudited() throws Exception {
        // Finger 2 of 12345678-5 is on the card, so the match succeeds; the result also carries
        // data read from the chip.
        Intent result = verify("p12345678_2.png", false);
        assertTrue(result.getBooleanExtra("identidadVerificada", false));
        assertEquals("NUEVA", result.getStringExtra("CEDULA"));
        assertEquals("MARIA JOSE", result.getStringExtra("nombre"));
        assertEquals("850314", result.getStringExtra("fechaNac"));
        // the audit of a match on card, with the finger of the card's slot 1 (right index, index 1 counted from 0)
        JSONObject audit = Simulation.server().audit(result.getStringExtra("codigoAuditoria"));
        assertEquals("0000", audit.getString("resultado"));
        assertEquals("1", audit.getString("dedoId"));
    }

    @Test
    public void anotherFingerIsNotVerified() {
        // Finger 1 doesn't match the card, so the attempts run out; the failure is still audited
        // on the server.
        Intent result = verify("p12345678_1.png", false);
        assertFalse(result.getBooleanExtra("identidadVerificada", true));
        assertEquals(ReturnCode.VERIFICATION_SUPERADO_INTENTOS_VERIFICACION.getCode(), result.getIntExtra("CODIGO_RESPUESTA", 0));
        assertNotNull(Simulation.server().audit(result.getStringExtra("codigoAuditoria")));
    }

    @Test
    public void anOfflineMatchIsUploadedLaterWithTheCardsSignatureAndPortrait() throws Exception {
        // Reserves one audit number before the offline verification, which stores its evidence
        // against that number.
        Simulation.configured().setString("AUDIT_VALUE", "1");
        new SyncNow(Simulation.context());
        Simulation.runUntil(() -> Auditoria_.getAuditCount() > 0);
        String audit = verify("p12345678_2.png", true).getStringExtra("codigoAuditoria");
        // Evidence counts as stored while one record carries this audit number; the upload below
        // removes it.
        BooleanSupplier stored = () -> Evidence_.getAllEvicences().stream().anyMatch(e -> audit.equals(e.getAudit()));
        Simulation.runUntil(stored);

        new SyncNow(Simulation.context());
        Simulation.runUntil(() -> Simulation.server().audit(audit).has("resultado") && !stored.getAsBoolean());
        // After the upload, texto1 on the server holds a JPEG as a data URI.
        assertTrue(Simulation.server().audit(audit).getString("texto1").startsWith("data:image/jpeg;base64,"));
    }

    /** Another app asks to verify 12345678-5 with the card's QR, online or offline with the signature and portrait; the card is held to the phone and the finger put on the reader. */
    private Intent verify(String finger, boolean offline) {
        Simulation.configured();
        Simulation.attachReader(true);
        Simulation.putFinger(finger);
        ShadowChipIsoDep.nfcOn();
        // The QR key is the one InfoNFCActivityTest reads successfully, and SKIP_TERMS skips the
        // terms sheet.
        Activity activity = Simulation.start(new Intent("cl.evravo.operacion.VERIFICAR_IDENTIDAD").putExtra("RUT", 12345678)
                .putExtra("DV", "5").putExtra("BARCODE", InfoNFCActivityTest.QR + "100000001885031493103142")
                .putExtra("SKIP_TERMS", true).putExtra("OFFLINE_MODE", offline).putExtra("EXTENDED_MOC", offline)).get();
        // The instruction to hold the card must show before the card is presented.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nfc_inst).getVisibility());
        ShadowChipIsoDep.present(ChipCedula.of("12345678-5"));
        Simulation.runUntil(activity::isFinishing);
        return shadowOf(activity).getResultIntent();
    }
}
