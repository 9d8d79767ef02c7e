/*
 * Robolectric tests that start InfoNFCActivity with a card QR in the BARCODE extra, let
 * ShadowChipIsoDep present the chip of 12345678-5, and check the result intent the activity sets.
 * The helper read turns NFC on, starts the activity with one flag extra (READ_EXTENDED_INFO or
 * GET_RAW_INFO), presents the card and drains the main looper, so each test sees a finished
 * reading. Order matters here: NFC is on before the start, and the card only appears once the
 * activity exists. One test starts with the adapter off instead, to drive the settings round trip
 * and a pause and resume cycle before the card arrives.
 */
package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.Simulation;
import cl.evravo.autentiamovil.nfc.ShadowChipIsoDep;
import cl.evravo.common.ReturnCode;
import cl.evravo.stubs.card.ChipCedula;

/** The chip of the new ID card read over NFC, from the card's QR. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowChipIsoDep.class)
public class InfoNFCActivityTest {
    /** The QR of the seed card 100000001; its MRZ key is document number, birth and expiry with check digits. */
    static final String QR = "https://portal.sidiv.registrocivil.cl/docstatus?RUN=12345678-5&type=CEDULA&serial=100000001&mrz=";

    @Test
    public void theChipGivesTheHoldersData() {
        // The key appended to the QR fits the seed card, so the chip opens and the result carries
        // the holder's data read from it.
        Activity activity = read(QR + "100000001885031493103142", "READ_EXTENDED_INFO");
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("OK", result.getStringExtra("ESTADO"));
        assertEquals(12345678, result.getIntExtra("mRut", 0));
        assertEquals('5', result.getCharExtra("mDv", ' '));
        assertEquals("MARIA JOSE", result.getStringExtra("nombres"));
        assertEquals("GONZALEZ ROJAS", result.getStringExtra("apellidos"));
        assertEquals("850314", result.getStringExtra("fechaNac"));
        assertEquals("310314", result.getStringExtra("fecha_vencimiento"));
        assertEquals("CHL", result.getStringExtra("nacionalidad"));
        // Joins the portrait's first two bytes big-endian, masking each with 0xFF so the signed
        // bytes don't sign-extend; 0xFFD8 is the JPEG start-of-image marker.
        assertEquals(0xFFD8, (result.getByteArrayExtra("retrato")[0] & 0xFF) << 8 | result.getByteArrayExtra("retrato")[1] & 0xFF);
    }

    @Test
    public void aWrongMrzIsRefusedByTheCardAndEndsInTimeout() {
        // This key differs in one digit from the one in theChipGivesTheHoldersData, so the card
        // refuses it and the activity shows its retry dialog instead of setting a result.
        Activity activity = read(QR + "100000001885031593103142", "READ_EXTENDED_INFO");
        assertEquals(activity.getString(R.string.ci_to_nfc_retry_description), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // Moves the main looper's clock 21 seconds ahead and runs every delayed message due in
        // that span, which lets the activity's wait run out and finish it with NFC_TIMEOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(activity.isFinishing());
        assertEquals(ReturnCode.NFC_TIMEOUT.getCode(), shadowOf(activity).getResultIntent().getIntExtra("CODIGO_RESPUESTA", 0));
    }

    @Test
    public void theChipsFilesAreReturnedRawWhenAsked() {
        // Same key as the extended read, but the GET_RAW_INFO flag makes the result a map from
        // chip file names to their raw bytes, under raw_data.
        Intent result = shadowOf(read(QR + "100000001885031493103142", "GET_RAW_INFO")).getResultIntent();
        HashMap<?, ?> files = (HashMap<?, ?>) result.getSerializableExtra("raw_data");
        assertEquals(0x61, ((byte[]) files.get("EF_DG1"))[0]);
        // the fingers of the card's match-on-card slots
        assertEquals(2, result.getIntExtra("finger1", 0));
        assertEquals(7, result.getIntExtra("finger2", 0));
    }

    @Test
    public void nfcTurnedOnInTheSettingsStillReadsAfterThePhoneSleeps() {
        ShadowChipIsoDep.nfcOn();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(Simulation.context());
        // With the default adapter disabled, the activity sends the user to the NFC settings for a
        // result instead of waiting for a card.
        shadowOf(adapter).setEnabled(false);
        ActivityController<Activity> controller = Simulation.start(new Intent().setClassName(Simulation.context(), InfoNFCActivity.class.getName())
                .putExtra("BARCODE", QR + "100000001885031493103142"));
        // The settings screen is started for a result, so its answer comes back later through
        // receiveResult.
        IntentForResult settings = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NFC_SETTINGS, settings.intent.getAction());

        // the user turns NFC on in the settings and comes back, then the screen goes off and on
        controller.pause();
        // The adapter is enabled while the activity is paused and the result that arrives is
        // RESULT_CANCELED, so the only change the activity can see is the adapter state.
        shadowOf(adapter).setEnabled(true);
        shadowOf(controller.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // The extra pause and resume play the screen going off and on; the card is presented only
        // afterwards, so the reading has to survive that cycle.
        controller.resume().pause().resume();
        ShadowChipIsoDep.present(ChipCedula.of("12345678-5"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OK", shadowOf(controller.get()).getResultIntent().getStringExtra("ESTADO"));
    }

    /** Starts the chip reading as the tester screen does, with the flag extra set, and holds the seed card to the phone. */
    private Activity read(String qr, String flag) {
        // NFC is on before the start so the activity waits for a card instead of opening the
        // settings, as the adapter-off test shows.
        ShadowChipIsoDep.nfcOn();
        Activity activity = Simulation.start(new Intent().setClassName(Simulation.context(), InfoNFCActivity.class.getName())
                .putExtra("BARCODE", qr).putExtra(flag, true)).get();
        ShadowChipIsoDep.present(ChipCedula.of("12345678-5"));
        // Runs everything queued on the main thread, including the result the reading posts,
        // before the caller looks at the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
