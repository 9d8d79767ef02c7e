package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.model.request.GetStatusNECRequest
import cl.evravo.autentiamovil.domain.model.response.GetStatusNECResponse
import cl.evravo.autentiamovil.domain.repository.NecRepository
import javax.inject.Inject

/**
 * Un caso de uso responsable de recuperar el estado de un NEC.
 * Delega la llamada al [NecRepository].
 */
class GetNecStatusUseCase @Inject constructor(
    private val necRepository: NecRepository
) {

    /**
     * Recupera el estado de un NEC.
     *
     * @param getStatusNECRequest La solicitud de estado del NEC.
     * @return Un Result que contiene el estado del NEC o una excepción en caso de error.
     */
    suspend operator fun invoke(getStatusNECRequest: GetStatusNECRequest): Result<GetStatusNECResponse> {
        // There is no retry or polling here, so one call makes exactly one status lookup.
        // Exceptions from the repository are not caught.
        return necRepository.getStatusNec(getStatusNECRequest)
    }
}
