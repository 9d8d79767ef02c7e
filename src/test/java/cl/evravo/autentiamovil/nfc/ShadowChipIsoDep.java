package cl.evravo.autentiamovil.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import cl.evravo.autentiamovil.Simulation;
import cl.evravo.stubs.card.ChipCedula;

/**
 * An ID card held to the phone: IsoDep's exchanges go to the chip stand-in. Tests that use it
 * register it with {@code @Config(shadows = ShadowChipIsoDep.class)}.
 */
@Implements(IsoDep.class)
public class ShadowChipIsoDep extends ShadowIsoDep {
    private static volatile ChipCedula chip;

    /** The phone has NFC and it is switched on; call it before the activity starts. */
    public static void nfcOn() {
        shadowOf(Simulation.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(Simulation.context())).setEnabled(true);
    }

    /** Holds the card to the phone: the reader mode that the app has enabled finds it. */
    public static void present(ChipCedula card) {
        chip = card;
        Tag tag = Tag.createMockTag(new byte[] {4, 1, 2, 3}, new int[] {3 /* IsoDep */}, new Bundle[] {new Bundle()}, 0L);
        shadowOf(NfcAdapter.getDefaultAdapter(Simulation.context())).dispatchTagDiscovered(tag);
    }

    @Implementation
    protected byte[] transceive(byte[] data) {
        return chip.transceive(data);
    }
}
