package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.ContentsIdDataListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.community.query.FeedQuery
import com.zendelix.sdk.api.community.query.content.BasketsContentQuery
import com.zendelix.sdk.api.community.query.content.CommentsContentQuery
import com.zendelix.sdk.api.community.query.content.ConditionsContentQuery
import com.zendelix.sdk.api.community.query.content.ContentQuery
import com.zendelix.sdk.api.community.query.content.ToursContentQuery
import com.zendelix.sdk.api.community.query.content.TracksContentQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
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

public interface CommunityModule : BaseModule {

    // Sub-modules are plain methods, e.g. challenges(), for Java and Kotlin callers alike
    public fun challenges(): CommunityChallengesModule

    /**
     * Each name here is the method name Java and Kotlin code is compiled against. Changing one
     * breaks already built callers.
     */
    public fun recently(): CommunityRecentlyModule

    public fun share(): CommunityShareModule

    public fun social(): CommunitySocialModule

    public fun user(): CommunityUserModule

    public fun gpx(): CommunityGPXModule

    public fun recommendations(): CommunityRecommendationsModule

    /**
     * A sub-module added to this list is a method too, like every other entry.
     */
    public fun synchronization(): CommunitySynchronizationModule

    /**
     * Loads the [FeedItem]s for the [FeedQuery].
     *
     * @see [loadFeed(FeedQuery, CachingOptions)]
     */
    public fun loadFeed(
            query: FeedQuery)
            : PageableRequest<FeedItem>

    /**
     * Loads the [FeedItem]s for the [FeedQuery].
     *
     * @param query the [FeedQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadFeed(FeedQuery)]
     */
    public fun loadFeed(
            query: FeedQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<FeedItem>

    /**
     * Loads the [IdListResponse] (containing ids and tokens) for the [ContentQuery].
     *
     * @see [loadIds(ContentQuery, CachingOptions)]
     */
    public fun loadIds(
            query: ContentQuery)
            : BaseRequest<IdListResponse>

    /**
     * Loads the [IdListResponse] (containing ids and tokens) for the [ContentQuery].
     *
     * @param query the [ContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadIds(ContentQuery)]
     */
    public fun loadIds(
            query: ContentQuery,
            cachingOptions: CachingOptions)
            : BaseRequest<IdListResponse>

    /**
     * Loads the [OoiSnippet]s for the [ContentQuery].
     *
     * @see [loadOoiSnippets(ContentQuery, CachingOptions)]
     */
    public fun loadOoiSnippets(
            query: ContentQuery)
            : PageableRequest<OoiSnippet>

    /**
     * Loads the [OoiSnippet]s for the [ContentQuery].
     *
     * @param query the [ContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadOoiSnippets(ContentQuery)]
     */
    public fun loadOoiSnippets(
            query: ContentQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<OoiSnippet>

    /**
     * Loads the [OoiDetailed]s for the [ContentQuery].
     *
     * @see [loadOois(ContentQuery, CachingOptions)]
     */
    public fun loadOois(
            query: ContentQuery)
            : PageableRequest<OoiDetailed>

    /**
     * Loads the [OoiDetailed]s for the [ContentQuery].
     *
     * @param query the [ContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadOois(ContentQuery)]
     */
    public fun loadOois(
            query: ContentQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<OoiDetailed>

    /**
     * Loads the [IdListResponse] (containing ids and tokens) for the [BasketsContentQuery].
     *
     * @see [loadBasketIds(BasketsContentQuery, CachingOptions)]
     */
    public fun loadBasketIds(
            query: BasketsContentQuery)
            : BaseRequest<IdListResponse>

    /**
     * Loads the [IdListResponse] (containing ids and tokens) for the [BasketsContentQuery].
     *
     * @param query the [BasketsContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadBasketIds(BasketsContentQuery)]
     */
    public fun loadBasketIds(
            query: BasketsContentQuery,
            cachingOptions: CachingOptions)
            : BaseRequest<IdListResponse>

    /**
     * Loads the [BasketSnippet]s for the [BasketsContentQuery].
     *
     * @see [loadBasketSnippets(BasketsContentQuery, CachingOptions)]
     */
    public fun loadBasketSnippets(
            query: BasketsContentQuery)
            : PageableRequest<BasketSnippet>

    /**
     * Loads the [BasketSnippet]s for the [BasketsContentQuery].
     *
     * @param query the [BasketsContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadBasketSnippets(BasketsContentQuery)]
     */
    public fun loadBasketSnippets(
            query: BasketsContentQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<BasketSnippet>

    /**
     * Loads the [Basket]s for the [BasketsContentQuery].
     *
     * @see [loadBaskets(BasketsContentQuery, CachingOptions)]
     */
    public fun loadBaskets(
            query: BasketsContentQuery)
            : PageableRequest<Basket>

    /**
     * Loads the [Basket]s for the [BasketsContentQuery].
     *
     * @param query the [BasketsContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadBaskets(BasketsContentQuery)]
     */
    public fun loadBaskets(
            query: BasketsContentQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<Basket>

    /**
     * Loads the [IdListResponse] (containing ids and tokens) for the [CommentsContentQuery].
     *
     * @see [loadCommentIds(CommentsContentQuery, CachingOptions)]
     */
    public fun loadCommentIds(
            query: CommentsContentQuery)
            : BaseRequest<IdListResponse>

    /**
     * Loads the [IdListResponse] (containing ids and tokens) for the [CommentsContentQuery].
     *
     * @param query the [CommentsContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadCommentIds(CommentsContentQuery)]
     */
    public fun loadCommentIds(
            query: CommentsContentQuery,
            cachingOptions: CachingOptions)
            : BaseRequest<IdListResponse>

    /**
     * Loads the [CommentSnippet]s for the [CommentsContentQuery].
     *
     * @see [loadCommentSnippets(CommentsContentQuery, CachingOptions)]
     */
    public fun loadCommentSnippets(
            query: CommentsContentQuery)
            : PageableRequest<CommentSnippet>

    /**
     * Loads the [CommentSnippet]s for the [CommentsContentQuery].
     *
     * @param query the [CommentsContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadCommentSnippets(CommentsContentQuery)]
     */
    public fun loadCommentSnippets(
            query: CommentsContentQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<CommentSnippet>

    /**
     * Loads the [Comment]s for the [CommentsContentQuery].
     *
     * @see [loadComments(CommentsContentQuery, CachingOptions)]
     */
    public fun loadComments(
            query: CommentsContentQuery)
            : PageableRequest<Comment>

    /**
     * Loads the [Comment]s for the [CommentsContentQuery].
     *
     * @param query the [CommentsContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadComments(CommentsContentQuery)]
     */
    public fun loadComments(
            query: CommentsContentQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<Comment>

    /**
     * Loads the [IdListResponse] (containing ids and tokens) for the [ConditionsContentQuery].
     *
     * @see [loadConditionIds(ConditionsContentQuery, CachingOptions)]
     */
    public fun loadConditionIds(
            query: ConditionsContentQuery)
            : BaseRequest<IdListResponse>

    /**
     * Loads the [IdListResponse] (containing ids and tokens) for the [ConditionsContentQuery].
     *
     * @param query the [ConditionsContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadConditionIds(ConditionsContentQuery)]
     */
    public fun loadConditionIds(
            query: ConditionsContentQuery,
            cachingOptions: CachingOptions)
            : BaseRequest<IdListResponse>

    /**
     * Loads the [ConditionSnippet]s for the [ConditionsContentQuery].
     *
     * @see [loadConditionSnippets(ConditionsContentQuery, CachingOptions)]
     */
    public fun loadConditionSnippets(
            query: ConditionsContentQuery)
            : PageableRequest<ConditionSnippet>

    /**
     * Loads the [ConditionSnippet]s for the [ConditionsContentQuery].
     *
     * @param query the [ConditionsContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadConditionSnippets(ConditionsContentQuery)]
     */
    public fun loadConditionSnippets(
            query: ConditionsContentQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<ConditionSnippet>

    /**
     * Loads the [Condition]s for the [ConditionsContentQuery].
     *
     * @see [loadConditions(ConditionsContentQuery, CachingOptions)]
     */
    public fun loadConditions(
            query: ConditionsContentQuery)
            : PageableRequest<Condition>

    /**
     * Loads the [Condition]s for the [ConditionsContentQuery].
     *
     * @param query the [ConditionsContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadConditions(ConditionsContentQuery)]
     */
    public fun loadConditions(
            query: ConditionsContentQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<Condition>

    /**
     * Loads the [IdListResponse] (containing ids and tokens) for the [ToursContentQuery].
     *
     * @see [loadTourIds(ToursContentQuery, CachingOptions)]
     */
    public fun loadTourIds(
            query: ToursContentQuery)
            : BaseRequest<IdListResponse>

    /**
     * Loads the [IdListResponse] (containing ids and tokens) for the [ToursContentQuery].
     *
     * @param query the [ToursContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadTourIds(ToursContentQuery)]
     */
    public fun loadTourIds(
            query: ToursContentQuery,
            cachingOptions: CachingOptions)
            : BaseRequest<IdListResponse>

    /**
     * Loads the [TourSnippet]s for the [ToursContentQuery].
     *
     * @see [loadTourSnippets(ToursContentQuery, CachingOptions)]
     */
    public fun loadTourSnippets(
            query: ToursContentQuery)
            : PageableRequest<TourSnippet>

    /**
     * Loads the [TourSnippet]s for the [ToursContentQuery].
     *
     * @param query the [ToursContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadTourSnippets(ToursContentQuery)]
     */
    public fun loadTourSnippets(
            query: ToursContentQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<TourSnippet>

    /**
     * Loads the [Tour]s for the [ToursContentQuery].
     *
     * @see [loadTours(ToursContentQuery, CachingOptions)]
     */
    public fun loadTours(
            query: ToursContentQuery)
            : PageableRequest<Tour>

    /**
     * Loads the [Tour]s for the [ToursContentQuery].
     *
     * @param query the [ToursContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadTours(ToursContentQuery)]
     */
    public fun loadTours(
            query: ToursContentQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<Tour>

    /**
     * Loads the [IdListResponse] (containing ids and tokens) for the [TracksContentQuery].
     *
     * @see [loadTrackIds(TracksContentQuery, CachingOptions)]
     */
    public fun loadTrackIds(
            query: TracksContentQuery)
            : BaseRequest<IdListResponse>

    /**
     * Loads the [IdListResponse] (containing ids and tokens) for the [TracksContentQuery].
     *
     * @param query the [TracksContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadTrackIds(TracksContentQuery)]
     */
    public fun loadTrackIds(
            query: TracksContentQuery,
            cachingOptions: CachingOptions)
            : BaseRequest<IdListResponse>

    /**
     * Loads the [TrackSnippet]s for the [TracksContentQuery].
     *
     * @see [loadTrackSnippets(TracksContentQuery, CachingOptions)]
     */
    public fun loadTrackSnippets(
            query: TracksContentQuery)
            : PageableRequest<TrackSnippet>

    /**
     * Loads the [TrackSnippet]s for the [TracksContentQuery].
     *
     * @param query the [TracksContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadTrackSnippets(TracksContentQuery)]
     */
    public fun loadTrackSnippets(
            query: TracksContentQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<TrackSnippet>

    /**
     * Loads the [Track]s for the [TracksContentQuery].
     *
     * @see [loadTracks(TracksContentQuery, CachingOptions)]
     */
    public fun loadTracks(
            query: TracksContentQuery)
            : PageableRequest<Track>

    /**
     * Loads the [Track]s for the [TracksContentQuery].
     *
     * @param query the [TracksContentQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     * @see [loadTracks(TracksContentQuery)]
     */
    public fun loadTracks(
            query: TracksContentQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<Track>

    /**
     * These hooks let the loading of feeds and id lists be replaced. Each method takes
     * defaultDataSource so a custom implementation can delegate back to it for the cases it leaves
     * alone.
     */
    public interface DataSource {

        // Challenges are loaded through their own DataSource type. Exposing it here lets a single
        // implementation of this interface supply the challenges hook as well.
        public val challengesDataSource: CommunityChallengesModule.DataSource

        // Unlike loadFeed, this returns the whole ContentsIdDataListAnswer in a plain BaseRequest
        // rather than a PageableRequest. The answer type is nullable, so callers must handle null
        // as well as an empty answer.
        public fun loadFeedRequest(
                defaultDataSource: DataSource,
                query: FeedQuery,
                cachingOptions: CachingOptions)
                : BaseRequest<ContentsIdDataListAnswer<FeedItem>?>

        // cachingOptions is nullable here, unlike in any public loadIds overload, so every
        // implementation must accept null. The IdListResponse may also be null.
        public fun loadIds(
                defaultDataSource: DataSource,
                query: ContentQuery,
                cachingOptions: CachingOptions?)
                : BaseRequest<IdListResponse?>

    }

}
