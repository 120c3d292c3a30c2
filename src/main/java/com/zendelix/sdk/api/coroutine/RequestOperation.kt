package com.zendelix.sdk.api.coroutine

import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * One HTTP call of a request: sends [request] (prepared by the delegate and tagged with the caching
 * options and this operation, which CachingInterceptor reads) and parses a successful answer.
 * Any failure gives null.
 */
class RequestOperation<V>(
    val httpClient: OkHttpClient,
    val requestDelegate: RequestDelegate?,
    val request: Request,
    val cachingOptions: CachingOptions,
    val objectParser: ObjectParser<V>
) {

    fun execute(): V? {
        val prepared = (requestDelegate?.prepare(request) ?: request).newBuilder()
            .tag(CachingOptions::class.java, cachingOptions)
            .tag(Any::class.java, this)
            .build()
        return try {
            httpClient.newCall(prepared).execute().use { response ->
                val body = response.body
                if (response.isSuccessful && body != null) objectParser.parse(body.byteStream()) else null
            }
        } catch (e: IOException) {
            null
        } catch (e: RuntimeException) {
            null
        }
    }
}
