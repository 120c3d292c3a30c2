/*
 * Keeps four flight video choices in a private SharedPreferences file: music name, music title,
 * the one-minute video flag and the upload flag. Each property reads straight from storage, so
 * separate instances see the same values. Setters write asynchronously and only when the value
 * differs from the stored one. The companion helpers build a fresh instance for each one-shot
 * read.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences

class FlightVideoSettings(context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences("flight_video_settings", Context.MODE_PRIVATE)

    var musicName: String?
        get() = preferences.getString(MUSIC_NAME, null)
        set(value) {
            // Comparing with the stored value skips an editor commit when nothing changed; storing
            // null through putString removes the key.
            if (value != musicName) {
                preferences.edit().putString(MUSIC_NAME, value).apply()
            }
        }

    var musicTitle: String?
        get() = preferences.getString(MUSIC_TITLE, null)
        set(value) {
            if (value != musicTitle) {
                preferences.edit().putString(MUSIC_TITLE, value).apply()
            }
        }

    var isOneMinuteVideoEnabled: Boolean
        get() = preferences.getBoolean(ONE_MINUTE_VIDEO, false)
        set(value) {
            if (value != isOneMinuteVideoEnabled) {
                preferences.edit().putBoolean(ONE_MINUTE_VIDEO, value).apply()
            }
        }

    var isUploadToYoutube: Boolean
        get() = preferences.getBoolean(UPLOAD_TO_YOUTUBE, false)
        set(value) {
            if (value != isUploadToYoutube) {
                preferences.edit().putBoolean(UPLOAD_TO_YOUTUBE, value).apply()
            }
        }

    fun clear() {
        // Removes every key in this preferences file, so all getters fall back to their defaults
        // (null or false).
        preferences.edit().clear().apply()
    }

    companion object {

        private const val MUSIC_NAME = "PREDEFINED_MUSIC_NAME"
        private const val MUSIC_TITLE = "PREDEFINED_MUSIC_TITLE"
        private const val ONE_MINUTE_VIDEO = "ENABLE_ONE_MINUTE_VIDEO"
        private const val UPLOAD_TO_YOUTUBE = "UPLOAD_TO_YOUTUBE"

        @JvmStatic
        fun getMusicName(context: Context): String {
            // Falls back to "Random" when no music name has been stored or it was cleared.
            return FlightVideoSettings(context).musicName ?: "Random"
        }

        @JvmStatic
        fun getMusicTitle(context: Context): String? {
            return FlightVideoSettings(context).musicTitle
        }

        @JvmStatic
        fun isOneMinuteVideoEnabled(context: Context): Boolean {
            return FlightVideoSettings(context).isOneMinuteVideoEnabled
        }

        @JvmStatic
        fun isUploadToYoutube(context: Context): Boolean {
            return FlightVideoSettings(context).isUploadToYoutube
        }
    }
}
