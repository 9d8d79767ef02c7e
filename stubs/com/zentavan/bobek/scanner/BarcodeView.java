// Stand-in for the zentavan scanner's BarcodeView, which no registry serves. The camera is a device: its
// frame is the image file named by the system property evravo.camera.frame, decoded with ZXing.
package com.zentavan.bobek.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zentavan.bobek.scanner.scanner.DetectionHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import io.reactivex.Observable;

public class BarcodeView extends View {
    private int formats = Barcode.ALL_FORMATS;

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarcodeFormats(int formats) {
        this.formats = formats;
    }

    // The frame is read when subscribed. A frame without a code emits nothing, like a camera that sees none.
    public Observable<Barcode> getObservable() {
        return Observable.create(emitter -> {
            Barcode barcode = decode(System.getProperty("evravo.camera.frame"));
            if (barcode != null) {
                DetectionHelper.INSTANCE.playBeepSound();
                DetectionHelper.INSTANCE.vibrate(getContext(), 100);
                emitter.onNext(barcode);
            }
        });
    }

    private Barcode decode(String path) throws Exception {
        if (path == null) {
            return null;
        }
        BufferedImage image = ImageIO.read(new File(path));
        int w = image.getWidth(), h = image.getHeight();
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w));
        List<BarcodeFormat> possible = new ArrayList<>();
        if (formats == Barcode.ALL_FORMATS || (formats & Barcode.QR_CODE) != 0) possible.add(BarcodeFormat.QR_CODE);
        if (formats == Barcode.ALL_FORMATS || (formats & Barcode.PDF417) != 0) possible.add(BarcodeFormat.PDF_417);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                    Map.of(DecodeHintType.POSSIBLE_FORMATS, possible, DecodeHintType.TRY_HARDER, true));
        } catch (ReaderException e) {
            return null;
        }
        Barcode barcode = new Barcode();
        barcode.format = result.getBarcodeFormat() == BarcodeFormat.PDF_417 ? Barcode.PDF417 : Barcode.QR_CODE;
        barcode.rawValue = result.getText();
        // ZXing gives PDF417 byte compaction as ISO-8859-1 text, so these are the code's bytes
        barcode.rawBytes = result.getText().getBytes(barcode.format == Barcode.PDF417
                ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        return barcode;
    }
}
