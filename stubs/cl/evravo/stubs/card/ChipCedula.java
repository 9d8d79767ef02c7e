// Stand-in for the chip of the ID card (a device that can't be had): a simulated card holding a seed person's card data,
// answering APDUs for real: BAC and 3DES secure messaging from the MRZ, the LDS files, the finger slots and match on card.
package cl.evravo.stubs.card;

import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.UareUGlobal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntBinaryOperator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import cl.evravo.stubs.ws.WSStubServer;
import jj2000.j2k.encoder.Encoder;
import jj2000.j2k.util.ParameterList;

public class ChipCedula {

    private static final byte[] AID_MRTD = hex("A0000002471001");
    private static final byte[] AID_MOC = hex("E828BD080FD25043686C43432D654944");
    private static final byte[] OK = {(byte) 0x90, 0};
    private static final int INTENTOS = 5;
    /** Compact-card pairing tolerances: 0.3 mm, and 3/64 of a turn. */
    private static final int DISTANCIA = 3, ANGULO = 3;

    private final Map<Integer, byte[]> archivos = new HashMap<>();
    private final byte[] claveMrz;
    /** Compact-card minutiae and ISO/IEC 19785-3 subtype of finger slots 1 and 2. */
    private final byte[][] plantillas = new byte[2][];
    private final int[] subtipos = new int[2];
    private final int[] intentos = {INTENTOS, INTENTOS};
    private final SecureRandom random = new SecureRandom();
    private byte[] aplicacion, archivo, rndIcc, ksEnc, ksMac;
    private long ssc;

    /** The chip of the seed card of "rut-dv" (the "chips" of seed.json). */
    public static ChipCedula of(String run) {
        try (InputStream in = WSStubServer.class.getResourceAsStream("seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray chips = seed.getJSONArray("chips"), personas = seed.getJSONArray("personas");
            for (int i = 0; i < chips.length(); i++) {
                JSONObject c = chips.getJSONObject(i);
                if (run.equals(c.getInt("rut") + "-" + c.getString("dv"))) {
                    for (int j = 0; j < personas.length(); j++) {
                        if (personas.getJSONObject(j).getInt("rut") == c.getInt("rut")) {
                            return new ChipCedula(c, personas.getJSONObject(j).getJSONObject("huellas"));
                        }
                    }
                }
            }
            throw new IllegalArgumentException("no chip for " + run);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private ChipCedula(JSONObject c, JSONObject huellas) throws Exception {
        String doc = c.getString("serie"), nac = yymmdd(c.getString("fechaNacimiento")), exp = yymmdd(c.getString("fechaVencimiento"));
        claveMrz = (doc + digito(doc) + nac + digito(nac) + exp + digito(exp)).getBytes(StandardCharsets.US_ASCII);
        // TD1: document number, then birth, sex, expiry, nationality and the RUN (optional data), then the name
        String l1 = relleno("IDCHL" + doc + digito(doc), 30);
        String l2 = nac + digito(nac) + c.getString("sexo") + exp + digito(exp) + c.getString("nacionalidad")
                + relleno(c.getInt("rut") + "<" + c.getString("dv"), 11);
        l2 += digito(l1.substring(5) + l2.substring(0, 7) + l2.substring(8, 15) + l2.substring(18));
        String nombre = c.getString("apellidos").replace(' ', '<') + "<<" + c.getString("nombres").replace(' ', '<');
        byte[] mrz = (l1 + l2 + relleno(nombre, 30)).getBytes(StandardCharsets.US_ASCII);

        byte[] retrato = jp2(24, 32, (x, y) -> Math.pow((x - 11.5) / 9, 2) + Math.pow((y - 14) / 12.0, 2) < 1 ? 200 : 60);
        byte[] firma = jp2(48, 16, (x, y) -> Math.abs(y - 8 - (int) (5 * Math.sin(x / 4.0))) < 2 ? 0 : 255);
        // ISO/IEC 19794-5 face record: header, face information without feature points, JPEG 2000 image
        byte[] cara = ByteBuffer.allocate(46 + retrato.length).put("FAC\u0000010\u0000".getBytes(StandardCharsets.US_ASCII))
                .putInt(46 + retrato.length).putShort((short) 1).putInt(32 + retrato.length).putShort((short) 0)
                .put((byte) ("F".equals(c.getString("sexo")) ? 2 : 1)).put(new byte[13])
                .put((byte) 1).put((byte) 1).putShort((short) 24).putShort((short) 32).put((byte) 3).put(new byte[5])
                .put(retrato).array();
        archivos.put(0x0101, tlv(0x61, tlv(0x5F1F, mrz)));
        archivos.put(0x0102, tlv(0x75, tlv(0x7F61, tlv(0x02, new byte[]{1}),
                tlv(0x7F60, tlv(0xA1, tlv(0x87, new byte[]{1, 1}), tlv(0x88, new byte[]{0, 8})), tlv(0x5F2E, cara)))));
        archivos.put(0x0107, tlv(0x67, tlv(0x02, new byte[]{1}), tlv(0x5F43, firma)));
        archivos.put(0x010B, tlv(0x6B, tlv(0x5C, hex("5F0E5F115F13")), tlv(0x5F0E, ascii(nombre)),
                tlv(0x5F11, ascii(c.getString("lugarNacimiento"))), tlv(0x5F13, ascii(c.getString("profesion")))));
        archivos.put(0x011E, tlv(0x60, tlv(0x5F01, ascii("0107")), tlv(0x5F36, ascii("040000")), tlv(0x5C, hex("6175676B"))));
        // EF.SOD: the LDS security object with the data groups' hashes, unsigned (no document signer here)
        ByteArrayOutputStream hashes = new ByteArrayOutputStream();
        for (int dg : new int[]{1, 2, 7, 11}) {
            hashes.write(tlv(0x30, tlv(0x02, new byte[]{(byte) dg}), tlv(0x04, MessageDigest.getInstance("SHA-256").digest(archivos.get(0x0100 + dg)))));
        }
        byte[] sha256 = tlv(0x30, tlv(0x06, hex("608648016503040201")));
        byte[] lds = tlv(0x30, tlv(0x02, new byte[]{0}), sha256, tlv(0x30, hashes.toByteArray()));
        archivos.put(0x011D, tlv(0x77, tlv(0x30, tlv(0x06, hex("2A864886F70D010702")), tlv(0xA0, tlv(0x30, tlv(0x02, new byte[]{3}),
                tlv(0x31, sha256), tlv(0x30, tlv(0x06, hex("678108010101")), tlv(0xA0, tlv(0x04, lds))), tlv(0x31))))));

        // the holder's fingers of the MOC slots, enrolled from the seed person's images with the Engine stand-in
        JSONArray dedos = c.getJSONArray("dedosMOC");
        for (int s = 0; s < 2; s++) {
            int dedo = dedos.getInt(s);
            subtipos[s] = dedo <= 5 ? dedo << 2 | 1 : (dedo - 5) << 2 | 2;
            try (InputStream in = WSStubServer.class.getResourceAsStream("fingers/" + huellas.getString(String.valueOf(dedo)))) {
                BufferedImage im = ImageIO.read(in);
                int w = im.getWidth(), h = im.getHeight();
                int[] gris = im.getRaster().getPixels(0, 0, w, h, (int[]) null);
                byte[] raw = new byte[w * h];
                for (int i = 0; i < raw.length; i++) {
                    raw[i] = (byte) gris[i];
                }
                plantillas[s] = compacta(UareUGlobal.GetEngine().CreateFmd(raw, w, h, 500, dedo, 0, Fmd.Format.ISO_19794_2_2005).getData());
            }
        }
    }

    /** One command APDU in, its response (data and status word) out, as IsoDep.transceive gives it. */
    public synchronized byte[] transceive(byte[] apdu) {
        try {
            int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
            byte[] datos = lc == 0 ? new byte[0] : Arrays.copyOfRange(apdu, 5, 5 + lc);
            if ((apdu[0] & 0x0C) != 0x0C) {
                // a plain command ends the secure messaging session
                ksEnc = ksMac = null;
                int le = apdu.length == 5 ? apdu[4] & 0xFF : apdu.length > 5 + lc ? apdu[5 + lc] & 0xFF : -1;
                return ejecutar(apdu[1] & 0xFF, apdu[2] & 0xFF, apdu[3] & 0xFF, datos, le, false);
            }
            if (ksEnc == null) {
                return sw(0x6988);
            }
            // secure messaging (ICAO 9303-11): DO87 cryptogram, DO97 Le, DO8E MAC over SSC, header and both
            byte[] kEnc = ksEnc, kMac = ksMac, do87 = {}, do97 = {}, do8e = {};
            for (int i = 0; i < datos.length; ) {
                int len = datos[i + 1] & 0xFF, cab = 2;
                if (len == 0x81) {
                    len = datos[i + 2] & 0xFF;
                    cab = 3;
                }
                byte[] dobj = Arrays.copyOfRange(datos, i, i + cab + len);
                if (datos[i] == (byte) 0x87) do87 = dobj;
                else if (datos[i] == (byte) 0x97) do97 = dobj;
                else if (datos[i] == (byte) 0x8E) do8e = Arrays.copyOfRange(dobj, cab, dobj.length);
                i += cab + len;
            }
            long n = ++ssc;
            if (!Arrays.equals(do8e, mac(kMac, pad(concat(contador(n), pad(Arrays.copyOf(apdu, 4)), do87, do97))))) {
                ksEnc = ksMac = null;
                return sw(0x6988);
            }
            byte[] plano = do87.length == 0 ? new byte[0]
                    : unpad(des3(Cipher.DECRYPT_MODE, kEnc, Arrays.copyOfRange(do87, do87[1] == (byte) 0x81 ? 4 : 3, do87.length)));
            int le = do97.length == 3 ? do97[2] & 0xFF : -1;
            byte[] r = ejecutar(apdu[1] & 0xFF, apdu[2] & 0xFF, apdu[3] & 0xFF, plano, le, true);
            if (r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0) {
                // errors go back plain, and the counter stays as the terminal keeps it
                return r;
            }
            byte[] datosR = Arrays.copyOf(r, r.length - 2);
            byte[] cuerpo = concat(datosR.length == 0 ? new byte[0] : tlv(0x87, new byte[]{1}, des3(Cipher.ENCRYPT_MODE, kEnc, pad(datosR))),
                    new byte[]{(byte) 0x99, 2, (byte) 0x90, 0});
            ssc = n + 1;
            return concat(cuerpo, new byte[]{(byte) 0x8E, 8}, mac(kMac, pad(concat(contador(n + 1), cuerpo))), OK);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] ejecutar(int ins, int p1, int p2, byte[] datos, int le, boolean seguro) throws Exception {
        switch (ins) {
            case 0xA4: // SELECT
                if (p1 == 0x04) {
                    // selecting an application ends the session (after this answer)
                    aplicacion = Arrays.equals(datos, AID_MRTD) ? AID_MRTD : Arrays.equals(datos, AID_MOC) ? AID_MOC : null;
                    archivo = null;
                    ksEnc = ksMac = null;
                    return aplicacion == null ? sw(0x6A82) : OK;
                }
                if (aplicacion != AID_MRTD || !seguro) return sw(0x6982);
                archivo = archivos.get((datos[0] & 0xFF) << 8 | datos[1] & 0xFF);
                return archivo == null ? sw(0x6A82) : OK;
            case 0xB0: // READ BINARY
                if (archivo == null || !seguro) return sw(0x6982);
                int desde = (p1 & 0x7F) << 8 | p2;
                if (desde > archivo.length) return sw(0x6B00);
                return concat(Arrays.copyOfRange(archivo, desde, Math.min(archivo.length, desde + (le <= 0 ? 256 : le))), OK);
            case 0x84: // GET CHALLENGE
                rndIcc = new byte[8];
                random.nextBytes(rndIcc);
                return concat(rndIcc, OK);
            case 0x82: // EXTERNAL AUTHENTICATE (BAC)
                return autenticar(datos);
            case 0xCB: { // GET DATA of a biometric information template; header list 4D { 70 { BF 82 1n ... } }
                if (aplicacion != AID_MOC || datos.length < 7) return sw(0x6985);
                int slot = datos[6] & 0x0F;
                if (slot < 1 || slot > 2) return sw(0x6A88);
                return concat(tlv(0x70, tlv(0xBF8210 | slot, tlv(0x7F50, tlv(0x80, new byte[]{(byte) slot}), tlv(0x7F60, tlv(0xA1,
                        tlv(0x81, new byte[]{8}), tlv(0x82, new byte[]{(byte) subtipos[slot - 1]}),
                        tlv(0x87, new byte[]{1, 1}), tlv(0x88, new byte[]{0, 5})))))), OK);
            }
            case 0x21: { // VERIFY (biometric): compact-card minutiae against slot n of P2 9n
                int slot = p2 & 0x0F;
                if (aplicacion != AID_MOC || (p2 & 0xF0) != 0x90 || slot < 1 || slot > 2) return sw(0x6A86);
                if (intentos[slot - 1] == 0) return sw(0x6983);
                if (coincide(datos, plantillas[slot - 1])) {
                    intentos[slot - 1] = INTENTOS;
                    return OK;
                }
                return --intentos[slot - 1] == 0 ? sw(0x6983) : sw(0x63C0 | intentos[slot - 1]);
            }
            default:
                return sw(0x6D00);
        }
    }

    /** BAC mutual authentication with the keys of the MRZ; a good one opens the session. */
    private byte[] autenticar(byte[] datos) throws Exception {
        byte[] semilla = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(claveMrz), 16);
        byte[] kEnc = clave(semilla, 1), kMac = clave(semilla, 2), reto = rndIcc;
        rndIcc = null;
        byte[] eIfd = Arrays.copyOf(datos, 32);
        if (reto == null || datos.length != 40 || !Arrays.equals(mac(kMac, pad(eIfd)), Arrays.copyOfRange(datos, 32, 40))) {
            return sw(0x6300);
        }
        byte[] s = des3(Cipher.DECRYPT_MODE, kEnc, eIfd); // RND.IFD, RND.ICC, K.IFD
        if (!Arrays.equals(Arrays.copyOfRange(s, 8, 16), reto)) {
            return sw(0x6300);
        }
        byte[] kIcc = new byte[16];
        random.nextBytes(kIcc);
        byte[] eIcc = des3(Cipher.ENCRYPT_MODE, kEnc, concat(reto, Arrays.copyOf(s, 8), kIcc));
        byte[] sesion = new byte[16];
        for (int i = 0; i < 16; i++) {
            sesion[i] = (byte) (s[16 + i] ^ kIcc[i]);
        }
        ksEnc = clave(sesion, 1);
        ksMac = clave(sesion, 2);
        ssc = ByteBuffer.wrap(concat(Arrays.copyOfRange(reto, 4, 8), Arrays.copyOfRange(s, 4, 8))).getLong();
        return concat(eIcc, mac(kMac, pad(eIcc)), OK);
    }

    /**
     * Match on card: the sample is moved over the template, anchored on each pair of like-directed minutiae, and
     * the best count of minutiae paired within the tolerances must reach 4 and half of both sets.
     */
    static boolean coincide(byte[] muestra, byte[] plantilla) {
        int n = muestra.length / 3, m = plantilla.length / 3, mejor = 0;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                if (giro(muestra[3 * i + 2], plantilla[3 * j + 2]) <= ANGULO) {
                    int dx = (plantilla[3 * j] & 0xFF) - (muestra[3 * i] & 0xFF), dy = (plantilla[3 * j + 1] & 0xFF) - (muestra[3 * i + 1] & 0xFF);
                    boolean[] usada = new boolean[m];
                    int pares = 0;
                    for (int a = 0; a < n; a++) {
                        for (int b = 0; b < m; b++) {
                            int ex = (plantilla[3 * b] & 0xFF) - (muestra[3 * a] & 0xFF) - dx, ey = (plantilla[3 * b + 1] & 0xFF) - (muestra[3 * a + 1] & 0xFF) - dy;
                            if (!usada[b] && ex * ex + ey * ey <= DISTANCIA * DISTANCIA && giro(muestra[3 * a + 2], plantilla[3 * b + 2]) <= ANGULO) {
                                usada[b] = true;
                                pares++;
                                break;
                            }
                        }
                    }
                    mejor = Math.max(mejor, pares);
                }
            }
        }
        return mejor >= 4 && 4 * mejor >= n + m;
    }

    /** Difference of two compact-card directions (low 6 bits, 64ths of a turn). */
    private static int giro(byte a, byte b) {
        int d = Math.floorMod((a & 0x3F) - (b & 0x3F), 64);
        return Math.min(d, 64 - d);
    }

    /** ISO/IEC 19794-2 record to compact card: x, y in 0.1 mm, type over the direction in 64ths of a turn. */
    private static byte[] compacta(byte[] iso) {
        ByteBuffer r = ByteBuffer.wrap(iso);
        int xres = r.getShort(18) & 0xFFFF, yres = r.getShort(20) & 0xFFFF, n = r.get(27) & 0xFF;
        byte[] cc = new byte[3 * n];
        for (int i = 0; i < n; i++) {
            int tx = r.getShort(28 + 6 * i) & 0xFFFF, y = r.getShort(30 + 6 * i) & 0x3FFF, ang = r.get(32 + 6 * i) & 0xFF;
            cc[3 * i] = (byte) Math.min(255, Math.round((tx & 0x3FFF) * 100f / xres));
            cc[3 * i + 1] = (byte) Math.min(255, Math.round(y * 100f / yres));
            cc[3 * i + 2] = (byte) ((tx >> 14) << 6 | Math.round(ang / 4f) & 0x3F);
        }
        return cc;
    }

    /** A grey image as a JPEG 2000 file, written by JJ2000's encoder (it works on files). */
    private static byte[] jp2(int w, int h, IntBinaryOperator gris) throws Exception {
        Path pgm = Files.createTempFile("chip", ".pgm"), jp2 = Files.createTempFile("chip", ".jp2");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(("P5 " + w + " " + h + " 255\n").getBytes(StandardCharsets.US_ASCII));
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    out.write(gris.applyAsInt(x, y));
                }
            }
            Files.write(pgm, out.toByteArray());
            ParameterList defaults = new ParameterList();
            for (String[] p : Encoder.getAllParameters()) {
                if (p[3] != null) defaults.put(p[0], p[3]);
            }
            ParameterList pl = new ParameterList(defaults);
            pl.put("i", pgm.toString());
            pl.put("o", jp2.toString());
            pl.put("file_format", "on");
            pl.put("lossless", "on");
            pl.put("verbose", "off");
            new Encoder(pl).run();
            return Files.readAllBytes(jp2);
        } finally {
            Files.deleteIfExists(pgm);
            Files.deleteIfExists(jp2);
        }
    }

    private static byte[] clave(byte[] semilla, int c) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(concat(semilla, new byte[]{0, 0, 0, (byte) c})), 16);
    }

    /** Two-key 3DES in CBC mode with a zero IV. */
    private static byte[] des3(int modo, byte[] k, byte[] datos) throws Exception {
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(modo, new SecretKeySpec(concat(k, Arrays.copyOf(k, 8)), "DESede"), new IvParameterSpec(new byte[8]));
        return c.doFinal(datos);
    }

    /** ISO 9797-1 MAC algorithm 3 (retail MAC): DES-CBC with K1, then the last block through K2 and K1. */
    private static byte[] mac(byte[] k, byte[] datos) throws Exception {
        Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding"), des = Cipher.getInstance("DES/ECB/NoPadding");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(k, 8), "DES"), new IvParameterSpec(new byte[8]));
        byte[] y = Arrays.copyOfRange(cbc.doFinal(datos), datos.length - 8, datos.length);
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(k, 8, 16), "DES"));
        y = des.doFinal(y);
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(k, 8), "DES"));
        return des.doFinal(y);
    }

    private static byte[] pad(byte[] datos) {
        byte[] p = Arrays.copyOf(datos, (datos.length / 8 + 1) * 8);
        p[datos.length] = (byte) 0x80;
        return p;
    }

    private static byte[] unpad(byte[] datos) {
        int i = datos.length - 1;
        while (datos[i] == 0) i--;
        return Arrays.copyOf(datos, i);
    }

    private static byte[] contador(long n) {
        return ByteBuffer.allocate(8).putLong(n).array();
    }

    /** BER-TLV with the tag's bytes as written (one to three) and a definite length. */
    private static byte[] tlv(int tag, byte[]... partes) {
        byte[] v = concat(partes);
        ByteBuffer b = ByteBuffer.allocate(7 + v.length);
        for (int s = 16; s >= 0; s -= 8) {
            if (tag >> s != 0) b.put((byte) (tag >> s));
        }
        if (v.length > 255) b.put((byte) 0x82).putShort((short) v.length);
        else if (v.length > 127) b.put((byte) 0x81).put((byte) v.length);
        else b.put((byte) v.length);
        return Arrays.copyOf(b.put(v).array(), b.position());
    }

    private static byte[] concat(byte[]... partes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : partes) out.writeBytes(p);
        return out.toByteArray();
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** "1985-03-14" as the MRZ writes it, "850314". */
    private static String yymmdd(String fecha) {
        return fecha.substring(2).replace("-", "");
    }

    private static String relleno(String s, int largo) {
        return (s + "<".repeat(largo)).substring(0, largo);
    }

    /** ICAO 9303 check digit: weights 7, 3, 1; letters from 10, filler 0. */
    private static char digito(String s) {
        int suma = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            suma += (c == '<' ? 0 : Character.isDigit(c) ? c - '0' : c - 'A' + 10) * new int[]{7, 3, 1}[i % 3];
        }
        return (char) ('0' + suma % 10);
    }
}
