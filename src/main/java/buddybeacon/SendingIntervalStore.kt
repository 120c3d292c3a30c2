package buddybeacon

import android.content.Context
import android.content.SharedPreferences
import android.os.Process

/**
 * The buddy beacon's sending state: the chosen sending interval, whether sending is switched on
 * (it stays on until the user stops it, so an app start resumes it), which process's beacon
 * service is sending, and the beacons already sent.
 */
class SendingIntervalStore(context: Context) {

    private val preferences = preferences(context)

    /**
     * The interval in seconds, as the settings list stores it; null until one is chosen.
     */
    fun getSendingInterval(): String? = preferences.getString(KEY_SENDING_INTERVAL, null)

    fun setSendingInterval(interval: String) {
        preferences.edit().putString(KEY_SENDING_INTERVAL, interval).apply()
    }

    fun isEnabled(): Boolean = preferences.getBoolean(KEY_ENABLED, false)

    fun setEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    /**
     * True only while a beacon service of this process is sending: the mark of a process that has
     * ended since (the app was closed or killed) does not count.
     */
    fun isActive(): Boolean = preferences.getInt(KEY_ACTIVE_PROCESS, NO_PROCESS) == Process.myPid()

    fun setActive(active: Boolean) {
        preferences.edit().putInt(KEY_ACTIVE_PROCESS, if (active) Process.myPid() else NO_PROCESS).apply()
    }

    fun wasSent(beaconId: String): Boolean =
        preferences.getStringSet(KEY_SENT_BEACON_IDS, null)?.contains(beaconId) == true

    companion object {

        private const val PREFERENCES = "buddy_beacon_sending_preferences"
        private const val KEY_SENDING_INTERVAL = "sending_interval"
        private const val KEY_ENABLED = "sending_enabled"
        private const val KEY_ACTIVE_PROCESS = "sending_process"
        private const val KEY_SENT_BEACON_IDS = "sent_beacon_ids"
        private const val NO_PROCESS = -1

        private fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        /**
         * [listener] hears every change of the sending state.
         */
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
