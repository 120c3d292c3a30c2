package com.zendelix.sdk

/**
 * Receives the answer of a request, or null when it failed.
 */
fun interface ResultListener<T> {

    fun onResult(result: T?)
}
