package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule

/**
 * The user's recently used content. No caller uses a call of its own yet.
 */
interface CommunityRecentlyModule : BaseModule
