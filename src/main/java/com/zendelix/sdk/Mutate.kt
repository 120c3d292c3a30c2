package com.zendelix.sdk

import com.zendelix.sdk.api.contents.ContentsApi
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.modules.ContentsModule

/**
 * A copy of the contents [module] whose requests also carry the [headers] (for example a session's
 * token) and the [queryParameters]. The copy's default caching options are [cachingOptions]; with
 * [overrideCachingOptions] they also replace the options a caller passes. Headers and parameters of
 * an earlier copy are not kept.
 */
fun mutate(
    module: ContentsModule,
    headers: Map<String, String>,
    queryParameters: Map<String, String>,
    cachingOptions: CachingOptions,
    overrideCachingOptions: Boolean
): ContentsModule {
    val contentsApi = module as ContentsApi
    val delegate = RequestDelegate { request ->
        val url = request.url.newBuilder()
            .apply { queryParameters.forEach { (name, value) -> setQueryParameter(name, value) } }
            .build()
        request.newBuilder()
            .url(url)
            .apply { headers.forEach { (name, value) -> header(name, value) } }
            .build()
    }
    return ContentsApi(contentsApi.OA, contentsApi.configuration, delegate, cachingOptions, overrideCachingOptions)
}
