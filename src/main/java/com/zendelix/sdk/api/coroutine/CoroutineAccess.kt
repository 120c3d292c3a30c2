package com.zendelix.sdk.api.coroutine

/**
 * A request as seen from a coroutine: [load] suspends until the answer is there.
 */
interface CoroutineAccess<T> {

    suspend fun load(): T

    fun cancel()
}
