package com.zendelix.sdk.api.community

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.modules.community.CommunityUserModule
import com.zendelix.sdk.objects.community.authentication.Session

/**
 * Holds the signed-in user's session for every SDK instance of the app.
 */
internal class CommunityUserApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CommunityUserModule {

    override var activeSession: Session?
        get() = sharedSession
        set(value) {
            sharedSession = value
        }

    private companion object {
        @Volatile
        var sharedSession: Session? = null
    }
}
