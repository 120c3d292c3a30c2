package com.zendelix.sdk.utils

import com.zendelix.sdk.BaseRequest

/**
 * Asks one query after another, as a user types or moves the map: a new query cancels the one still
 * running, so only the answer to the latest query is delivered. A failed request is reported as an
 * error.
 */
abstract class ContinuousRequester<Q, T> {

    interface Listener<T> {

        fun onUpdate(result: T?)

        fun onError()
    }

    private var running: BaseRequest<T>? = null

    /**
     * The query last sent.
     */
    var lastQuery: Q? = null
        private set

    protected abstract fun createRequest(query: Q): BaseRequest<T>

    /**
     * Whether the query is worth sending; a query that isn't is not sent.
     */
    protected open fun accepts(query: Q): Boolean = true

    /**
     * Sends the query unless it isn't accepted; answers whether it was sent.
     */
    fun query(query: Q, listener: Listener<T>): Boolean = query(query, { true }, listener)

    /**
     * Sends the query only when [isRelevant] says so for the query sent before (null when there was
     * none); answers whether it was sent.
     */
    fun query(query: Q, isRelevant: (Q?) -> Boolean, listener: Listener<T>): Boolean {
        if (!accepts(query) || !isRelevant(lastQuery)) {
            return false
        }
        running?.cancel()
        lastQuery = query
        val request = createRequest(query)
        running = request
        request.async { result ->
            if (running === request) {
                running = null
                if (result == null) listener.onError() else listener.onUpdate(result)
            }
        }
        return true
    }

    /**
     * Cancels the running request; its answer is not delivered.
     */
    fun cancel() {
        running?.cancel()
        running = null
    }
}
