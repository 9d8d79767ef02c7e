package cl.evravo.autentiamovil.utils.smartcardio;

import java.util.Arrays;

/**
 * A card's response: the data, the status word and the time the exchange took.
 */
public class RespAPDU {

  public byte[] data = Const.EMPTY_BYTE_ARRAY;
  public int sw;
  public long time;

  public RespAPDU() {
  }

  /** raw ends with SW1 SW2. */
  public RespAPDU(byte[] raw, long time) {
    this.data = Arrays.copyOf(raw, raw.length - 2);
    this.sw = ((raw[raw.length - 2] & 0xFF) << 8) | (raw[raw.length - 1] & 0xFF);
    this.time = time;
  }
}
