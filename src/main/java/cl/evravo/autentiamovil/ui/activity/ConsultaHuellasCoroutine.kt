/*
 * Sends the available-fingerprint query for the rut joined with its check digit as "rut-dv", so
 * 12345678 and 9 give "12345678-9", and hands the reply to ConsultaHuellasCallback. An exception
 * while sending finishes the activity with a generic error.
 */
package cl.evravo.autentiamovil.ui.activity

import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.common.ResultStatus
import cl.evravo.common.ReturnCode

/** Ejecuta la consulta de huellas disponibles dentro del coroutine de EnrollmentActivity.consultaHuellasDisponibles. */
internal fun EnrollmentActivity.consultaHuellasCoroutine() {
    try {
        val rutCompleto = String.format("%s-%s", mRut, mDv)
        mEvravoWSClient.checkAvalaibleFingerprintForEnrollment(
            rutCompleto,
            mInstitution,
            mSerialNumber,
            ConsultaHuellasCallback(this)
        )
    } catch (e: Exception) {
        removeNecessaryDataAndFinishWithError(
            EvravoMovilException(
                ResultStatus.ERROR,
                ReturnCode.ERROR_GENERICO,
                e.message ?: e.toString()
            )
        )
    }
}
