/*
 * Receives a request's outcome: a result Bundle on success, or the app's exception on failure.
 */
package cl.evravo.autentiamovil.http;

import android.os.Bundle;

import cl.evravo.autentiamovil.helper.EvravoMovilException;

public interface ResponseCallback {
    void onResponseSuccess(Bundle result);

    void onResponseError(EvravoMovilException result);
}
