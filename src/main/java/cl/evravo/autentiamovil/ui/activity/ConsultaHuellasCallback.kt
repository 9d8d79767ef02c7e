/*
 * Handles the reply to the available-fingerprints query for an enrollment activity. On success it
 * stores the trimmed name and the per-finger availability flags. It then either audits a rejection
 * when no finger is available, or updates the central image and starts capture. On error, two
 * return codes become rejection audits, and any other code ends the activity with the received
 * exception.
 */
package cl.evravo.autentiamovil.ui.activity

import android.os.Bundle

import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.autentiamovil.http.ResponseCallback
import cl.evravo.common.ResultStatus
import cl.evravo.common.ReturnCode

class ConsultaHuellasCallback(private val activity: EnrollmentActivity) : ResponseCallback {
    override fun onResponseSuccess(result: Bundle) {
        try {
            // Trimming with it <= ' ' drops spaces and control characters at both ends, and a
            // missing key gives an empty name.
            activity.mNombre = result.getString("nombre", "").trim { it <= ' ' }
            activity.mAvalaibleFinderprints = result.getBooleanArray("muestras")

            var notFingers = true
            activity.mAvalaibleFinderprints?.forEach { available ->
                if (available) {
                    notFingers = false
                }
            } ?: run {
                notFingers = true
            }

            if (notFingers) {
                activity.createAudit(
                    byteArrayOf(),
                    ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES, true
                )
                return
            }

            activity.changeCentralImageAccordingToFingerIndex()
            activity.startFingerprintCapture()
        } catch (e: Exception) {
            activity.removeNecessaryDataAndFinishWithError(
                EvravoMovilException(
                    ResultStatus.ERROR,
                    ReturnCode.ERROR_GENERICO,
                    e.message ?: e.toString()
                )
            )
        }
    }

    override fun onResponseError(evravoMovilException: EvravoMovilException) {
        when (evravoMovilException.returnCode.code) {
            ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES.code -> {
                activity.createAudit(
                    byteArrayOf(),
                    ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES, true
                )
            }
            ReturnCode.VERIFICATION_RUT_NO_ENROLADO.code -> {
                activity.createAudit(
                    byteArrayOf(),
                    ReturnCode.VERIFICATION_RUT_NO_ENROLADO, true
                )
            }
            else -> activity.removeNecessaryDataAndFinishWithError(evravoMovilException)
        }
    }
}
