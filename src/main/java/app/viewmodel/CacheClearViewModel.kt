/*
 * Clears cached and locally stored data, then forces a fresh community sync, and reports progress
 * through a busy flag. clearCache sets the flag and hands the work to the SDK utility chain, whose
 * completion callback clears it. The companion's clearAll holds the actual steps, so they can also
 * run with only an Application.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.category.LocalCache
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncTrigger

class CacheClearViewModel(application: Application) : AndroidViewModel(application) {

    private val oax: OAX = OAX(application)
    /**
     * Starts as null rather than false, so observers can tell that no clear has run yet from one
     * that has finished.
     */
    private var busy = MutableLiveData<Boolean?>(null)

    companion object cacheCleaner {
        /**
         * Clears the SDK cache and the local data, resets the repositories
         * and requests a forced community sync.
         */
        fun clearAll(application: Application) {
            val manager = RepositoryManager.instance(application)
            OAX(application).clearCache()
            LocalCache.factory.getInstance(application).clear()
            manager.safeReset()
            manager.requestCommunitySync(SyncTrigger.FORCED)
        }
    }

    private fun clearLocalData() {
        cacheCleaner.clearAll(getApplication())
    }

    fun clearCache() {
        busy.value = true
        oax.util()
            .block { clearLocalData() }
            .async { onClearFinished(it) }
    }

    private fun onClearFinished(v: Unit?) {
        busy.value = false
    }

    fun isBusy(): LiveData<Boolean?> = busy
}
