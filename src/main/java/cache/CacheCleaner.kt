package cache

import android.content.Context
import java.io.File

/**
 * Empties the app's cache folder (shared images, opened documents and the like).
 */
class CacheCleaner(private val context: Context) {

    /**
     * The SDK's HTTP cache (folder oa_http) is an open OkHttp cache that the SDK empties itself
     * (OAX.clearCache); it is deleted here only with [includeHttpCache].
     */
    fun clear(includeHttpCache: Boolean) {
        context.cacheDir.listFiles()
            ?.filter { includeHttpCache || it.name != HTTP_CACHE }
            ?.forEach(File::deleteRecursively)
    }

    companion object {
        private const val HTTP_CACHE = "oa_http"
    }
}
