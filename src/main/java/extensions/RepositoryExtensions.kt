package extensions

import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.api.sync.engine.SyncError

/**
 * Synchronises the user's repository of [type] with the server; [callback] hears, on the main
 * thread, how the run that took it ended: its error, or null when it went through.
 */
fun RepositoryManager.syncRepository(type: Repository.Type, callback: (SyncError?) -> Unit) {
    whenSynced(type, callback)
    requestSync(type)
}

/**
 * [callback] hears, on the main thread, how the next synchronisation run that takes the
 * repository of [type] ended: its error, or null when it went through.
 */
fun RepositoryManager.whenSynced(type: Repository.Type, callback: (SyncError?) -> Unit) {
    val manager = this
    registerSyncStatusListener(object : RepositoryManager.SyncStatusListener {
        override fun onStatusChanged(syncAuthority: SyncAuthority, syncStatus: SyncStatus) {
            if (syncStatus.isRunning || type !in syncStatus.queriedRepositories) return
            manager.unregisterSyncStatusListener(this)
            callback(syncStatus.syncError)
        }
    })
}
