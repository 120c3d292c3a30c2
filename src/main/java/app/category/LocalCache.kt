package app.category

import android.app.Application
import cache.CacheCleaner

/**
 * The app's own files in the cache folder (documents, share images, downloads); the SDK empties
 * its HTTP cache itself.
 */
class LocalCache private constructor(private val application: Application) {

    fun clear() = CacheCleaner(application).clear(false)

    companion object factory {

        @JvmStatic
        fun getInstance(application: Application): LocalCache = LocalCache(application)
    }
}
