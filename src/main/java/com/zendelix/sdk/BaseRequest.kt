package com.zendelix.sdk

import com.zendelix.sdk.api.coroutine.CoroutineAccess

/**
 * A request for a value of type [T]. [async] delivers the answer to the listener (null when the
 * request failed), [sync] waits for it, and [cancel] stops it: a cancelled request delivers nothing.
 */
interface BaseRequest<T> {

    fun async(listener: ResultListener<T>?)

    fun sync(): T?

    fun cancel()

    /**
     * The same request for coroutine callers.
     */
    val coroutine: CoroutineAccess<T?>
}
