/*
 * Asks the reader, when one is set, for its information with the activity as receiver. A thrown
 * exception finishes the activity with a generic error carrying the message or the exception text.
 */
package cl.evravo.autentiamovil.ui.activity

import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.common.ResultStatus
import cl.evravo.common.ReturnCode

/**
 * Ejecuta getInfo del lector dentro del coroutine
 * lanzado en EnrollmentActivity.getInfo.
 */
internal fun EnrollmentActivity.getInfoCoroutine() {
    try {
        mFingerprintReader?.getInfo(this)
    } catch (ex: Exception) {
        removeNecessaryDataAndFinishWithError(
            EvravoMovilException(
                ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, ex.message ?: ex.toString()
            )
        )
    }
}
