package com.zendelix.sdk.api.search

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.SearchModule
import com.zendelix.sdk.objects.search.GeoRegion
import com.zendelix.sdk.objects.search.Suggestion

/**
 * Suggestions from `search/suggest?q=...`, read into the class of their type, and regions from
 * `search/regions?bbox=...`. Neither is kept in the HTTP cache: both change with every letter or
 * move of the map.
 */
internal class SearchApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), SearchModule {

    override fun getDefaultCachingOptions(): CachingOptions =
        CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()

    override fun suggest(query: SuggestQuery): BaseRequest<List<Suggestion>> {
        val uriBuilder = getBaseUriBuilder().appendPath("search").appendPath("suggest").let { query.appendAsParams(it) }
        return createJsonListRequest(createHttpGet(uriBuilder), "suggestions", Suggestion::class.java, getDefaultCachingOptions())
    }

    override fun findRegions(query: RegionsQuery): BaseRequest<List<GeoRegion>> {
        val uriBuilder = getBaseUriBuilder().appendPath("search").appendPath("regions").let { query.appendAsParams(it) }
        return createJsonListRequest(createHttpGet(uriBuilder), "regions", GeoRegion::class.java, getDefaultCachingOptions())
    }
}
