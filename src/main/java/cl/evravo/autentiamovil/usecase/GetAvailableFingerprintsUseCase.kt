package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.model.request.AvailableFingerprintRequest
import cl.evravo.autentiamovil.domain.model.response.AvailableFingerprintResponse
import cl.evravo.autentiamovil.domain.repository.FingerprintRepository
import javax.inject.Inject

/**
 * Use case para obtener las huellas dactilares disponibles.
 *
 * Este UseCase encapsula la lógica de negocio para recuperar las huellas disponibles
 * delegando la operación al [FingerprintRepository].
 *
 * @property fingerprintRepository Repositorio que gestiona las operaciones de huellas dactilares.
 */
class GetAvailableFingerprintsUseCase @Inject constructor(
    private val fingerprintRepository: FingerprintRepository
) {
    /**
     * Recupera las huellas dactilares disponibles mediante la solicitud proporcionada.
     *
     * Este método invoca al repositorio correspondiente para obtener la información
     * de huellas disponibles, usando la solicitud especificada.
     *
     * @param availableFingerprintRequest Objeto que contiene los datos necesarios para la obtención de las huellas disponibles.
     * @return [Result] con el objeto [AvailableFingerprintResponse] si la operación fue exitosa, o un error encapsulado si falló.
     */
    suspend operator fun invoke(availableFingerprintRequest: AvailableFingerprintRequest): Result<AvailableFingerprintResponse> {
        // No filtering or mapping of the available fingerprints happens at this level, so the
        // response matches the repository's exactly. An exception the repository throws, rather
        // than returning as a failed Result, reaches the caller uncaught.
        return fingerprintRepository.getAvailableFingerprint(
            availableFingerprintRequest
        )
    }
}
