package features

import android.content.Context

/**
 * Whether the device can hold content for offline use: there must be room in the app's storage.
 */
object OfflineAvailability {

    private const val MIN_FREE_BYTES = 50L * 1024 * 1024

    @JvmStatic
    fun isSupported(context: Context): Boolean = context.filesDir.usableSpace >= MIN_FREE_BYTES
}
