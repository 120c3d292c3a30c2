/*
 * Stores in private shared preferences whether the challenge onboarding has been shown. The flag
 * reads false until it is set, and resetOnboardingShown does the same as
 * setOnboardingShown(false).
 */
package com.zendelix.showcase.settings

import android.content.Context

class ChallengePrefs (private val context: Context) {
    companion object {
        private const val CHALLENGE_PREF_ONBOARD_SHOWN = "challenge_pref_onboarding_shown"
    }
    /**
     * Writes use apply, so they are saved in the background.
     */
    private val preferences = context.getSharedPreferences("challenge_preferences", Context.MODE_PRIVATE)

    fun setOnboardingShown(isShown: Boolean) {
        preferences.edit().putBoolean(CHALLENGE_PREF_ONBOARD_SHOWN, isShown).apply()
    }

    fun isOnboardingShown(): Boolean {
        return preferences.getBoolean(CHALLENGE_PREF_ONBOARD_SHOWN, false)
    }

    fun resetOnboardingShown() {
        preferences.edit().putBoolean(CHALLENGE_PREF_ONBOARD_SHOWN, false).apply()
    }
}
