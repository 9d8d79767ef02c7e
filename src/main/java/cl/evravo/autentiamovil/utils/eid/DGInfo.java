package cl.evravo.autentiamovil.utils.eid;

/**
 * A data group of the LDS: its tag, its file id and its name.
 */
public class DGInfo {

    public final long tag;
    public final byte[] ef;
    public final String name;

    public DGInfo(long tag, byte[] ef, String name) {
        this.tag = tag;
        this.ef = ef;
        this.name = name;
    }
}
