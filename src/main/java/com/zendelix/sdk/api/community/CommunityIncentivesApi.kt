/*
 * Loads the signed-in user's profile banners with one GET that carries the session token, and
 * never caches the result. Without a session, withSession answers NOT_LOGGED_IN at once.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.community.CommunityIncentivesModule
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.community.incentives.ProfileBanner

/**
 * The signed-in user's banners from `community/incentives/banners`.
 */
internal class CommunityIncentivesApi(oa: OABase, configuration: Configuration) :
    CommunityBaseApi(oa, configuration), CommunityIncentivesModule {

    /**
     * The banner list is converted from the "banners" node of the body. A failed call or an
     * unreadable answer becomes REQUEST_FAILED inside createResultRequest.
     */
    override fun profileBanners(): BaseRequest<CommunityResult<List<ProfileBanner>>> = withSession { session ->
        createResultRequest(
            createGet(communityUriBuilder("incentives", "banners"), session.token),
            CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()
        ) { body ->
            ObjectMappers.sharedMapper.convertValue(
                ObjectMappers.sharedMapper.readTree(body).path("banners"),
                object : TypeReference<List<ProfileBanner>>() {}
            )
        }
    }
}
