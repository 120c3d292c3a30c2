package com.zendelix.showcase.settings

import android.content.Context

/**
 * Which hints, help pages and onboarding steps the user has seen, each by its key.
 */
class OnboardingPreferences(context: Context) {

    private val preferences = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * Whether the hint [key] is still to be shown.
     */
    fun shouldShow(key: String): Boolean = !preferences.getBoolean(key, false)

    fun markShown(key: String) {
        preferences.edit().putBoolean(key, true).apply()
    }

    /**
     * Whether the onboarding of the app itself was shown.
     */
    var isShown: Boolean
        get() = preferences.getBoolean(KEY_ONBOARDING, false)
        set(value) = preferences.edit().putBoolean(KEY_ONBOARDING, value).apply()

    /**
     * Whether the onboarding of the skyline (the peak finder) was shown.
     */
    var isSkylineOnboardingShown: Boolean
        get() = preferences.getBoolean(KEY_SKYLINE_ONBOARDING, false)
        set(value) = preferences.edit().putBoolean(KEY_SKYLINE_ONBOARDING, value).apply()

    private companion object {
        const val NAME = "onboarding_preferences"
        const val KEY_ONBOARDING = "onboarding_shown"
        const val KEY_SKYLINE_ONBOARDING = "skyline_onboarding_shown"
    }
}
