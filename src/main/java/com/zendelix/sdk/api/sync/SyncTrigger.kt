package com.zendelix.sdk.api.sync

/**
 * What started a synchronisation: the app on its own, the user, or a forced full run (which also
 * fetches everything the server holds again).
 */
enum class SyncTrigger {
    AUTOMATIC,
    USER,
    FORCED
}
