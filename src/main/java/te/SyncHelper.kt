package te

import android.content.Context
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.api.sync.SyncTrigger
import com.zendelix.sdk.api.sync.engine.SyncError

/**
 * Synchronises one repository and tells how it ended.
 */
object SyncHelper {

    /**
     * Whether an upload of the user's content is under way right now.
     */
    @JvmStatic
    fun hasPendingUpload(context: Context): Boolean =
        RepositoryManager.instance(context).getSyncStatus(SyncAuthority.COMMUNITY).let { it.isRunning && it.currentRepository != null }

    /**
     * Requests a synchronisation of [type] and calls [listener] once, on the main thread, when a
     * synchronisation that covered [type] has ended: with its error, or null when it succeeded.
     */
    @JvmStatic
    fun sync(repositoryManager: RepositoryManager, trigger: SyncTrigger, type: Repository.Type, listener: (SyncError?) -> Unit) {
        repositoryManager.registerSyncStatusListener(object : RepositoryManager.SyncStatusListener {
            override fun onStatusChanged(syncAuthority: SyncAuthority, syncStatus: SyncStatus) {
                if (syncStatus.isRunning || type !in syncStatus.queriedRepositories) return
                repositoryManager.unregisterSyncStatusListener(this)
                listener(syncStatus.syncError)
            }
        })
        repositoryManager.requestSync(listOf(type), trigger)
    }
}
