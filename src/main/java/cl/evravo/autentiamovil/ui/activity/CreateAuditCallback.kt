/*
 * Receives the reply to an audit creation request. On either outcome it finishes the enrollment
 * activity with a NO_OK exception that carries the return code the audit was created for.
 */
package cl.evravo.autentiamovil.ui.activity

import android.os.Bundle
import android.util.Log

import cl.evravo.autentiamovil.data.remote.models.response.GenAuditResponseDto
import cl.evravo.autentiamovil.helper.EvravoMovilException
import cl.evravo.autentiamovil.http.ResponseCallback
import cl.evravo.common.ResultStatus
import cl.evravo.common.ReturnCode

import com.google.gson.Gson

class CreateAuditCallback(private val activity: EnrollmentActivity,
                                   private val returnCode: ReturnCode) : ResponseCallback {


    override fun onResponseSuccess(result: Bundle) {
        Log.d(activity.TAG, "Create Audit succeed")
        // The audit number is parsed from the JSON under "result". If parsing fails or yields
        // null, an exception escapes before the activity finishes.
        val genAuditResponseDto = Gson().fromJson(
            result.getString("result"),
            GenAuditResponseDto::class.java
        )
        activity.finishActivityWithError(EvravoMovilException(ResultStatus.NO_OK, returnCode), genAuditResponseDto.nroAuditoria)
    }

    override fun onResponseError(result: EvravoMovilException) {
        activity.finishActivityWithError(EvravoMovilException(ResultStatus.NO_OK, returnCode), result.status)
    }
}
