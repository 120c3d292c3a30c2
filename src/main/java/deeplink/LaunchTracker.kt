package deeplink

import android.content.Context
import com.zendelix.showcase.AnalyticsTracker

/**
 * Counts how the app was started: from the launcher, or by a link or intent.
 */
object LaunchTracker {

    @JvmStatic
    fun trackRegularLaunch(context: Context) {
        AnalyticsTracker.trackEvent("launch_regular")
    }

    @JvmStatic
    fun trackDeepLinkLaunch(context: Context) {
        AnalyticsTracker.trackEvent("launch_deep_link")
    }
}
