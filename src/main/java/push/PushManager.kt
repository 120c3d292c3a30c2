package push

import android.content.Context

/**
 * Stand-in for push messaging (Firebase Cloud Messaging), an outside service that can't be had
 * here: there is no push service to register with, so init does nothing.
 */
object PushManager {

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun init(context: Context) {
    }
}
