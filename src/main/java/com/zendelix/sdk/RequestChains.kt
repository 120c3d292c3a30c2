package com.zendelix.sdk

import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.coroutine.CoroutineAccess

/**
 * A request whose answer, null or not, chooses the request that gives the final answer.
 */
fun <T, R> BaseRequest<T>.chainOptional(next: (T?) -> BaseRequest<R>): BaseRequest<R> = ChainedRequest(this, next)

/**
 * A request whose answer, when there is one, chooses the request that gives the final answer; a
 * null answer stays null and asks nothing more.
 */
fun <T, R> BaseRequest<T>.chain(next: (T) -> BaseRequest<R>): BaseRequest<R> =
    chainOptional { value -> if (value == null) ResultRequest(null) else next(value) }

/**
 * A request whose answer is converted; a null answer stays null.
 */
fun <T, R> BaseRequest<T>.transform(transform: (T) -> R?): BaseRequest<R> =
    chainOptional { value -> ResultRequest(value?.let(transform)) }

/**
 * A request whose answer, null or not, is converted.
 */
fun <T, R> BaseRequest<T>.transformOptional(transform: (T?) -> R?): BaseRequest<R> =
    chainOptional { value -> ResultRequest(transform(value)) }

/**
 * A request that answers this request's answer together with the answer of the request that
 * [next] makes after it; either may be null.
 */
fun <T, R> BaseRequest<T>.chainCombineOptional(next: (T?) -> BaseRequest<R>): BaseRequest<Pair<T?, R?>> =
    chainOptional { first -> next(first).transformOptional { second -> Pair(first, second) } }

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
