package com.zendelix.sdk

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Points the SDK at a server on this machine, and waits for requests' answers, which arrive on the
 * main looper.
 */
object SdkTestSupport {

    fun useServer(baseUrl: String, userAgent: String? = null, projectKey: String? = null) {
        Configuration.ApiServer.setUrl(Configuration.ApiServer.Kind.DEVELOPMENT, baseUrl)
        OA.setSharedConfiguration(
            Configuration.builder()
                .apiServer(Configuration.ApiServer.development())
                .userAgent(userAgent)
                .projectKey(projectKey)
                .build()
        )
    }

    class Delivery<T>(val delivered: Boolean, val value: T?)

    /**
     * Runs the main looper until [condition] holds (answers, broadcasts and live data values arrive
     * there); false when it still doesn't after the timeout.
     */
    fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(5)
        }
        return false
    }

    fun <T> await(request: BaseRequest<T>, timeoutMillis: Long = 5000): Delivery<T> {
        var delivered = false
        var value: T? = null
        request.async {
            delivered = true
            value = it
        }
        val end = System.currentTimeMillis() + timeoutMillis
        while (!delivered && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return Delivery(delivered, value)
    }
}
