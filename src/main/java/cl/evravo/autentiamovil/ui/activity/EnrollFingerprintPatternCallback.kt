/*
 * On success, passes the enrollment reply bundle to returnEnrollmentResponse; on error, finishes
 * the activity with the received exception unchanged.
 */
package cl.evravo.autentiamovil.ui.activity

import android.os.Bundle

import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.autentiamovil.http.ResponseCallback

class EnrollFingerprintPatternCallback(private val activity: EnrollmentActivity) : ResponseCallback {
    override fun onResponseSuccess(result: Bundle) {
        activity.returnEnrollmentResponse(result)
    }

    override fun onResponseError(evravoMovilException: EvravoMovilException) {
        activity.removeNecessaryDataAndFinishWithError(evravoMovilException)
    }
}
