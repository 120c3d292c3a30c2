package com.zendelix.sdk.api.coroutine

import java.io.InputStream

/**
 * Reads the body of a successful answer into the answer object; null or an exception when it
 * can't be read.
 */
fun interface ObjectParser<V> {

    fun parse(body: InputStream): V?
}
