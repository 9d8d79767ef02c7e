/*
 * Callback through which dialog fragments report errors to their hosting activity.
 */
package cl.evravo.autentiamovil.ui.fragment;

import cl.evravo.autentiamovil.helper.EvravoMovilException;

public interface DialogFragmentListener {

    void onError(EvravoMovilException evravoMovilException);
}
