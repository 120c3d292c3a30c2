package deeplink

import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.AnalyticsTracker

/**
 * Tells analytics whether a user is signed in (never who).
 */
object UserTracker {

    @JvmStatic
    fun setUser(user: User?) {
        AnalyticsTracker.trackEvent(if (user != null) "user_signed_in" else "user_signed_out")
    }
}
