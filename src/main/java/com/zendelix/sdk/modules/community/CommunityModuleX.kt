package com.zendelix.sdk.modules.community

/**
 * The community with the app's own additions.
 */
interface CommunityModuleX : CommunityModule {

    fun incentives(): CommunityIncentivesModule
}
