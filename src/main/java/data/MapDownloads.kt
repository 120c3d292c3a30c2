package data

import android.content.Context
import app.category.OfflineMapsLiveData

/**
 * The maps saved on the device for offline use.
 */
object MapDownloads {

    /**
     * How many items have their map saved; with [includeInProgress], downloads still running count
     * too. 0 until the saved maps are read.
     */
    @JvmStatic
    fun countDownloadedMaps(context: Context, includeInProgress: Boolean): Int {
        val filter = OfflineMapsLiveData.get(context)?.value ?: return 0
        return filter.availableIds.size + if (includeInProgress) filter.inProgressIds.size else 0
    }
}
