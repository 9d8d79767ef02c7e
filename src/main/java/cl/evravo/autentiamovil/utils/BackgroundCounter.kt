/*
 * Counts up once per second off the main thread, with a callback variant for callers that cannot
 * suspend.
 */
package cl.evravo.autentiamovil.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackgroundCounter {

    /**
     * Returns start unchanged with no wait when start >= end; for example, start 3 and end 5 waits
     * about two seconds and returns 5.
     */
    suspend fun startCounter(start: Int, end: Int): Int = withContext(Dispatchers.Default) {
        var count = start
        while (count < end) {
            delay(1000L)
            count++
        }
        return@withContext count
    }

    // Wrapper function for Java compatibility
    fun startCounterFromJava(min: Int, max: Int, onComplete: () -> Unit) {CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Default) { startCounter(min, max)}
        onComplete()
    }}
}
