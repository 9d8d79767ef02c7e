package cl.evravo.common;

public final class R {
    private R() {
        //no op
    }
}
