package retry

import kotlinx.coroutines.delay

/**
 * Runs [block] up to [times] times until it gives a value, waiting [initialDelay] ms after the
 * first miss and [factor] times longer after each next one (at most [maxDelay]); null when every
 * attempt missed or failed.
 */
suspend fun <T : Any> retryWithBackoff(times: Int, initialDelay: Long, maxDelay: Long, factor: Double, block: suspend () -> T?): T? {
    var wait = initialDelay
    repeat(times) { attempt ->
        val result = try { block() } catch (e: Exception) { null }
        if (result != null) return result
        if (attempt < times - 1) delay(wait)
        wait = minOf((wait * factor).toLong(), maxDelay)
    }
    return null
}
