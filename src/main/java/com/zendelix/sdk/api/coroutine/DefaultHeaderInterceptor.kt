/*
 * Rebuilds each outgoing request with an Accept-Language header derived from the device locales, a
 * User-Agent when one was given and an Authorization value from HeaderHelper, then proceeds with
 * the rebuilt request.
 */
package com.zendelix.sdk.api.coroutine

import com.zendelix.sdk.api.HeaderHelper
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the default headers (language, user agent, authorization) for api calls
 */
internal class DefaultHeaderInterceptor(
    private val deviceLocales: List<Locale>,
    private val userAgent: String?,
    private val credentials: String?
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val builder = originalRequest.newBuilder()

        builder
            .header(
                "Accept-Language",
                HeaderHelper.acceptedLanguageHeaderValue(deviceLocales)
            )

        userAgent?.also {
            builder.header("User-Agent", it)
        }

        // header() replaces any existing value, and a null result from HeaderHelper leaves the
        // request's own Authorization header as it was.
        HeaderHelper.authorizationHeaderValue(credentials, originalRequest.header("Authorization"))
            ?.also {
                builder.header("Authorization", it)
            }

        return chain.proceed(builder.build())
    }
}
