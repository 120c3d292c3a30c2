package com.zendelix.sdk.api.coroutine

import okhttp3.Request

/**
 * Adapts every request of a module before it is sent, for example with a session's headers.
 */
fun interface RequestDelegate {

    fun prepare(request: Request): Request
}
