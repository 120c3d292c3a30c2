/*
 * Static crash-reporting entry points. Init, setUser, logMessage and logNonFatal are empty, so
 * only produceCrash has any effect.
 */
package app.deeplink

import android.app.Application
import com.zendelix.sdk.objects.ooi.verbose.User

internal object CrashlyticsAccess {

    @JvmStatic
    fun init(application: Application) {
    }

    @JvmStatic
    fun setUser(user: User?) {
    }

    @JvmStatic
    fun logMessage(message: String) {
    }

    @JvmStatic
    fun logNonFatal(message: String) {
    }

    /**
     * Forces a crash on purpose.
     */
    @JvmStatic
    fun produceCrash() {
        // The exception is unchecked, so it propagates unless a caller catches it.
        throw RuntimeException("Forced crash via CrashlyticsAccess#produceCrash()")
    }

}
