package com.zendelix.sdk.api

/**
 * A parsed answer of the server, holding the objects it delivers.
 */
interface ApiResponse<out T> {

    fun get(): List<T & Any>?
}
