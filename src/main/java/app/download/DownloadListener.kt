/*
 * Passes the state of offline saves between parts of the app through LocalBroadcastManager. send
 * wraps a DownloadState in an Intent whose action is one of the five ACTION_ constants. onReceive
 * reads the state back and calls the matching hook. A subclass hears these only when it is
 * registered with LocalBroadcastManager using createIntentFilter(), which lists all five actions.
 */
package app.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.showcase.offline.DownloadState

/**
 * Hears the local broadcasts of offline saves: progress, completion, failure, pause and cancel.
 */
abstract class DownloadListener : BroadcastReceiver() {

    /**
     * If the state extra is missing or is not a DownloadState, no hook runs, whatever the action.
     */
    override fun onReceive(context: Context, intent: Intent) {
        @Suppress("DEPRECATION")
        val state = intent.getSerializableExtra(EXTRA_STATE) as? DownloadState ?: return
        // An action outside the five constants matches no branch and is ignored.
        when (intent.action) {
            ACTION_PROGRESS -> onDownloadProgress(state)
            ACTION_COMPLETED -> onDownloadCompleted(state)
            ACTION_FAILED -> onDownloadFailed(state)
            ACTION_PAUSED -> onDownloadPaused(state)
            ACTION_CANCELLED -> onDownloadCancelled(state)
        }
    }

    /**
     * Each hook does nothing by default, so a subclass overrides only the events it needs.
     */
    open fun onDownloadProgress(downloadState: DownloadState) {}

    open fun onDownloadCompleted(downloadState: DownloadState) {}

    open fun onDownloadFailed(downloadState: DownloadState) {}

    open fun onDownloadPaused(downloadState: DownloadState) {}

    open fun onDownloadCancelled(downloadState: DownloadState) {}

    companion object {
        const val ACTION_PROGRESS = "com.zendelix.showcase.offline.DOWNLOAD_PROGRESS"
        const val ACTION_COMPLETED = "com.zendelix.showcase.offline.DOWNLOAD_COMPLETED"
        const val ACTION_FAILED = "com.zendelix.showcase.offline.DOWNLOAD_FAILED"
        const val ACTION_PAUSED = "com.zendelix.showcase.offline.DOWNLOAD_PAUSED"
        const val ACTION_CANCELLED = "com.zendelix.showcase.offline.DOWNLOAD_CANCELLED"
        /**
         * Used both by send to write the state and by onReceive to read it; the two must stay the
         * same.
         */
        private const val EXTRA_STATE = "download_state"

        /**
         * The filter must list every action handled in onReceive, or that hook never fires.
         */
        @JvmStatic
        fun createIntentFilter(): IntentFilter = IntentFilter().apply {
            addAction(ACTION_PROGRESS)
            addAction(ACTION_COMPLETED)
            addAction(ACTION_FAILED)
            addAction(ACTION_PAUSED)
            addAction(ACTION_CANCELLED)
        }

        /**
         * Tells the listeners of the app how a save stands.
         */
        @JvmStatic
        fun send(context: Context, action: String, state: DownloadState) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(action).putExtra(EXTRA_STATE, state))
        }
    }
}
