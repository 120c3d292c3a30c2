/*
 * Reads and writes the recorder's settings in a private preferences file named tracking_settings.
 * The file is opened through the application context, so every instance and the static listener
 * methods share it. Writes use apply, so they reach memory at once and disk later, and listeners
 * registered through the companion hear changes made by any instance. Each key has a default for
 * when it was never written.
 */
package tracking

import android.content.Context
import android.content.SharedPreferences
import tracking.TrackingModels.TemplateMode

/**
 * The recorder's settings, kept in their own preferences: voice output, cycling mode, automatic
 * rerouting and the way a tour is followed now.
 */
class TrackingSettings(context: Context) {

    private val preferences = preferences(context)

    fun isTtsEnabled(): Boolean = preferences.getBoolean(KEY_TTS, false)

    fun setTtsEnabled(enabled: Boolean) = preferences.edit().putBoolean(KEY_TTS, enabled).apply()

    fun isCyclingMode(): Boolean = preferences.getBoolean(KEY_CYCLING, false)

    fun setCyclingMode(enabled: Boolean) = preferences.edit().putBoolean(KEY_CYCLING, enabled).apply()

    /**
     * Defaults to true, unlike the voice and cycling flags, so an unset key means rerouting is on.
     */
    fun isAutoRerouteEnabled(): Boolean = preferences.getBoolean(KEY_AUTO_REROUTE, true)

    /**
     * How the tour of the recording is followed; null before any recording set it.
     */
    fun getTemplateMode(): TemplateMode? =
        preferences.getString(KEY_TEMPLATE_MODE, null)?.let { name -> TemplateMode.values().firstOrNull { it.name == name } }

    /**
     * Passing null stores a null string, which getTemplateMode reads back as null. A stored name
     * that matches no TemplateMode value also reads back as null.
     */
    fun setTemplateMode(mode: TemplateMode?) = preferences.edit().putString(KEY_TEMPLATE_MODE, mode?.name).apply()

    companion object {
        private const val NAME = "tracking_settings"
        const val KEY_TTS = "navigation_tts_enabled"
        const val KEY_CYCLING = "tracking_cycling_mode"
        const val KEY_AUTO_REROUTE = "navigation_auto_reroute"
        const val KEY_TEMPLATE_MODE = "tracking_template_mode"

        // The application context yields the same file whichever context the caller passes in.
        private fun preferences(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)

        // The same listener object must be passed to unregister. SharedPreferences holds
        // registered listeners only weakly, so a listener referenced nowhere else can stop being
        // called.
        @JvmStatic
        fun registerListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) =
            preferences(context).registerOnSharedPreferenceChangeListener(listener)

        @JvmStatic
        fun unregisterListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) =
            preferences(context).unregisterOnSharedPreferenceChangeListener(listener)
    }
}
