package cl.evravo.autentiamovil.utils.smartcardio;

import java.util.Arrays;

/**
 * One data object of a secure-messaging response: bytes holds tag, length and payload together;
 * it stays null when the object is absent.
 */
public class DataObject {

  public int payloadLen;
  public int payloadOffset;
  public byte[] bytes;

  public byte[] getPayload() {
    return getPayload(0);
  }

  /** The payload without its first skip bytes. */
  public byte[] getPayload(int skip) {
    if (empty()) {
      return Const.EMPTY_BYTE_ARRAY;
    }
    return Arrays.copyOfRange(bytes, payloadOffset + skip, payloadOffset + payloadLen);
  }

  public boolean empty() {
    return bytes == null;
  }
}
