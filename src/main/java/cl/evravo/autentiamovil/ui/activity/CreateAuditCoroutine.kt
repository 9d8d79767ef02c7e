/*
 * Builds a JSON description of the device and of the rejected or failed operation, then asks the
 * web service client to create an audit whose reply goes to CreateAuditCallback. The serial number
 * and reader type are loaded from preferences when the serial is still null. Any exception here is
 * only printed, so no request is sent and nothing finishes the activity.
 */
package cl.evravo.autentiamovil.ui.activity

import android.util.Log

import cl.evravo.autentiamovil.helper.AppHelper
import cl.evravo.autentiamovil.helper.DeviceHelper
import cl.evravo.autentiamovil.utils.Utils
import cl.evravo.common.ReturnCode

import org.json.JSONObject

/** Ejecuta la creación de auditoría dentro del coroutine de EnrollmentActivity.createAudit. */
internal fun EnrollmentActivity.createAuditCoroutine(
    returnCode: ReturnCode,
    reject: Boolean,
    baseImagen: ByteArray?
) {
    val deviceData = JSONObject()
    try {
        val versionName = AppHelper.getCurrentVersion(applicationContext)
        deviceData.put("type", returnCode.description)
        deviceData.put("rut", mRut.toString())
        deviceData.put("dv", mDv.toString())
        deviceData.put("versionApp", versionName)
        deviceData.put("operadorMovil", DeviceHelper.getOperator(applicationContext))
        deviceData.put("ip", DeviceHelper.getIPAddress(true))
        deviceData.put("androidId", DeviceHelper.getAndroidId(applicationContext))
        // An empty mProposito falls back to the fixed purpose "3".
        if (mProposito != "") {
            deviceData.put("proposito", mProposito)
        } else {
            deviceData.put("proposito", "3")
        }
        if (reject) {
            deviceData.put("operacion", AUDIT_TYPE_REJECT)
        } else {
            deviceData.put("operacion", AUDIT_TYPE_ERROR)
        }
        deviceData.put("origen", AUDIT_SOURCE)
        if (mNewIdent) {
            // Remaining attempts are added only for rejections, and only when mNewIdent is set and
            // respBIR is non-empty. respBIR must parse as an integer, or the outer catch abandons
            // the whole audit.
            if (respBIR != "" && reject) {
                deviceData.put("intentosRestantes", Utils.returnCurrentAttempt(respBIR.toInt()))
            }
        }
        if (mSerialNumber == null) {
            try {
                mSerialNumber = mPreferences.getString("FINGERPRINT_SERIAL_NUMBER")
                mReaderType = mPreferences.getString("mReaderType")
            } catch (e: Exception) {
                Log.e(TAG, "Error getting preferences: " + e.message)
            }
        }
        var imageToAudit = byteArrayOf()
        // Without a captured image, the audit sends an empty byte array rather than null.
        if (mFingerprintImage != null) {
            imageToAudit = Utils.bitmapToByteArray(mFingerprintImage?.bitmap)
        }
        mEvravoWSClient.genAudit(
            baseImagen, "wsq", String.format("%s-%s", mRut, mDv), "10",
            mReaderType, mSerialNumber, imageToAudit, returnCode.code.toString(), mNombre,
            deviceData.toString(), mRunInstitution, versionName, "sin datos", "0",
            "", "", "", "",
            mInstitution, false,
            CreateAuditCallback(this, returnCode)
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
