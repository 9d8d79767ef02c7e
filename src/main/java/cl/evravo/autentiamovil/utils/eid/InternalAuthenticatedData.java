/*
 * Holds the timestamp, data and per-block signatures built by certifyTimestampedDataSHA256.
 */
package cl.evravo.autentiamovil.utils.eid;

public class InternalAuthenticatedData {
    public int bitMatched;
    byte [] timestamp;
    byte [][] data;
    byte [][] signature;
    public long running_millis;
}
