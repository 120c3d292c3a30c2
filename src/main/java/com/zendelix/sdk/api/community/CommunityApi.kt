/*
 * Serves the community feature. It pages a user's or an organization's feed, pages the ids of
 * their content and turns those ids into snippets or full objects, and hands out the sub-modules.
 * Feed blocks and ids come from the inner RemoteDataSource, which is also passed to its own
 * methods as the default source. Every typed loader reuses the one generic id loader and one of
 * two generic pagers, and then keeps only results of the requested class. Most sub-modules are
 * created lazily on first use. The recently and GPX modules are plain objects that share this
 * class's default caching options.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.ContentsIdDataListAnswer
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.sdk.api.community.query.FeedQuery
import com.zendelix.sdk.api.community.query.content.BasketsContentQuery
import com.zendelix.sdk.api.community.query.content.CommentsContentQuery
import com.zendelix.sdk.api.community.query.content.ConditionsContentQuery
import com.zendelix.sdk.api.community.query.content.ContentQuery
import com.zendelix.sdk.api.community.query.content.ToursContentQuery
import com.zendelix.sdk.api.community.query.content.TracksContentQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.ContentsModule
import com.zendelix.sdk.modules.community.CommunityChallengesModule
import com.zendelix.sdk.modules.community.CommunityGPXModule
import com.zendelix.sdk.modules.community.CommunityIncentivesModule
import com.zendelix.sdk.modules.community.CommunityModule
import com.zendelix.sdk.modules.community.CommunityModuleX
import com.zendelix.sdk.modules.community.CommunityRecentlyModule
import com.zendelix.sdk.modules.community.CommunityRecommendationsModule
import com.zendelix.sdk.modules.community.CommunityShareModule
import com.zendelix.sdk.modules.community.CommunitySocialModule
import com.zendelix.sdk.modules.community.CommunitySynchronizationModule
import com.zendelix.sdk.modules.community.CommunityUserModule
import com.zendelix.sdk.mutate
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.snippet.CommentSnippet
import com.zendelix.sdk.objects.ooi.snippet.ConditionSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.TourSnippet
import com.zendelix.sdk.objects.ooi.snippet.TrackSnippet
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.transform

/**
 * The community: feeds from `community/feed/<user|organization>/<id>`, the ids of a user's or an
 * organization's content from `contents/ids?owner=...&type=...` and the content itself from the
 * contents module, both with the signed-in user's token (so the user also sees their own private
 * content), and the sub-modules.
 *
 * Typed snippet loads keep the snippets of their kind; they need the shared mapper to read
 * snippets by their "type" (OoiSnippetMixin), as the app sets it up.
 */
internal class CommunityApi(oa: OABase, configuration: Configuration) : CommunityBaseApi(oa, configuration), CommunityModuleX {

    /**
     * Created on first use, either by challenges() or by RemoteDataSource.challengesDataSource,
     * which reads this instance's data source.
     */
    private val challengesApi by lazy { CommunityChallengesApi(oa, configuration) }
    private val socialApi by lazy { CommunitySocialApi(oa, configuration) }
    private val recommendationsApi by lazy { CommunityRecommendationsApi(oa, configuration) }
    private val userApi by lazy { CommunityUserApi(oa, configuration) }
    private val synchronizationApi by lazy { CommunitySynchronizationApi(oa, configuration) }
    private val incentivesApi by lazy { CommunityIncentivesApi(oa, configuration) }
    /**
     * Only getDefaultCachingOptions is overridden, and it forwards to this class. Every other
     * member comes from the interface itself.
     */
    private val recentlyModule = object : CommunityRecentlyModule {
        override fun getDefaultCachingOptions() = this@CommunityApi.getDefaultCachingOptions()
    }
    private val shareModule by lazy { CommunityShareApi(oa, configuration) }
    /**
     * Like recentlyModule, this only forwards the default caching options.
     */
    private val gpxModule = object : CommunityGPXModule {
        override fun getDefaultCachingOptions() = this@CommunityApi.getDefaultCachingOptions()
    }

    /**
     * Built eagerly, because loadFeed and loadIds call it directly.
     */
    private val remoteDataSource = RemoteDataSource()

    override fun challenges(): CommunityChallengesModule = challengesApi

    override fun recently(): CommunityRecentlyModule = recentlyModule

    override fun share(): CommunityShareModule = shareModule

    override fun social(): CommunitySocialModule = socialApi

    override fun user(): CommunityUserModule = userApi

    override fun gpx(): CommunityGPXModule = gpxModule

    override fun recommendations(): CommunityRecommendationsModule = recommendationsApi

    override fun synchronization(): CommunitySynchronizationModule = synchronizationApi

    override fun incentives(): CommunityIncentivesModule = incentivesApi

    /**
     * Builds the URL locally and wraps it in a ResultRequest, so no network call is made. A null
     * token becomes an empty token parameter. The providers are sent as their raw values joined by
     * commas, and an empty set sends an empty value.
     */
    override fun getViewrangerMergeUrl(
        showNavigation: Boolean,
        token: String?,
        singleSignOnEnabled: Boolean,
        providers: Set<SingleSignOnProvider>
    ): BaseRequest<String> = ResultRequest(
        communityUriBuilder("merge")
            .appendQueryParameter("navigation", showNavigation.toString())
            .appendQueryParameter("token", token.orEmpty())
            .appendQueryParameter("sso", singleSignOnEnabled.toString())
            .appendQueryParameter("providers", providers.joinToString(",") { it.mRawValue })
            .build().toString()
    )

    /**
     * Each one-argument overload in this class falls back to the default caching options.
     */
    override fun loadFeed(query: FeedQuery) = loadFeed(query, getDefaultCachingOptions())

    /**
     * Each pager call asks RemoteDataSource for one block, using a copy of the query that
     * newBlockQuery makes with that call's count and startIndex. For example, count 20 and
     * startIndex 40 request that stretch of the feed.
     */
    override fun loadFeed(query: FeedQuery, cachingOptions: CachingOptions): PageableRequest<FeedItem> =
        DataPagerRequest(query.count) { count, startIndex ->
            remoteDataSource.loadFeedRequest(remoteDataSource, query.newBlockQuery(count, startIndex), cachingOptions)
        }

    override fun loadIds(query: ContentQuery) = loadIds(query, getDefaultCachingOptions())

    /**
     * transform with the identity lambda changes only the declared type from IdListResponse? to
     * IdListResponse; the value passes through as is.
     */
    override fun loadIds(query: ContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> =
        remoteDataSource.loadIds(remoteDataSource, query, cachingOptions).transform { it }

    override fun loadOoiSnippets(query: ContentQuery) = loadOoiSnippets(query, getDefaultCachingOptions())

    /**
     * OoiSnippet is the base type, so filterIsInstance keeps every snippet here. The typed
     * overloads below narrow the result to one kind.
     */
    override fun loadOoiSnippets(query: ContentQuery, cachingOptions: CachingOptions) =
        loadSnippetsOf<OoiSnippet>(query, cachingOptions)

    override fun loadOois(query: ContentQuery) = loadOois(query, getDefaultCachingOptions())

    override fun loadOois(query: ContentQuery, cachingOptions: CachingOptions) =
        loadOoisOf<OoiDetailed>(query, cachingOptions)

    /**
     * The typed id loaders reuse the generic ContentQuery path. The one-argument forms go through
     * loadIds(query), which adds the default caching options.
     */
    override fun loadBasketIds(query: BasketsContentQuery) = loadIds(query)

    override fun loadBasketIds(query: BasketsContentQuery, cachingOptions: CachingOptions) = loadIds(query, cachingOptions)

    override fun loadBasketSnippets(query: BasketsContentQuery) = loadBasketSnippets(query, getDefaultCachingOptions())

    override fun loadBasketSnippets(query: BasketsContentQuery, cachingOptions: CachingOptions) =
        loadSnippetsOf<BasketSnippet>(query, cachingOptions)

    override fun loadBaskets(query: BasketsContentQuery) = loadBaskets(query, getDefaultCachingOptions())

    override fun loadBaskets(query: BasketsContentQuery, cachingOptions: CachingOptions) =
        loadOoisOf<Basket>(query, cachingOptions)

    override fun loadCommentIds(query: CommentsContentQuery) = loadIds(query)

    override fun loadCommentIds(query: CommentsContentQuery, cachingOptions: CachingOptions) = loadIds(query, cachingOptions)

    override fun loadCommentSnippets(query: CommentsContentQuery) = loadCommentSnippets(query, getDefaultCachingOptions())

    override fun loadCommentSnippets(query: CommentsContentQuery, cachingOptions: CachingOptions) =
        loadSnippetsOf<CommentSnippet>(query, cachingOptions)

    override fun loadComments(query: CommentsContentQuery) = loadComments(query, getDefaultCachingOptions())

    override fun loadComments(query: CommentsContentQuery, cachingOptions: CachingOptions) =
        loadOoisOf<Comment>(query, cachingOptions)

    override fun loadConditionIds(query: ConditionsContentQuery) = loadIds(query)

    override fun loadConditionIds(query: ConditionsContentQuery, cachingOptions: CachingOptions) = loadIds(query, cachingOptions)

    override fun loadConditionSnippets(query: ConditionsContentQuery) = loadConditionSnippets(query, getDefaultCachingOptions())

    override fun loadConditionSnippets(query: ConditionsContentQuery, cachingOptions: CachingOptions) =
        loadSnippetsOf<ConditionSnippet>(query, cachingOptions)

    override fun loadConditions(query: ConditionsContentQuery) = loadConditions(query, getDefaultCachingOptions())

    override fun loadConditions(query: ConditionsContentQuery, cachingOptions: CachingOptions) =
        loadOoisOf<Condition>(query, cachingOptions)

    override fun loadTourIds(query: ToursContentQuery) = loadIds(query)

    override fun loadTourIds(query: ToursContentQuery, cachingOptions: CachingOptions) = loadIds(query, cachingOptions)

    override fun loadTourSnippets(query: ToursContentQuery) = loadTourSnippets(query, getDefaultCachingOptions())

    override fun loadTourSnippets(query: ToursContentQuery, cachingOptions: CachingOptions) =
        loadSnippetsOf<TourSnippet>(query, cachingOptions)

    override fun loadTours(query: ToursContentQuery) = loadTours(query, getDefaultCachingOptions())

    override fun loadTours(query: ToursContentQuery, cachingOptions: CachingOptions) =
        loadOoisOf<Tour>(query, cachingOptions)

    override fun loadTrackIds(query: TracksContentQuery) = loadIds(query)

    override fun loadTrackIds(query: TracksContentQuery, cachingOptions: CachingOptions) = loadIds(query, cachingOptions)

    override fun loadTrackSnippets(query: TracksContentQuery) = loadTrackSnippets(query, getDefaultCachingOptions())

    override fun loadTrackSnippets(query: TracksContentQuery, cachingOptions: CachingOptions) =
        loadSnippetsOf<TrackSnippet>(query, cachingOptions)

    override fun loadTracks(query: TracksContentQuery) = loadTracks(query, getDefaultCachingOptions())

    override fun loadTracks(query: TracksContentQuery, cachingOptions: CachingOptions) =
        loadOoisOf<Track>(query, cachingOptions)

    /**
     * The contents module, sending the signed-in user's token if there is one.
     */
    private fun contents(): ContentsModule = session?.let {
        // The session is read again on each call. Because the pagers call contents() inside their
        // per-page lambda, a sign-in or sign-out between pages changes which module the next page
        // uses. The wrapper gets the token headers from createHeaders and this class's default
        // caching options.
        mutate(oa.contents(), RequestFactory.createHeaders(it.token), emptyMap(), getDefaultCachingOptions(), false)
    } ?: oa.contents()

    /**
     * Pages in two steps: the id loader fetches one block of ids for count and startIndex, and
     * then the contents module loads the snippets for those ids. The function is inline with a
     * reified T so that filterIsInstance can test T at run time. Snippets of other types are
     * dropped, so a page can hold fewer items than ids; for example, 20 ids of which 3 are another
     * kind give 17 snippets.
     */
    private inline fun <reified T : OoiSnippet> loadSnippetsOf(
        query: ContentQuery,
        cachingOptions: CachingOptions
    ): PageableRequest<T> = RequestFactory.createChainedPagerRequest(
        query.count,
        { ids -> contents().loadOoiSnippets(ids, cachingOptions).transform { it.filterIsInstance<T>() } },
        { count, startIndex -> loadIds(query.newBlockQuery(count, startIndex), cachingOptions) }
    )

    /**
     * Uses the same two-step paging as loadSnippetsOf, but loads full objects through
     * contents().loadOois and keeps only those of type T.
     */
    private inline fun <reified T : OoiDetailed> loadOoisOf(
        query: ContentQuery,
        cachingOptions: CachingOptions
    ): PageableRequest<T> = RequestFactory.createChainedPagerRequest(
        query.count,
        { ids -> contents().loadOois(ids, cachingOptions).transform { it.filterIsInstance<T>() } },
        { count, startIndex -> loadIds(query.newBlockQuery(count, startIndex), cachingOptions) }
    )

    // Default data sources

    internal inner class RemoteDataSource : CommunityModule.DataSource {

        // Hands out the challenges module's own remote source. The first read creates
        // challengesApi.
        override val challengesDataSource: CommunityChallengesModule.DataSource
            get() = challengesApi.remoteDataSource

        override fun loadFeedRequest(
            defaultDataSource: CommunityModule.DataSource,
            query: FeedQuery,
            cachingOptions: CachingOptions
        ): BaseRequest<ContentsIdDataListAnswer<FeedItem>?> {
            // The path is community/feed/<raw owner type>/<id>, followed by the query's own
            // parameters.
            val uriBuilder = communityUriBuilder("feed", query.getOwnerType().mRawValue, query.id)
                .let { query.appendAsParams(it) }
            // The request is built with createHttpGet rather than createGet, so this class adds no
            // session token here, unlike loadIds. Feed items are read from the "items" array, next
            // to count and startIndex.
            return createBlockRequest(createHttpGet(uriBuilder), "items", FeedItem::class.java, cachingOptions)
        }

        override fun loadIds(
            defaultDataSource: CommunityModule.DataSource,
            query: ContentQuery,
            cachingOptions: CachingOptions?
        ): BaseRequest<IdListResponse?> {
            // The path is contents/ids, followed by the query's parameters. createGet adds the
            // session token when someone is signed in, so the user's own private content can be
            // listed.
            val uriBuilder = getBaseUriBuilder()
                .appendPath("contents")
                .appendPath("ids")
                .let { query.appendAsParams(it) }
            // The parser is typed for a single IdListAnswer, and the resulting list is reduced to
            // its first element. An empty list gives null.
            return createBaseRequest(createGet(uriBuilder, session?.token), object : TypeReference<IdListAnswer>() {}, cachingOptions)
                .transform<List<IdListAnswer>, IdListResponse?> { it.firstOrNull() }
        }
    }
}
