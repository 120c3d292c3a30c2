package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule

/**
 * Importing and exporting GPX files. No caller uses a call of its own yet.
 */
interface CommunityGPXModule : BaseModule
