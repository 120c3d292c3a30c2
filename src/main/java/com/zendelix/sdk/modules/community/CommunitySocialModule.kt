package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.community.query.SocialFeedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.feed.FeedItem

/**
 * block, follow, removeFollower, unblock and unfollow each return a CommunityResult of Boolean.
 * Only loadSocialFeed reads data, and it returns a PageableRequest with no CommunityResult
 * wrapper. block and unblock name their parameter userId while the others use id, which matters to
 * Kotlin callers passing named arguments.
 */
interface CommunitySocialModule : BaseModule {

    /**
     * Block the target user.
     *
     * @param userId id of the target user.
     */
    fun block(
            userId: String)
            : BaseRequest<CommunityResult<Boolean>>

    /**
     * Follows the target user.
     *
     * @param id id of the target user.
     */
    fun follow(
            id: String)
            : BaseRequest<CommunityResult<Boolean>>

    /**
     * Load the [FeedItem]s of the social feed for the [SocialFeedQuery].
     *
     * @param query the [SocialFeedQuery]
     */
    fun loadSocialFeed(
            query: SocialFeedQuery)
            : PageableRequest<FeedItem>

    /**
     * Load the [FeedItem]s of the social feed for the [SocialFeedQuery].
     *
     * @param query the [SocialFeedQuery]
     * @param cachingOptions the options to control the cache.
     *
     * @see [CachingOptions]
     */
    fun loadSocialFeed(
            query: SocialFeedQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<FeedItem>

    /**
     * Removes a follower.
     *
     * @param id the id which should be removed as a follower
     */
    fun removeFollower(
            id: String)
            : BaseRequest<CommunityResult<Boolean>>

    /**
     * Unblock the target user.
     *
     * @param userId id of the target user.
     */
    fun unblock(
            userId: String)
            : BaseRequest<CommunityResult<Boolean>>

    /**
     * Unfollow the target user.
     *
     * @param id id of the target user.
     */
    fun unfollow(
            id: String)
            : BaseRequest<CommunityResult<Boolean>>

}
