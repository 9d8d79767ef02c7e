/*
 * Parses a fixed-width binary record into public fields and turns them into a Bundle. The
 * constructor decodes the bytes as ISO-8859-1, which maps each byte to one char. Text offsets
 * therefore equal byte offsets, so the integer fields can be read from the raw array at the same
 * positions. toBundle copies every field under a key equal to its field name.
 */
package cl.evravo.autentiamovil.data;

import android.os.Bundle;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Pdf417Data {
    public int rut;
    public char dv;
    public String appNumber;
    public String apPaterno;
    public String codigoPais;
    public String fechaVencimiento;
    public String numeroSerie;
    public String registroDiscapacidad;
    public String tipoDocumento;
    public int dedoCodificado;
    public int sizePC1;
    public byte[] PC1;

    public Pdf417Data(final byte[] registerData) throws UnsupportedEncodingException{
        final String completeString = new String(registerData, "ISO-8859-1"); //latin
        int i=0;
        // Records shorter than 78 chars are not parsed, and every field keeps its default: null
        // strings, zero ints and a null PC1.
        if (completeString.length() >= 78) {
            final String rutDv = completeString.substring(0, 9).trim();
            // The first nine chars hold the number followed by one check character. For
            // "123456789", rut is 12345678 and dv is '9'. Content that is not digits throws
            // NumberFormatException out of the constructor.
            rut = Integer.parseInt(rutDv.substring(0, rutDv.length() - 1));
            dv = rutDv.charAt(rutDv.length() - 1);

            appNumber = completeString.substring(9, 19).trim();
            apPaterno = completeString.substring(19, 49).trim();
            codigoPais = completeString.substring(49, 52).trim();
            fechaVencimiento = completeString.substring(52, 58).trim();
            numeroSerie = completeString.substring(58, 68).trim();
            registroDiscapacidad = completeString.substring(68, 69);
            tipoDocumento = completeString.substring(69, 70);
            // Two 4-byte little-endian integers follow the text fields, at offsets 70 and 74.
            dedoCodificado = byteToInt(registerData, 70, 74);
            sizePC1 = byteToInt(registerData, 74, 78);
            // The payload length is clipped to the bytes actually present and floored at zero.
            // With sizePC1 500 and a 400-byte record, PC1 gets 322 bytes. A negative size gives an
            // empty array.
            PC1 = new byte[Math.max(0, Math.min(sizePC1, registerData.length - 78))];
            i = 78;
            int j = 0;
            while (i < registerData.length && j < PC1.length) {
                PC1[j++] = registerData[i++];
            }
        }
    }

    /**
     * Reads bytes[init..end) as a little-endian int, so 01 00 00 00 returns 1. The range must span
     * at least four bytes.
     */
    private static int byteToInt(final byte[] bytes, final int init, final int end) {
        final ByteBuffer byteBuffer = ByteBuffer.wrap(Arrays.copyOfRange(bytes, init, end));
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getInt();
    }

    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("appNumber", appNumber);
        bundle.putString("apPaterno", apPaterno);
        bundle.putString("codigoPais", codigoPais);
        bundle.putString("fechaVencimiento", fechaVencimiento);
        bundle.putString("numeroSerie", numeroSerie);
        bundle.putString("registroDiscapacidad", registroDiscapacidad);
        bundle.putString("tipoDocumento", tipoDocumento);
        bundle.putChar("dv", dv);
        bundle.putInt("rut", rut);
        bundle.putInt("dedoCodificado", dedoCodificado);
        bundle.putInt("sizePC1", sizePC1);
        // PC1 is sent as Base64 text, and the DEFAULT flags insert line breaks into long output.
        bundle.putString("PC1", Base64.encodeToString(PC1, Base64.DEFAULT));
        return bundle;
    }
}
