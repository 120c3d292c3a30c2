package auth

import android.content.Context

/**
 * Whether the user dismissed the registration offered at start, so it is not offered again.
 */
class RegistrationSettings(context: Context) {

    private val preferences = context.getSharedPreferences("preferences_registration", Context.MODE_PRIVATE)

    fun isDismissed(): Boolean = preferences.getBoolean(KEY_DISMISSED, false)

    fun setDismissed(dismissed: Boolean) {
        preferences.edit().putBoolean(KEY_DISMISSED, dismissed).apply()
    }

    private companion object {
        const val KEY_DISMISSED = "registration_dismissed"
    }
}
