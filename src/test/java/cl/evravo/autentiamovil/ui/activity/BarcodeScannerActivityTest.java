/*
 * Drives the BARCODE flow from start to finish. Each test renders a ZXing BitMatrix to a PNG file
 * and points the evravo.camera.frame system property at it. It then resolves the BARCODE action to
 * BarcodeScannerActivity, runs the QrActivity that the scanner starts for a result, and hands
 * QrActivity's result back to the scanner. The cases are the new card's QR, a QR that is not an ID
 * card, the old card's PDF417 record, and a frame with no code that the user leaves with the
 * switch button.
 */
package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cl.evravo.barcode.QrActivity;
import cl.evravo.common.ReturnCode;
import cl.evravo.barcode.R;

/** The BARCODE intent, through QrActivity and the camera stand-in reading a frame image. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerActivityTest {
    /**
     * The new card's QR is a URL. Its RUN, serial and mrz query parameters are expected back as
     * separate extras, and the whole text is expected in the barcode extra.
     */
    private static final String QR = "https://portal.sidiv.registrocivil.cl/docstatus?RUN=12345678-5&type=CEDULA&serial=100000001&mrz=100000001185031493001016";

    /**
     * Each test gets its own folder, so creating frame.png never clashes with another test's file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theNewCardsQrGivesRunSerialAndMrz() throws Exception {
        Intent result = scan(new QRCodeWriter().encode(QR, BarcodeFormat.QR_CODE, 300, 300), true).getResultIntent();
        assertEquals("OK", result.getStringExtra("ESTADO"));
        assertEquals("12345678-5", result.getStringExtra("run"));
        assertEquals("100000001", result.getStringExtra("serial"));
        assertEquals("100000001185031493001016", result.getStringExtra("mrz"));
        assertEquals(QR, result.getStringExtra("barcode"));
    }

    @Test
    public void aQrThatIsNotAnIdCardIsAnInvalidBarcode() throws Exception {
        // The QR can be read, but its text is not the card URL, so the result must carry
        // CODIGO_BARRAS_INVALIDO.
        Intent result = scan(new QRCodeWriter().encode("WIFI:S:CafeCentral;T:WPA;P:clave123;;", BarcodeFormat.QR_CODE, 300, 300), true).getResultIntent();
        assertEquals(ReturnCode.CODIGO_BARRAS_INVALIDO.getCode(), result.getIntExtra("CODIGO_RESPUESTA", -1));
    }

    @Test
    public void theOldCardsPdf417GivesItsFields() throws Exception {
        // Pdf417Data's record: rut+dv, application number, surname, country, expiry, serial, disability,
        // document type, finger (int LE), PC1 size (int LE), PC1 bytes
        String record = String.format("%-9s%-10s%-30s%-3s%-6s%-10s%s%s", "123456785", "0123456789", "PEREZ",
                "CHL", "300101", "100000001", "0", "1") + "\2\0\0\0" + "\4\0\0\0" + "\u00ff\0\u0080\1";
        // BYTE compaction encodes every character of the record as one byte, including the zeros
        // and the values above 127 in its binary tail.
        BitMatrix code = new PDF417Writer().encode(record, BarcodeFormat.PDF_417, 600, 300,
                Map.of(EncodeHintType.PDF417_COMPACTION, Compaction.BYTE));
        Intent result = scan(code, true).getResultIntent();
        assertEquals("OK", result.getStringExtra("ESTADO"));
        // The field "123456785" splits into the number 12345678 and its last character, '5', as
        // dv.
        assertEquals(12345678, result.getIntExtra("rut", 0));
        assertEquals('5', result.getCharExtra("dv", ' '));
        assertEquals("PEREZ", result.getStringExtra("apPaterno"));
        assertEquals("100000001", result.getStringExtra("numeroSerie"));
        // The finger field "\2\0\0\0" read little-endian gives 2. The size field "\4\0\0\0" gives
        // 4, so exactly the four bytes 0xff, 0, 0x80, 1 become PC1. As signed Java bytes these are
        // -1, 0, -128, 1.
        assertEquals(2, result.getIntExtra("dedoCodificado", 0));
        assertEquals(Base64.encodeToString(new byte[] {-1, 0, -128, 1}, Base64.DEFAULT), result.getStringExtra("PC1"));
    }

    @Test
    public void aFrameWithoutACodeEndsCancelledWhenTheUserGoesBack() throws Exception {
        // An empty 200 by 200 matrix renders all white. With no code, QrActivity stays open until
        // the user leaves, and the scanner ends cancelled.
        assertEquals(Activity.RESULT_CANCELED, scan(new BitMatrix(200), false).getResultCode());
    }

    /** Shows the frame to the camera, sends the BARCODE intent and returns the scanner's result. */
    private ShadowActivity scan(BitMatrix frame, boolean hasCode) throws Exception {
        // Set bits are painted black and clear bits white, so the file shows the code as dark on
        // light.
        BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                image.setRGB(x, y, frame.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = tmp.newFile("frame.png");
        ImageIO.write(image, "png", file);
        // The frame is read from the path in this system property.
        System.setProperty("evravo.camera.frame", file.getPath());

        Intent intent = new Intent("cl.evravo.operacion.BARCODE");
        // Resolving the action checks that the manifest routes BARCODE to BarcodeScannerActivity;
        // the class name found is then set on the intent.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(target.packageName, target.name);
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, intent).setup().get();
        // Robolectric only records the activity that the scanner starts for a result, so the test
        // builds QrActivity itself from that intent.
        IntentForResult started = shadowOf(scanner).getNextStartedActivityForResult();
        QrActivity qr = Robolectric.buildActivity(QrActivity.class, started.intent).setup().get();
        // Idling the main looper lets QrActivity process the frame. When a code is found, it
        // finishes by itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hasCode, qr.isFinishing());
        if (!hasCode) {
            // Without a code, the switch button is the user's way out, and it must finish
            // QrActivity.
            qr.findViewById(R.id.btn_switch).performClick();
        }
        // Delivers QrActivity's code and data to the scanner as the system would; the scanner must
        // then finish with its own result.
        shadowOf(scanner).receiveResult(started.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        assertTrue(scanner.isFinishing());
        return shadowOf(scanner);
    }
}
