package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CoroutineAccess

/**
 * A request whose answer is known already: it is delivered at once.
 */
class ResultRequest<T>(private val result: T?) : BaseRequest<T> {

    override fun async(listener: ResultListener<T>?) {
        listener?.onResult(result)
    }

    override fun sync(): T? = result

    override fun cancel() {
    }

    override val coroutine: CoroutineAccess<T?> = object : CoroutineAccess<T?> {
        override suspend fun load(): T? = result

        override fun cancel() {
        }
    }
}
