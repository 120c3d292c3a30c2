package offline

import android.content.Context
import com.zendelix.showcase.offline.OfflineRepository

object OfflineContentHelper {

    /**
     * How many items are saved for offline use on this device.
     */
    @JvmStatic
    fun countDownloads(context: Context): Int = OfflineRepository(context).count()
}
