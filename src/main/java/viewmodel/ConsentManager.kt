package viewmodel

import android.app.Application
import android.content.Context

/**
 * The user's consent to the processing of personal data (GDPR): asked for once, before anything
 * else is asked at start.
 */
object ConsentManager {

    private const val PREFERENCES = "preferences_consent"
    private const val KEY_GIVEN = "gdpr_consent_given"

    /**
     * Whether the consent still has to be asked for.
     */
    @JvmStatic
    fun isConsentRequired(application: Application): Boolean =
        !application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_GIVEN, false)

    /**
     * Records that the user gave the consent.
     */
    @JvmStatic
    fun giveConsent(context: Context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_GIVEN, true).apply()
    }
}
