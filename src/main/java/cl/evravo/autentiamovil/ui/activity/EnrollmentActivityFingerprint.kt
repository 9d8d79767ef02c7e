/*
 * Sends the user's captured fingerprint to the server for validation, together with a JPEG copy of
 * the fingerprint image shown on screen, as an extension of EnrollmentActivity. The server reply
 * is handed to showValidationResponse. A server error, or any exception thrown while building the
 * request, ends the activity through removeNecessaryDataAndFinishWithError.
 */
package cl.evravo.autentiamovil.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import cl.evravo.autentiamovil.helper.AppHelper
import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.autentiamovil.http.ResponseCallback
import cl.evravo.common.ResultStatus
import cl.evravo.common.ReturnCode
import java.io.ByteArrayOutputStream

internal fun EnrollmentActivity.validateFingerprintWithServer(fingerWSQ: ByteArray?){
    try{
        val parameter = AppHelper.getCurrentVersion(applicationContext)
        val bitMap = mFingerprintImage?.bitmap
        val outputStream = ByteArrayOutputStream()
        // JPEG at quality 50. When no bitmap is displayed, nothing is written, so the reference
        // sent is an empty byte array.
        bitMap?.compress(Bitmap.CompressFormat.JPEG, 50, outputStream)
        val reference = outputStream.toByteArray()

        mEvravoWSClient.ValidFingerprintBitmapLight(
            "${mRut}-${mDv}", //Rut
            fingerWSQ,
            reference,
            mReaderType,
            mSerialNumber,
            mRunInstitution,
            parameter,
            dedoUsuario,
            mInstitution,
            object : ResponseCallback {
                override fun onResponseSuccess(result: Bundle) {
                    showValidationResponse(result)
                }

                override fun onResponseError(evravoMovilException: EvravoMovilException) {
                    removeNecessaryDataAndFinishWithError(evravoMovilException)
                }
            }
        )
    }catch (e: Exception){
        // Some exceptions have no message, so the exception's toString() is used as the error text
        // instead.
        removeNecessaryDataAndFinishWithError(EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO,e.message ?: e.toString()))
    }
}
