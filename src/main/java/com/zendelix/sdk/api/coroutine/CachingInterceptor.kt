/*
 * Reads a CachingOptions tag on each outgoing request and rewrites the request's cache control to
 * match its policy before passing it down the chain. UPDATE goes to the network with an optional
 * max-stale directive. UPDATE_BACKGROUND tries the cache first and falls back to the network,
 * USE_CACHED_VALUE forces the cache and DONT_CACHE forces the network. Stale checks use the
 * Warning header and the time the request was sent, and may throw IOException instead of returning
 * data. Update callbacks and silent refreshes are launched in GlobalScope, so intercept returns
 * without waiting for them.
 */
package com.zendelix.sdk.api.coroutine

import com.zendelix.sdk.OABase
import okhttp3.CacheControl
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Holds no fields; everything a call needs comes from the request and its tags, so one instance
 * can serve every call through the client.
 */
internal class CachingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // get request
        val request = chain.request()

        // The cast throws ClassCastException when tag() returns a non-null value that is not a
        // RequestOperation; null leaves no operation for a background refresh.
        val owningRequestOperation = request.tag() as RequestOperation<*>?
        val cachingOptions = if (request.cacheControl.noCache) {
            null
        } else {
            request.tag(CachingOptions::class.java)
        }

        val response: Response = if (cachingOptions != null) {
            when (cachingOptions.policy) {
                CachingOptions.Policy.UPDATE -> {
                    if (OABase.LOG_HTTP_CACHING) {
                        println("Found cachingOption with UPDATE policy for request with url ${request.url}")
                    }

                    // modify max stale
                    val requestToUse = if (cachingOptions.maxStale != -1) {
                        if (OABase.LOG_HTTP_CACHING) {
                            println("cachingOption has maxStale for request with url ${request.url}")
                        }

                        val cacheControlValue = CacheControl.Builder()
                            .maxStale(cachingOptions.maxStale, TimeUnit.SECONDS)
                            .build()
                        request.newBuilder().cacheControl(cacheControlValue).build()
                    } else {
                        if (OABase.LOG_HTTP_CACHING) {
                            println("cachingOption has no maxStale for request with url ${request.url}")
                        }

                        request
                    }

                    // call request
                    val notifierResponse = chain.proceed(requestToUse)

                    // check stale
                    if (!cachingOptions.allowStaleDataBeforeFailing) {
                        // With maxStale left at -1, any response carrying a stale warning fails
                        // here, because every age of 0 or more exceeds -1. With maxStale 60, a
                        // stale response sent 59 s ago passes and one sent 61 s ago throws.
                        if (isStaleResponse(notifierResponse) &&
                            getAgeInSeconds(notifierResponse) > cachingOptions.maxStale
                        ) {
                            // The response is closed before throwing so its body is not left open
                            // once the caller gets only the exception.
                            notifierResponse.close()
                            throw IOException("Response is stale and cachingOptions do not allow stale data (see cachingOptions.allowStaleDataBeforeFailing")
                        }
                    }

                    // notify updateCallback
                    val networkResponse = notifierResponse.networkResponse
                    if (cachingOptions.updateCallback != null) {
                        // The callback fires only when the response is successful and networkResponse is
                        // non-null; 304 maps to NOT_MODIFIED and every other code to UPDATED.
                        if (notifierResponse.isSuccessful && networkResponse != null) {
                            // 304: not modified
                            if (networkResponse.code == 304) {
                                // The callback receives requestToUse, so it sees the max-stale
                                // Cache-Control whenever one was applied above.
                                notifyUpdateCallback(
                                    cachingOptions.updateCallback,
                                    CachingOptions.UpdateResult.NOT_MODIFIED,
                                    requestToUse
                                )
                            } else {
                                notifyUpdateCallback(
                                    cachingOptions.updateCallback,
                                    CachingOptions.UpdateResult.UPDATED,
                                    requestToUse
                                )
                            }
                        }
                    }

                    notifierResponse
                }

                CachingOptions.Policy.UPDATE_BACKGROUND -> {
                    if (OABase.LOG_HTTP_CACHING) {
                        println("Found cachingOption with UPDATE_BACKGROUND policy for request with url ${request.url}")
                    }

                    // The first attempt is rebuilt with FORCE_CACHE; the unchanged request is sent
                    // only if its result is not successful.
                    val cacheOnly = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
                    // Under FORCE_CACHE OkHttp answers with an unsuccessful 504 response, without
                    // touching the network, when no usable cache entry exists; that failure is
                    // what selects the fallback branch.
                    val response = chain.proceed(cacheOnly)
                    if (!response.isSuccessful) {
                        if (OABase.LOG_HTTP_CACHING) {
                            println("No cached response found for request with url ${request.url}")
                        }
                        // This second call uses the original request, not the FORCE_CACHE variant.
                        response.close()
                        // Unlike UPDATE, this path reports UPDATED for any successful result and
                        // never checks networkResponse for 304.
                        val notifyResponse = chain.proceed(request)

                        // notify updateCallback
                        if (notifyResponse.isSuccessful && cachingOptions.updateCallback != null) {
                            notifyUpdateCallback(
                                cachingOptions.updateCallback,
                                CachingOptions.UpdateResult.UPDATED,
                                request
                            )
                        }

                        notifyResponse
                    } else {
                        // The age check runs before allowStaleDataBeforeFailing is read, so with
                        // the default maxStale of -1 every cached response with a stale warning
                        // either throws or triggers a refresh.
                        if (isStaleResponse(response) && getAgeInSeconds(response) > cachingOptions.maxStale) {
                            if (!cachingOptions.allowStaleDataBeforeFailing) {
                                response.close()
                                throw IOException("Response is stale and cachingOptions do not allow stale data (see cachingOptions.allowStaleDataBeforeFailing")
                            }
                            if (OABase.LOG_HTTP_CACHING) {
                                println("Cached response is stale -> requires background update for request with url ${request.url}")
                            }
                            // Without a RequestOperation tag no refresh is made, but the stale
                            // cached response is still returned to the caller.
                            owningRequestOperation?.apply {
                                makeSilentUpdateRequest(owningRequestOperation)
                            }
                        } else {
                            if (OABase.LOG_HTTP_CACHING) {
                                println("Cached response is not stale -> no background update needed for request with url ${request.url}")
                            }
                        }

                        response
                    }
                }

                CachingOptions.Policy.USE_CACHED_VALUE -> {
                    val cacheOnly = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
                    // Unlike UPDATE_BACKGROUND there is no network fallback, so a cache miss hands
                    // OkHttp's unsuccessful cache-only response straight to the caller.
                    chain.proceed(cacheOnly)
                }

                CachingOptions.Policy.DONT_CACHE -> {
                    // FORCE_NETWORK makes the call read nothing from the cache, whatever the
                    // request's original Cache-Control said.
                    val cacheOnly = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()
                    chain.proceed(cacheOnly)
                }
            }
        } else {
            // Requests with no CachingOptions tag, or with no-cache, pass through untouched.
            chain.proceed(request)
        }

        return response
    }

    /**
     * Copies the operation with maxStale -1 and policy UPDATE, keeping the same client, delegate,
     * request, parser, tag and updateCallback, so the refresh goes to the network through the
     * UPDATE branch.
     */
    private fun <T> makeSilentUpdateRequest(requestOperation: RequestOperation<T>) {
        val cachingOptions = requestOperation.cachingOptions
        val silentRequestOperation = RequestOperation(
            httpClient = requestOperation.httpClient,
            requestDelegate = requestOperation.requestDelegate,
            request = requestOperation.request,
            cachingOptions = cachingOptions.newBuilder()
                .maxStale(-1)
                .policy(CachingOptions.Policy.UPDATE)
                .build(),
            objectParser = requestOperation.objectParser
        )

        // The coroutine is tied to no caller lifecycle and keeps running after intercept returns;
        // execute() itself runs on the IO dispatcher.
        GlobalScope.launch {
            val cachedValue = withContext(Dispatchers.IO) {
                silentRequestOperation.execute()
            }

            // A null result from execute() is the only case treated as a failed refresh.
            if (cachedValue != null) {
                println("Background update successful for request: ${silentRequestOperation.request.url}")
            } else if (OABase.LOG_HTTP_CACHING) {
                println("Background update failed for request: ${requestOperation.request.url}")
            }
        }
    }

    private fun notifyUpdateCallback(
        updateCallback: CachingOptions.UpdateCallback?,
        updateResult: CachingOptions.UpdateResult,
        request: Request
    ) {
        if (updateCallback != null) {
            val coroutineContext: CoroutineContext = Dispatchers.Main

            // The callback is posted to the Main dispatcher and runs asynchronously, so intercept
            // does not wait for it before returning the response.
            GlobalScope.launch(coroutineContext) {
                updateCallback.onUpdate(updateResult, request)
            }
        }
    }

    companion object {
        /**
         * A response counts as stale when any string from headers("Warning") contains both "110" and
         * "stale".
         */
        private fun isStaleResponse(response: Response): Boolean {
            // A response without any Warning header yields an empty list and returns false.
            response.headers("Warning").forEach {
                if (it.contains("110") && it.contains("stale")) {
                    return true
                }
            }

            return false
        }

        /**
         * Only the first entry equal to the request's URL string is removed. A null cache makes this
         * a no-op, and an IOException is printed, not rethrown.
         */
        fun removeCachedResponse(httpClient: OkHttpClient, request: Request) {
            try {
                val urlToRemove = request.url.toString()

                // remove cached request
                val cache = httpClient.cache ?: return
                // urls() walks the URLs stored in the cache, and remove() on that iterator evicts
                // the matching entry.
                cache.urls().run {
                    while (hasNext()) {
                        if (next() == urlToRemove) {
                            remove()
                            break
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /**
         * Integer division truncates: now 1,000,000 ms and sentRequestAtMillis 940,500 ms give 59,500 ms, reported
         * as 59 s.
         */
        private fun getAgeInSeconds(staleResponse: Response): Long {
            val nowInMillis = System.currentTimeMillis()
            // For a cache hit OkHttp reports the send time recorded with the cached entry, so this
            // measures how old the cached copy is.
            val sentRequestInMillis = staleResponse.sentRequestAtMillis

            return (nowInMillis - sentRequestInMillis) / 1000
        }
    }
}
