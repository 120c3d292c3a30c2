/*
 * Finds content matching a filter query in two steps: each block of results is first asked for as
 * a list of ids from contents/ids, whose parameters are the query rebuilt for that block, and
 * those ids are then loaded as snippets through the contents module. Both steps get the caller's
 * caching options.
 */
package com.zendelix.sdk.api.filter

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.FilterModuleX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.search.SearchType

/**
 * Content found by filters: the ids from `contents/ids?...`, their snippets from the contents
 * module.
 */
internal class FilterApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), FilterModuleX {

    override fun findSocialGroupSnippets(
        query: SocialGroupFilterQuery,
        cachingOptions: CachingOptions?
    ): PageableRequest<OoiSnippet> {
        // Whatever kinds the caller named are removed before SOCIAL_GROUP is added, so a query
        // with two other kinds ends up asking for the group kind alone.
        val groups = query.newBuilder().remove(FilterQuery.ParameterName.TYPE.mRawValue).type(SearchType.SOCIAL_GROUP).build()
        // The count sets the block size, the first lambda turns a block's ids into snippets, and
        // the second builds the ids request for a given count and startIndex.
        return RequestFactory.createChainedPagerRequest(
            groups.count,
            { ids -> oa.contents().loadOoiSnippets(ids, cachingOptions) },
            { count, startIndex ->
                val uriBuilder = getBaseUriBuilder().appendPath("contents").appendPath("ids")
                    .let { groups.newBlockQuery(count, startIndex).appendAsParams(it) }
                createIdsRequest(createHttpGet(uriBuilder), cachingOptions)
            }
        )
    }

    /**
     * Same chain as above, but the caller's kinds are kept and only count and startIndex change
     * from block to block.
     */
    override fun findOoiSnippets(query: FilterQueryX, cachingOptions: CachingOptions?): PageableRequest<OoiSnippet> =
        RequestFactory.createChainedPagerRequest(
            query.count,
            { ids -> oa.contents().loadOoiSnippets(ids, cachingOptions) },
            { count, startIndex ->
                val uriBuilder = getBaseUriBuilder().appendPath("contents").appendPath("ids")
                    .let { query.newBlockQuery(count, startIndex).appendAsParams(it) }
                createIdsRequest(createHttpGet(uriBuilder), cachingOptions)
            }
        )
}
