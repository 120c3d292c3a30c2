package com.zendelix.sdk

import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.coroutine.CoroutineAccess

/**
 * A request whose answer, null or not, chooses the request that gives the final answer.
 */
fun <T, R> BaseRequest<T>.chainOptional(next: (T?) -> BaseRequest<R>): BaseRequest<R> = ChainedRequest(this, next)

/**
 * A request whose answer is converted; a null answer stays null.
 */
fun <T, R> BaseRequest<T>.transform(transform: (T) -> R?): BaseRequest<R> =
    chainOptional { value -> ResultRequest(value?.let(transform)) }

private class ChainedRequest<T, R>(
    private val first: BaseRequest<T>,
    private val next: (T?) -> BaseRequest<R>
) : BaseRequest<R> {

    @Volatile
    private var cancelled = false

    @Volatile
    private var second: BaseRequest<R>? = null

    override fun async(listener: ResultListener<R>?) {
        first.async { value ->
            if (!cancelled) {
                next(value).also { second = it }.async { result ->
                    if (!cancelled) listener?.onResult(result)
                }
            }
        }
    }

    override fun sync(): R? = next(first.sync()).also { second = it }.sync()

    override fun cancel() {
        cancelled = true
        first.cancel()
        second?.cancel()
    }

    override val coroutine: CoroutineAccess<R?> = object : CoroutineAccess<R?> {
        override suspend fun load(): R? = next(first.coroutine.load()).also { second = it }.coroutine.load()

        override fun cancel() = this@ChainedRequest.cancel()
    }
}
