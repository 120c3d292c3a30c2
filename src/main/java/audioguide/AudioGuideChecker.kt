package audioguide

import android.content.Context

/**
 * Whether the audio guide is switched on: AudioGuideService records it when it is started or
 * stopped, so a guide that was on is started again at the next app start.
 */
class AudioGuideChecker(context: Context) {

    private val preferences = context.getSharedPreferences("audio_guide_preferences", Context.MODE_PRIVATE)

    fun isEnabled(): Boolean = preferences.getBoolean(KEY_ENABLED, false)

    fun setEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    companion object {
        private const val KEY_ENABLED = "audio_guide_enabled"
    }
}
