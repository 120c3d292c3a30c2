/*
 * Finds recommendations one page at a time. findIds fetches a block of ids wrapped in a
 * CommunityResult, and the pagers pass those ids to the contents module to load snippets or full
 * objects. Each call sends the session token only when someone is signed in, so none of them
 * requires a session. The For-you card is a single request that always uses the default caching
 * options.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.community.CommunityRecommendationsModule
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.transform

/**
 * Recommendations for the signed-in user (or anyone, when no one is signed in): the "For you"
 * card from `community/recommendations/foryou`, and the ids of one kind of recommendation from
 * `community/recommendations/<kind>`, whose contents come from the contents module.
 */
internal class CommunityRecommendationsApi(oa: OABase, configuration: Configuration) :
    CommunityBaseApi(oa, configuration), CommunityRecommendationsModule {

    override fun findIds(query: UserRecommendationsQuery) = findIds(query, getDefaultCachingOptions())

    override fun findIds(
        query: UserRecommendationsQuery,
        cachingOptions: CachingOptions
    ): BaseRequest<CommunityResult<IdListResponse>> {
        // The last path segment is the raw value of the query's type, followed by the query's own
        // parameters.
        val uriBuilder = communityUriBuilder("recommendations", query.type.rawValue).let { query.appendAsParams(it) }
        // The body is read as one IdListAnswer. A failed call or a parse error ends as
        // REQUEST_FAILED instead of an exception.
        return createResultRequest<IdListResponse>(createGet(uriBuilder, session?.token), cachingOptions) { body ->
            ObjectMappers.sharedMapper.readValue(body, IdListAnswer::class.java)
        }
    }

    override fun findOoiSnippets(query: UserRecommendationsQuery) = findOoiSnippets(query, getDefaultCachingOptions())

    /**
     * Each page first runs findIds for count and startIndex and takes the data of that
     * CommunityResult. The ids then go to oa.contents() directly, not to a token-carrying wrapper
     * as in CommunityApi, and no filter narrows the result type.
     */
    override fun findOoiSnippets(
        query: UserRecommendationsQuery,
        cachingOptions: CachingOptions
    ): PageableRequest<OoiSnippet> = RequestFactory.createChainedPagerRequest(
        query.count,
        { ids -> oa.contents().loadOoiSnippets(ids, cachingOptions) },
        { count, startIndex -> findIds(query.newBlockQuery(count, startIndex), cachingOptions).transform { it.data } }
    )

    override fun findOois(query: UserRecommendationsQuery) = findOois(query, getDefaultCachingOptions())

    /**
     * Uses the same id paging as findOoiSnippets, but loads full objects instead of snippets.
     */
    override fun findOois(
        query: UserRecommendationsQuery,
        cachingOptions: CachingOptions
    ): PageableRequest<OoiDetailed> = RequestFactory.createChainedPagerRequest(
        query.count,
        { ids -> oa.contents().loadOois(ids, cachingOptions) },
        { count, startIndex -> findIds(query.newBlockQuery(count, startIndex), cachingOptions).transform { it.data } }
    )

    /**
     * There is no overload that takes caching options, so this call always uses the defaults.
     */
    override fun loadRecommendedForYou(): BaseRequest<CommunityResult<ForYouAnswer>> =
        createResultRequest(createGet(communityUriBuilder("recommendations", "foryou"), session?.token), getDefaultCachingOptions()) { body ->
            ObjectMappers.sharedMapper.readValue(body, ForYouAnswer::class.java)
        }
}
