/*
 * Closed set of token events, so a when expression over it can be exhaustive.
 */
package cl.evravo.autentiamovil.domain.repository

sealed class TokenEvent{
    data object TokenExpired: TokenEvent()
    data object TokenRemoved: TokenEvent()
}
