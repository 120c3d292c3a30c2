package storage

import android.content.Context
import com.zendelix.showcase.offline.OfflineRepository

/**
 * Which content items are saved on the device for offline use.
 */
object OfflineContent {

    @JvmStatic
    fun isSavedOffline(context: Context, ooiId: String?): Boolean =
        ooiId != null && OfflineRepository(context).isSaved(ooiId)

    /**
     * The id the item is saved offline under, or null when it is not saved.
     */
    @JvmStatic
    fun getOfflineId(context: Context, ooiId: String?): String? = ooiId?.takeIf { isSavedOffline(context, it) }
}
