/*
 * Sends the signed-in user's social actions as POSTs and loads the feed of followed users block by
 * block. Each action goes through one helper that needs a session and never caches its answer, so
 * a repeated follow or block always reaches the server. The feed builds a new block query for each
 * (count, startIndex) the pager asks for.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.community.query.SocialFeedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.community.CommunitySocialModule
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.feed.FeedItem

/**
 * The signed-in user's relations: `community/social/<action>/<userId>` for following and
 * blocking, and the feed of the users they follow from `community/social/feed`.
 */
internal class CommunitySocialApi(oa: OABase, configuration: Configuration) :
    CommunityBaseApi(oa, configuration), CommunitySocialModule {

    /**
     * The action string becomes the path segment: block("u1") posts to community/social/block/u1,
     * so each name must match the server's path exactly.
     */
    override fun block(userId: String) = socialAction("block", userId)

    override fun follow(id: String) = socialAction("follow", id)

    override fun removeFollower(id: String) = socialAction("removeFollower", id)

    override fun unblock(userId: String) = socialAction("unblock", userId)

    override fun unfollow(id: String) = socialAction("unfollow", id)

    /**
     * The feed without options uses the class's default caching options for every block.
     */
    override fun loadSocialFeed(query: SocialFeedQuery) = loadSocialFeed(query, getDefaultCachingOptions())

    override fun loadSocialFeed(query: SocialFeedQuery, cachingOptions: CachingOptions): PageableRequest<FeedItem> =
        DataPagerRequest(query.count) { count, startIndex ->
            val uriBuilder = communityUriBuilder("social", "feed")
                .let { query.newBlockQuery(count, startIndex).appendAsParams(it) }
            // Each block is read from the body's items array; session?.token is null when no one
            // is signed in.
            createBlockRequest(createGet(uriBuilder, session?.token), "items", FeedItem::class.java, cachingOptions)
        }

    /**
     * True once the server carried the action out.
     */
    private fun socialAction(action: String, userId: String): BaseRequest<CommunityResult<Boolean>> = withSession { session ->
        createResultRequest(
            createPost(communityUriBuilder("social", action, userId), session.token, null),
            CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()
        ) { true }
    }
}
