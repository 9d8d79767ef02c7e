package cl.evravo.autentiamovil.ralletix;

public final class R {

    // Prevent instantiation
    private R() {
    }
}
