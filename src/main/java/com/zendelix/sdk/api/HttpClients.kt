/*
 * Keeps one OkHttp client per configuration; every client writes to the same disk cache, which is
 * created on first use.
 */
package com.zendelix.sdk.api

import android.content.Context
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.api.coroutine.CachingInterceptor
import com.zendelix.sdk.api.coroutine.DefaultHeaderInterceptor
import java.io.File
import java.util.WeakHashMap
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * One HTTP client for each configuration, all sharing the disk cache.
 */
internal object HttpClients {

    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes.
     */
    private const val CACHE_SIZE = 20L * 1024 * 1024

    private var cache: Cache? = null
    /**
     * Weak keys: a client is dropped once its configuration is no longer referenced elsewhere;
     * lookup is by equals.
     */
    private val clients = WeakHashMap<Configuration, OkHttpClient>()

    /**
     * Removes every answer from the shared disk cache.
     */
    @Synchronized
    fun clearCache(context: Context, configuration: Configuration) {
        get(context, configuration)
        // get runs first so that the cache exists even before any client was made.
        cache?.evictAll()
    }

    @Synchronized
    fun get(context: Context, configuration: Configuration): OkHttpClient = clients.getOrPut(configuration) {
        val sharedCache = cache ?: Cache(File(context.cacheDir, "oa_http"), CACHE_SIZE).also { cache = it }
        // Locales are read once per client, so a later language change doesn't reach an existing
        // client.
        val locales = context.resources.configuration.locales.let { list -> (0 until list.size()).map { list[it] } }
        OkHttpClient.Builder()
            .cache(sharedCache)
            .addInterceptor(DefaultHeaderInterceptor(locales, configuration.userAgent, configuration.projectKey))
            .addInterceptor(CachingInterceptor())
            .build()
    }
}
