package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.model.request.CheckFingerprintRequest
import cl.evravo.autentiamovil.domain.model.response.CheckFingerprintResponse
import cl.evravo.autentiamovil.domain.repository.FingerprintRepository
import javax.inject.Inject

/**
 * Use case para verificar una huella dactilar.
 *
 * Este UseCase actúa como intermediario entre quien lo invoca y el repositorio
 * de huellas, delegando en él la verificación.
 *
 * @property fingerprintRepository Repositorio que gestiona la operación de verificación de huella.
 */
class CheckFingerprintUseCase @Inject constructor(
    private val fingerprintRepository: FingerprintRepository
) {
    /**
     * Verifica la huella con los datos de la solicitud.
     *
     * Este método delega la verificación al repositorio y retorna un resultado envuelto en [Result],
     * indicando si la verificación fue exitosa o falló con una excepción.
     *
     * @param checkFingerprintRequest Objeto con datos necesarios para verificar la huella.
     *
     * @return [Result] con el objeto [CheckFingerprintResponse] si la verificación fue exitosa,
     * o una excepción envuelta en caso de error.
     */
    suspend operator fun invoke(checkFingerprintRequest: CheckFingerprintRequest): Result<CheckFingerprintResponse> {
        // The request goes to the repository unchanged, with no validation here. Failures become a
        // failed Result only if the repository wraps them; an exception thrown by it reaches the
        // caller, since nothing here catches it.
        return fingerprintRepository.checkFingerprint(checkFingerprintRequest)
    }
}
