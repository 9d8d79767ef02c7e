/*
 * Token events are exposed as observable LiveData, and publish emits new ones.
 */
package cl.evravo.autentiamovil.domain.repository

import androidx.lifecycle.LiveData

interface TokenEventPublisher {
    val tokenEvent: LiveData<TokenEvent>
    fun publish(tokenEvent: TokenEvent)
}
