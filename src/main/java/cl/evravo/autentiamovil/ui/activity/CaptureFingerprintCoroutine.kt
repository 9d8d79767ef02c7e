/*
 * Runs fingerprint capture on the activity's reader and skips it when the reader is null. Any
 * exception ends the activity with an error.
 */
package cl.evravo.autentiamovil.ui.activity

import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.common.ResultStatus
import cl.evravo.common.ReturnCode

/** Ejecuta la captura de huella dentro del coroutine de EnrollmentActivity.captureFingerprint. */
internal fun EnrollmentActivity.captureFingerprintCoroutine() {
    try {
        mFingerprintReader?.capture(this)
    } catch (ex: Exception) {
        // The check runs on the whole exception string. Text containing
        // fingerprintNotWorkingProperlyError gives the disconnected-reader code; any other failure
        // gives a generic code with the message, or empty text.
        if (ex.toString().contains(fingerprintNotWorkingProperlyError)) {
            removeNecessaryDataAndFinishWithError(
                EvravoMovilException(
                    ResultStatus.ERROR,
                    ReturnCode.ERROR_HUELLERO_DESCONECTADO
                )
            )
        } else {
            removeNecessaryDataAndFinishWithError(
                EvravoMovilException(
                    ResultStatus.ERROR,
                    ReturnCode.ERROR_GENERICO,
                    ex.message ?: ""
                )
            )
        }
    }
}
