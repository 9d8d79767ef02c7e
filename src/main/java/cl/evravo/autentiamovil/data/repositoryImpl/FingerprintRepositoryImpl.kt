/*
 * Two fingerprint service calls, each wrapped in responseResult so errors become failed Results
 * rather than exceptions. Both send the preferences header.
 */
package cl.evravo.autentiamovil.data.repositoryImpl

import cl.evravo.autentiamovil.data.mappers.toDomain
import cl.evravo.autentiamovil.data.mappers.toDto
import cl.evravo.autentiamovil.data.remote.api.EvravoWSService
import cl.evravo.autentiamovil.domain.model.request.AvailableFingerprintRequest
import cl.evravo.autentiamovil.domain.model.request.CheckFingerprintRequest
import cl.evravo.autentiamovil.domain.model.response.AvailableFingerprintResponse
import cl.evravo.autentiamovil.domain.model.response.CheckFingerprintResponse
import cl.evravo.autentiamovil.domain.repository.FingerprintRepository
import cl.evravo.autentiamovil.domain.repository.PreferencesRepository

class FingerprintRepositoryImpl(
    private val evravoWSService: EvravoWSService,
    private val preferencesRepository: PreferencesRepository
) : FingerprintRepository {

    /**
     * Request mapped to its DTO, header read at call time, and the 2xx body mapped to the domain
     * response.
     */
    override suspend fun getAvailableFingerprint(availableFingerprintRequest: AvailableFingerprintRequest): Result<AvailableFingerprintResponse> =
        responseResult({
            evravoWSService.getAvailableFingerprints(preferencesRepository.getHeader(), availableFingerprintRequest.toDto())
        }) { it.toDomain() }

    /**
     * Follows the same path as getAvailableFingerprint, against the check endpoint.
     */
    override suspend fun checkFingerprint(checkFingerprintRequest: CheckFingerprintRequest): Result<CheckFingerprintResponse> =
        responseResult({
            evravoWSService.checkFingerprint(preferencesRepository.getHeader(), checkFingerprintRequest.toDto())
        }) { it.toDomain() }
}
