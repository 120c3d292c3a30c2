package app.category

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.showcase.offline.ACTION_OFFLINE_MAPS_CHANGED
import overlayfilter.MapFilter

/**
 * The items the device holds offline, read from the map engine's offline regions: a region's
 * metadata is the JSON `{"ids": [item ids], "complete": true|false}` written when its download
 * starts and when it ends. Loaded again when offline maps change.
 */
class OfflineMapsLiveData private constructor(application: Application) :
    ApplicationLiveData<MapFilter>(application, IntentFilter(ACTION_OFFLINE_MAPS_CHANGED)) {

    override fun load() {
        OfflineManager.getInstance(application).listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>?) {
                val available = mutableSetOf<String>()
                val inProgress = mutableSetOf<String>()
                offlineRegions.orEmpty().forEach { region ->
                    val metadata = runCatching { ObjectMappers.sharedMapper.readTree(region.metadata) }.getOrNull() ?: return@forEach
                    val ids = metadata.path("ids").mapNotNull { it.asText(null) }
                    if (metadata.path("complete").asBoolean(false)) available += ids else inProgress += ids
                }
                value = MapFilter(available, inProgress)
            }

            override fun onError(error: String) {
                value = MapFilter(emptySet(), emptySet())
            }
        })
    }

    companion object {

        private var instance: OfflineMapsLiveData? = null

        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): OfflineMapsLiveData =
            instance?.takeIf { it.application === application } ?: OfflineMapsLiveData(application).also { instance = it }

        /**
         * The live data of the context's application; null for a context without one.
         */
        @JvmStatic
        fun get(context: Context): OfflineMapsLiveData? = (context.applicationContext as? Application)?.let { getInstance(it) }
    }
}

/**
 * The offline state of the items shown on lists and on the map.
 */
typealias MyMapLiveData = OfflineMapsLiveData
