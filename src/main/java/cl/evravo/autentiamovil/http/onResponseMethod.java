package cl.evravo.autentiamovil.http;

/**
 * Receives the body of a reply, or a JSON text with "status" and "glosa" when the request failed.
 */
public interface onResponseMethod {
    void action(String data);
}
