/*
 * Lets result types expose a numeric code and its matching text description through one shared
 * contract.
 */
package cl.evravo.common;

public interface ReturnCodeStructure {
    public int getCode();

    public String getDescription();
}
