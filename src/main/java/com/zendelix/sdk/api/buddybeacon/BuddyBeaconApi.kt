/*
 * Reads the last positions of other users, posts the signed-in user's own position, and looks up
 * users by name, each as one HTTP call under community/. The two position calls go through
 * withSession, so with no signed-in user they answer NOT_LOGGED_IN and send no request. The
 * suggestion call sends the token only when a session exists. All three calls use
 * getDefaultCachingOptions, which turns caching off.
 */
package com.zendelix.sdk.api.buddybeacon

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.community.CommunityBaseApi
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.BuddyBeaconModule
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import com.zendelix.sdk.objects.buddybeacon.UserSuggestion
import com.zendelix.sdk.objects.community.CommunityResult

/**
 * Positions from and to `community/buddybeacon/...`, and users by name from
 * `community/users/suggest`, all with the signed-in user's token; positions are never cached.
 */
internal class BuddyBeaconApi(oa: OABase, configuration: Configuration) : CommunityBaseApi(oa, configuration), BuddyBeaconModule {

    override fun getDefaultCachingOptions(): CachingOptions =
        CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()

    /**
     * The ids are joined with commas into a single ids parameter, so the list [a, b] gives ids=a,b
     * and an empty list sends ids with an empty value.
     */
    override fun fetchLastLocations(userIds: List<String>): BaseRequest<CommunityResult<List<BuddyBeaconMessage>>> =
        withSession { session ->
            val uriBuilder = communityUriBuilder("buddybeacon", "last").appendQueryParameter("ids", userIds.joinToString(","))
            // The body is read as a tree, and only the list under "messages" is converted to
            // BuddyBeaconMessage objects.
            createResultRequest(createGet(uriBuilder, session.token), getDefaultCachingOptions()) { body ->
                val messages = ObjectMappers.sharedMapper.readTree(body).path("messages")
                ObjectMappers.sharedMapper.convertValue(messages, object : TypeReference<List<BuddyBeaconMessage>>() {})
            }
        }

    override fun sendMessage(message: BuddyBeaconMessage): BaseRequest<CommunityResult<Boolean>> = withSession { session ->
        createResultRequest(createPost(communityUriBuilder("buddybeacon", "messages"), session.token, message), getDefaultCachingOptions()) {
            // Any answer the request accepts counts as sent. The body is not read.
            true
        }
    }

    /**
     * This call works without a session too: session?.token is then null, and createGet adds a
     * token only when one is given.
     */
    override fun suggestUsers(query: UserSuggestQuery): BaseRequest<List<UserSuggestion>> {
        val uriBuilder = communityUriBuilder("users", "suggest").let { query.appendAsParams(it) }
        return createJsonListRequest(createGet(uriBuilder, session?.token), "users", UserSuggestion::class.java, getDefaultCachingOptions())
    }
}
