/*
 * Abstract card link: SmartCard sends APDU bytes through transmit, checks responses, and closes
 * through close.
 */
package cl.evravo.autentiamovil.utils.smartcardio;

import android.nfc.tech.IsoDep;

public abstract class SmartCardConnection {

  /**
   * SmartCard passes its reusable buffer with the byte count to send as max.
   */
  public abstract byte[] transmit(byte frame[], int max) throws SmartCardError;

  public abstract boolean close();

  public abstract IsoDep getIsoDep();

}
