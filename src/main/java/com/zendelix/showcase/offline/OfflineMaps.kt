package com.zendelix.showcase.offline

import android.app.Application
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion

/**
 * Broadcast after offline maps were added or deleted; loaders of content shown offline listen to
 * it.
 */
const val ACTION_OFFLINE_MAPS_CHANGED = "com.zendelix.showcase.api.livedata.OFFLINE_MAPS_CHANGED"

/**
 * Deletes the map engine's offline regions of these local offline map ids and then tells the app.
 */
fun Application.deleteOfflineMaps(ids: List<String>) {
    val application = this
    OfflineManager.getInstance(this).listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
        override fun onList(offlineRegions: Array<OfflineRegion>?) {
            offlineRegions.orEmpty().filter { it.id.toString() in ids }.forEach { region ->
                region.delete(object : OfflineRegion.OfflineRegionDeleteCallback {
                    override fun onDelete() {
                        LocalBroadcastManager.getInstance(application).sendBroadcast(Intent(ACTION_OFFLINE_MAPS_CHANGED))
                    }

                    override fun onError(error: String) {
                    }
                })
            }
        }

        override fun onError(error: String) {
        }
    })
}
