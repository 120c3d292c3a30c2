package offlinemode

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's offline mode: while it is on, the map draws only the maps saved on the device. Kept
 * in the offline preferences, whose listeners hear it change.
 */
class OfflineManager(context: Context) {

    private val preferences = preferences(context)

    fun isOfflineModeEnabled(): Boolean = preferences.getBoolean(KEY_OFFLINE_MODE, false)

    fun setOfflineModeEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_OFFLINE_MODE, enabled).apply()
    }

    companion object {
        private const val PREFERENCES = "offline_mode_preferences"
        private const val KEY_OFFLINE_MODE = "offline_mode_enabled"

        private fun preferences(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        @JvmStatic
        fun addListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            preferences(context).registerOnSharedPreferenceChangeListener(listener)
        }

        @JvmStatic
        fun removeListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            preferences(context).unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
}
