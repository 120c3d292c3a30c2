package com.zendelix.sdk.modules

import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import java.io.InputStream
import okhttp3.Request

/**
 * Work done as an SDK request: off the main thread, answered on it, and cancelled with the SDK
 * instance.
 */
interface UtilModule {

    /**
     * Runs [block] on the work dispatcher; the request answers its result (null when it threw).
     */
    fun <T> block(block: () -> T?): BaseRequest<T>

    /**
     * Runs [runnable] on the work dispatcher; the request answers null once it ran (for Java
     * callers).
     */
    fun block(runnable: Runnable): BaseRequest<Void>

    /**
     * The body of a GET of any URL, read in full; null when the request fails.
     */
    fun inputStream(request: Request): BaseRequest<InputStream>

    /**
     * Sends a mail to the app's developers through the content server; the request answers the
     * server's reply, or null when it was not taken.
     */
    fun sendDevMail(from: String, to: String, subject: String, body: String): BaseRequest<ObjectNode>
}
