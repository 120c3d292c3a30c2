package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.adscampaign.AdsCampaignQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * The contents an ad placement shows: their ids, snippets or whole objects.
 */
interface AdsCampaignModule : BaseModule {

    fun findAdIds(query: AdsCampaignQuery): BaseRequest<IdListResponse>

    fun findAdIds(query: AdsCampaignQuery, cachingOptions: CachingOptions?): BaseRequest<IdListResponse>

    fun findAdSnippets(query: AdsCampaignQuery): PageableRequest<OoiSnippet>

    fun findAdSnippets(query: AdsCampaignQuery, cachingOptions: CachingOptions?): PageableRequest<OoiSnippet>

    fun findAds(query: AdsCampaignQuery): PageableRequest<OoiDetailed>

    fun findAds(query: AdsCampaignQuery, cachingOptions: CachingOptions?): PageableRequest<OoiDetailed>

    /**
     * Answers ad id look-ups in place of the server; it may hand a query on to the default source,
     * or answer no request at all, in which case the server is asked.
     */
    interface DataSource {

        fun findIds(
            defaultDataSource: DataSource?,
            query: AdsCampaignQuery,
            cachingOptions: CachingOptions?
        ): BaseRequest<IdListResponse>?
    }
}
