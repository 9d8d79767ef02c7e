/*
 * Contract for fingerprint operations, listing what is available and checking a fingerprint. Both
 * suspend and return a Result holding their response model.
 */
package cl.evravo.autentiamovil.domain.repository

import cl.evravo.autentiamovil.domain.model.request.AvailableFingerprintRequest
import cl.evravo.autentiamovil.domain.model.request.CheckFingerprintRequest
import cl.evravo.autentiamovil.domain.model.response.AvailableFingerprintResponse
import cl.evravo.autentiamovil.domain.model.response.CheckFingerprintResponse

interface FingerprintRepository {
    /**
     * Yields the available-fingerprint response for the given request.
     */
    suspend fun getAvailableFingerprint(availableFingerprintRequest: AvailableFingerprintRequest): Result<AvailableFingerprintResponse>
    /**
     * Yields the check outcome for the given request.
     */
    suspend fun checkFingerprint(checkFingerprintRequest: CheckFingerprintRequest): Result<CheckFingerprintResponse>
}
