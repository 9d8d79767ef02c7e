package cl.evravo.uareu;

public final class R {
    private R() {
        //no op
    }
}
