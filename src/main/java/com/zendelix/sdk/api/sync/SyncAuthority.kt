package com.zendelix.sdk.api.sync

/**
 * Whom the device's content is kept in step with: the community (the signed-in user's account).
 */
enum class SyncAuthority {
    COMMUNITY
}
