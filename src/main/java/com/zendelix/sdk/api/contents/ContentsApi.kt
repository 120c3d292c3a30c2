package com.zendelix.sdk.api.contents

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.ApiResponse
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.Constants
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.ObjectParser
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.modules.ContentsModule
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.CollectionUtils

/**
 * Loads content items from `contents/<id,id,...>?display=...`, in blocks of ids asked for in
 * parallel. A copy made by [com.zendelix.sdk.mutate] adapts each request with [requestDelegate] and
 * has its own default caching options, which with [overrideCachingOptions] replace a caller's.
 */
internal class ContentsApi(
    oa: OABase,
    configuration: Configuration,
    override val requestDelegate: RequestDelegate? = null,
    private val defaultCachingOptions: CachingOptions? = null,
    private val overrideCachingOptions: Boolean = false
) : BaseApi(oa, configuration), ContentsModule {

    override fun getDefaultCachingOptions(): CachingOptions = defaultCachingOptions ?: super.getDefaultCachingOptions()

    override fun loadOoiSnippets(ids: List<String>) = loadOoiSnippets(ids, null)

    override fun loadOoiSnippets(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<OoiSnippet>> =
        loadContents(ids, DisplayOption.SNIPPET, OoiSnippet::class.java, cachingOptions)

    override fun loadOois(ids: List<String>) = loadOois(ids, null)

    override fun loadOois(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<OoiDetailed>> =
        loadContents(ids, DisplayOption.FULL, OoiDetailed::class.java, cachingOptions)

    private fun <T : Any> loadContents(
        ids: List<String>,
        displayOption: DisplayOption,
        type: Class<T>,
        cachingOptions: CachingOptions?
    ): BaseRequest<List<T>> {
        val requests = CollectionUtils.splitBy(ids, Constants.ooiRequestBlockSize(displayOption)).map { block ->
            createHttpGet(
                getBaseUriBuilder()
                    .appendPath("contents")
                    .appendPath(block.joinToString(","))
                    .appendQueryParameter("display", displayOption.rawValue)
            )
        }
        return createBaseRequest<T, ContentsAnswer<T>>(requests, ObjectParser { body ->
            val mapper = ObjectMappers.sharedMapper
            ContentsAnswer(mapper.readTree(body).path("contents").map { mapper.treeToValue(it, type) })
        }, if (overrideCachingOptions) getDefaultCachingOptions() else cachingOptions)
    }

    private class ContentsAnswer<T : Any>(private val contents: List<T>) : ApiResponse<T> {
        override fun get(): List<T> = contents
    }
}
