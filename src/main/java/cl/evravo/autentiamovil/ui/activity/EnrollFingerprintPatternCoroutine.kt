/*
 * Submits the enrollment to the web service using "rut-dv", the institution, the reader serial,
 * the user's finger and the first four entries of fingers, with replies going to
 * EnrollFingerprintPatternCallback.
 */
package cl.evravo.autentiamovil.ui.activity

import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.common.ResultStatus
import cl.evravo.common.ReturnCode

/**
 * Enrola el patrón de huellas contra la base de datos
 * dentro del coroutine de EnrollmentActivity.enrollFingerprintPattern.
 */
internal fun EnrollmentActivity.enrollFingerprintPatternCoroutine() {
    try {
        val rutCompleto = String.format("%s-%s", mRut, mDv)
        mEvravoWSClient.EnrollmentAgainstDatabase(
            rutCompleto,
            mInstitution,
            mSerialNumber,
            dedoUsuario,
            fingers[0],
            fingers[1],
            fingers[2],
            fingers[3],
            EnrollFingerprintPatternCallback(this)
        )
    } catch (e: Exception) {
        // Any exception while sending ends the activity with a generic error and the exception
        // text, including a fingers list with fewer than four entries.
        removeNecessaryDataAndFinishWithError(
            EvravoMovilException(
                ResultStatus.ERROR,
                ReturnCode.ERROR_GENERICO,
                e.message ?: e.toString()
            )
        )
    }
}
