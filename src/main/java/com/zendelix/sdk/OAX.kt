package com.zendelix.sdk

import android.content.Context
import com.zendelix.sdk.api.HttpClients
import com.zendelix.sdk.modules.FilterModuleX
import com.zendelix.sdk.modules.ProjectModuleX
import com.zendelix.sdk.modules.community.CommunityModuleX

/**
 * The SDK with the app's own modules on top.
 */
class OAX(context: Context) : OA(context) {

    fun communityX(): CommunityModuleX = communityApi

    fun projectX(): ProjectModuleX = projectApi

    fun filterX(): FilterModuleX = filterApi

    /**
     * Empties the HTTP cache that all SDK instances share.
     */
    fun clearCache() {
        HttpClients.clearCache(context, getConfiguration())
    }
}
