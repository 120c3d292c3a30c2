package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.objects.community.authentication.Session

/**
 * The signed-in user. The app's sign-in sets [activeSession]; the community calls that need a
 * signed-in user send its token, and answer that no one is signed in while it is null.
 */
interface CommunityUserModule : BaseModule {

    var activeSession: Session?
}
