package com.zendelix.showcase.offline

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Removes content items saved for offline use and tells the screens showing offline content.
 */
object OfflineRemoval {

    @JvmStatic
    fun remove(context: Context?, offlineIds: List<String>) {
        context ?: return
        val repository = OfflineRepository(context)
        offlineIds.forEach { repository.remove(it) }
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_OFFLINE_MAPS_CHANGED))
    }
}
