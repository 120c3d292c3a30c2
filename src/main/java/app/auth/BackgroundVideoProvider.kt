package app.auth

import android.content.Context
import app.util.ResourceLookup

/**
 * The video behind the registration screen: the raw resource "community__registration_video"
 * when the app has one.
 */
object BackgroundVideoProvider {

    @JvmStatic
    fun videoPath(context: Context): String? {
        val id = ResourceLookup.getResourceId(context, "community__registration_video", "raw")
        return if (id != 0) "android.resource://${context.packageName}/$id" else null
    }
}
