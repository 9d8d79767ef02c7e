package cl.evravo.autentiamovil.usecase

import cl.evravo.autentiamovil.domain.model.request.CheckNECRequest
import cl.evravo.autentiamovil.domain.model.response.CheckNECResponse
import cl.evravo.autentiamovil.domain.repository.NecRepository
import javax.inject.Inject

/**
 * Use case para verificar un NEC.
 *
 * Este UseCase actúa como un intermediario entre quien lo invoca
 * y la capa de acceso a datos (Repositorio). Delegando la lógica de verificación
 * al repositorio y retornando un resultado encapsulado en [Result].
 *
 * @property necRepository Repositorio que gestiona la verificación del NEC.
 */
class CheckNecUseCase @Inject constructor(
    private val necRepository: NecRepository
) {
    /**
     * Verifica el NEC con los datos proporcionados.
     *
     * Este método delega la verificación al repositorio y retorna un resultado
     * indicando si fue exitoso o ocurrió una excepción.
     *
     * @param checkNECRequest Objeto que contiene los datos de la verificación.
     *
     * @return [Result] con el objeto [CheckNECResponse] si la verificación fue exitosa,
     * o una excepción envuelta en caso de error.
     */
    suspend operator fun invoke(checkNECRequest: CheckNECRequest): Result<CheckNECResponse> {
        // There is no try/catch here, so the Result is exactly what the repository returns. An
        // exception thrown inside it escapes instead of becoming a failed Result. Being suspend,
        // this must run within a coroutine.
        return necRepository.checkNec(checkNECRequest)
    }
}
