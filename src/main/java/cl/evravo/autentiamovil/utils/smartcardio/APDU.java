package cl.evravo.autentiamovil.utils.smartcardio;

import java.nio.ByteBuffer;

/**
 * An ISO 7816 command in short form. Bits of flags: 0x1 the command carries data (Lc and data),
 * 0x2 it expects response data (Le), 0x10000 it may only go out over the secure channel, 0x20000
 * it ends the secure channel (selecting an application drops the card's session keys).
 */
public class APDU {

  public byte cla;
  public byte ins;
  public byte p1;
  public byte p2;
  /** Le: 0 is sent as 00 (up to 256 bytes). */
  public short le;
  public byte[] data;
  public int flags;

  public APDU(int cla, int ins, int p1, int p2, int flags) {
    this.cla = (byte) cla;
    this.ins = (byte) ins;
    this.p1 = (byte) p1;
    this.p2 = (byte) p2;
    this.flags = flags;
  }

  public APDU(byte cla, byte ins, byte p1, byte p2, byte le, byte flags) {
    this(cla, ins, p1, p2, flags);
    this.le = (short) (le & 0xFF);
  }

  /** A copy of this command (the templates are shared) with the given data, kept by reference. */
  public APDU withData(byte[] data) {
    return withData(data, false);
  }

  /** As withData(byte[]), copying the data when the caller is going to change it. */
  public APDU withData(byte[] data, boolean copy) {
    APDU apdu = new APDU(cla, ins, p1, p2, flags);
    apdu.le = le;
    apdu.data = (copy && data != null) ? data.clone() : data;
    return apdu;
  }

  /** Puts CLA INS P1 P2 [Lc data] [Le] at the buffer's position. */
  public void getBytes(ByteBuffer out) {
    out.put(cla).put(ins).put(p1).put(p2);
    if ((flags & 0x1) != 0 && data != null && data.length > 0) {
      out.put((byte) data.length);
      out.put(data);
    }
    if ((flags & 0x2) != 0) {
      out.put((byte) le);
    }
  }

  public boolean requiresSecureChannel() {
    return (flags & 0x10000) != 0;
  }

  public boolean resetsSecureChannel() {
    return (flags & 0x20000) != 0;
  }
}
