package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.model.request.GetConfigDataRequest
import cl.evravo.autentiamovil.domain.model.response.GetConfigDataResponse
import cl.evravo.autentiamovil.domain.repository.ConfigRepository
import javax.inject.Inject

/**
 * Un caso de uso responsable de recuperar información de configuración
 * de la institución a través de [ConfigRepository].
 */
class GetInstitInfoUseCase @Inject constructor(
    private val configRepository: ConfigRepository
) {

    /**
     * Recupera información de configuración de la institución.
     *
     * @param getConfigDataRequest La solicitud de datos de configuración.
     * @return Un resultado que contiene la información de configuración de la institución o una excepción en caso de error.
     */
    suspend operator fun invoke(getConfigDataRequest: GetConfigDataRequest): Result<GetConfigDataResponse> {
        // The configuration response comes back untouched and nothing is cached here, so each call
        // goes back to the repository.
        return configRepository.getConfigData(getConfigDataRequest)
    }
}
