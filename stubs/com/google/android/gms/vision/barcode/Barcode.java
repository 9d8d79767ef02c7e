// Stand-in for play-services-vision's Barcode, which the registries here don't serve: the fields and
// format constants (with the API's values) that the app and the BarcodeView stand-in use.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;
    public static final int PDF417 = 2048;

    public int format;
    public String rawValue;
    public byte[] rawBytes;
}
