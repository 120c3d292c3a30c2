package audioguide

import android.content.Context
import android.content.SharedPreferences

/**
 * The audio guide as the map's menu sees it: whether it is switched on (see [AudioGuideChecker])
 * and whether its onboarding pages were shown. Listeners hear both change.
 */
class AudioGuideManager(context: Context) {

    private val preferences = preferences(context)
    private val checker = AudioGuideChecker(context)

    fun isEnabled(): Boolean = checker.isEnabled()

    fun isOnboardingShown(): Boolean = preferences.getBoolean(KEY_ONBOARDING_SHOWN, false)

    fun setOnboardingShown(shown: Boolean) {
        preferences.edit().putBoolean(KEY_ONBOARDING_SHOWN, shown).apply()
    }

    companion object {
        private const val PREFERENCES = "audio_guide_preferences"
        private const val KEY_ONBOARDING_SHOWN = "audio_guide_onboarding_shown"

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
