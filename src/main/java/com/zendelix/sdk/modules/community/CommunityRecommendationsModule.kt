package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Each find comes as a pair, without and with CachingOptions. findIds wraps its IdListResponse in
 * a CommunityResult, unlike CommunityModule.loadIds, which returns it bare. The paging finds
 * return a PageableRequest directly. loadRecommendedForYou takes no query and has no caching form.
 */
interface CommunityRecommendationsModule : BaseModule {

    /**
     * Loads the [CommunityResult]s of the [IdListResponse] (containing ids and tokens) for the [UserRecommendationsQuery].
     *
     * @see [findIds(UserRecommendationsQuery, CachingOptions)]
     */
    fun findIds(
            query: UserRecommendationsQuery)
            : BaseRequest<CommunityResult<IdListResponse>>

    /**
     * Loads the [CommunityResult]s of the [IdListResponse] (containing ids and tokens) for the [UserRecommendationsQuery].
     *
     * @param query the [UserRecommendationsQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [findIds(UserRecommendationsQuery)]
     */
    fun findIds(
            query: UserRecommendationsQuery,
            cachingOptions: CachingOptions)
            : BaseRequest<CommunityResult<IdListResponse>>

    /**
     * Loads the [OoiSnippet]s for the [UserRecommendationsQuery].
     *
     * @see [findOoiSnippets(UserRecommendationsQuery, CachingOptions)]
     */
    fun findOoiSnippets(
            query: UserRecommendationsQuery)
            : PageableRequest<OoiSnippet>

    /**
     * Loads the [OoiSnippet]s for the [UserRecommendationsQuery].
     *
     * @param query the [UserRecommendationsQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [findOoiSnippets(UserRecommendationsQuery)]
     */
    fun findOoiSnippets(
            query: UserRecommendationsQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<OoiSnippet>

    /**
     * Loads the [OoiDetailed]s for the [UserRecommendationsQuery].
     *
     * @see [findOois(UserRecommendationsQuery, CachingOptions)]
     */
    fun findOois(
            query: UserRecommendationsQuery)
            : PageableRequest<OoiDetailed>

    /**
     * Loads the [OoiDetailed]s for the [UserRecommendationsQuery].
     *
     * @param query the [UserRecommendationsQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [findOois(UserRecommendationsQuery)]
     */
    fun findOois(
            query: UserRecommendationsQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<OoiDetailed>

    /**
     * Load recommended items for the user
     *
     * @see CommunityResult
     */
    fun loadRecommendedForYou(): BaseRequest<CommunityResult<ForYouAnswer>>

}
