package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider

/**
 * The community with the app's own additions.
 */
interface CommunityModuleX : CommunityModule {

    fun incentives(): CommunityIncentivesModule

    /**
     * The address of the page that takes over a partner profile with its [token].
     */
    fun getViewrangerMergeUrl(showNavigation: Boolean, token: String?, singleSignOnEnabled: Boolean, providers: Set<SingleSignOnProvider>): BaseRequest<String>
}
