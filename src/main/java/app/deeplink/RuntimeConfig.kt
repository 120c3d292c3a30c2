package app.deeplink

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import androidx.preference.PreferenceManager
import com.zendelix.navigation.R

/**
 * What this run of the app allows beyond its resource flags: debug features in debug builds and
 * while the user has the support debug setting on. OAApplication creates it at start; the static
 * log settings follow the one created last and read the setting at every call, so they follow
 * its changes.
 */
class RuntimeConfig(context: Context) {

    private val appContext: Context = context.applicationContext ?: context

    private val preferences = PreferenceManager.getDefaultSharedPreferences(appContext)

    private val supportDebugKey = appContext.getString(R.string.preference_key_app_general_activate_support_debug)

    init {
        current = this
    }

    fun isDebugBuild(): Boolean = appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun isDebugEnabled(): Boolean = isDebugBuild() || preferences.getBoolean(supportDebugKey, false)

    /**
     * Beacon sending intervals under a minute drain the battery; they are offered for debugging only.
     */
    fun allowsShortIntervals(): Boolean = isDebugEnabled()

    /**
     * Weather for every item while debugging, not only where the weather__enabled flag shows it.
     */
    fun isWeatherEnabled(): Boolean = isDebugEnabled()

    /**
     * The DMS build (facility management) replaces the normal app and is locked to its own tasks.
     */
    fun isLocked(): Boolean = appContext.resources.getBoolean(R.bool.dms__enabled)

    /**
     * The recorder's debug menu item shows in debug builds or with support debugging on.
     */
    fun isDebugMenuEnabled(): Boolean = isDebugEnabled()

    /**
     * While navigating, the beeline to the route is always drawn when debugging.
     */
    fun isBeelineAlwaysShown(): Boolean = isDebugEnabled()

    /**
     * Top partners and recommendations are offered except in the content management mode.
     */
    fun isTopPartnerEnabled(): Boolean = !isLocked()

    fun isRecommendationsEnabled(): Boolean = !isLocked()

    companion object {

        @Volatile
        private var current: RuntimeConfig? = null

        /**
         * Off until a RuntimeConfig exists.
         */
        @JvmStatic
        fun isLoggingEnabled(): Boolean = current?.isDebugEnabled() ?: false

        @JvmStatic
        fun getLogPriority(): Int = if (current?.isDebugBuild() == true) Log.VERBOSE else Log.DEBUG
    }
}
