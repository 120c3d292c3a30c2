package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.community.incentives.ProfileBanner

/**
 * Offers to the signed-in user, shown as banners on their page.
 */
interface CommunityIncentivesModule : BaseModule {

    fun profileBanners(): BaseRequest<CommunityResult<List<ProfileBanner>>>
}
