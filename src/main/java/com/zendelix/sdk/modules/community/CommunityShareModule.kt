package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule

/**
 * Content that others shared with the user. No caller uses a call of its own yet.
 */
interface CommunityShareModule : BaseModule
