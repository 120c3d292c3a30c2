/*
 * Decides whether to show the paywall at app start, storing two timestamps in private
 * SharedPreferences: the time of the first check, used as the install time, and the time it was
 * last shown. shouldShowPaywall returns false for debug builds, for a package name other than the
 * configured one, and when purchasing is disabled; otherwise it applies time windows.
 * markPaywallShown must be called after each display, because until the first call every check
 * returns true and rewrites the install time.
 */
package com.zendelix.showcase.settings

import android.content.Context
import android.content.SharedPreferences
import com.zendelix.showcase.OAApplication
import com.zendelix.zugspitzregion.R
import purchase.PurchaseManager
import java.util.concurrent.TimeUnit

class PaywallAppStartManager(val context: Context) {

    private var preferences: SharedPreferences =
        context.getSharedPreferences(PAYWALL_APPSTART_PREFERENCES, Context.MODE_PRIVATE)

    fun shouldShowPaywall(): Boolean {

        if (OAApplication.getMainComponent(context)?.isDebugBuild() == true) {
            return false
        }
        if (context.packageName != context.getString(R.string.oa_app_package_name)) {
            return false
        }

        if (!PurchaseManager.isEnabled(context)) {
            return false
        }

        // Both read -1 when the key is absent.
        val lastAppstartTimeMillis = preferences.getLong(PAYWALL_SHOWN_LAST_TIME, -1)
        val installTimeOfApp = preferences.getLong(PAYWALL_APP_INSTALL_TIME, -1)
        // Never shown yet, so the current time is stored as the install time and the paywall is
        // due. This repeats on each call until markPaywallShown runs.
        if (lastAppstartTimeMillis == -1L) {
            preferences.edit().putLong(PAYWALL_APP_INSTALL_TIME, System.currentTimeMillis()).apply()
            return true
        }
        // The window is measured from install to the last show, not to now. For example, if it was
        // installed on day 0 and shown on day 10, it is shown again after one more day; if it was
        // last shown on day 20, only the 7-day rule applies.
        if (lastAppstartTimeMillis - installTimeOfApp <= TimeUnit.DAYS.toMillis(14)) {
            // In the first 14 days after app installation paywall is shown every day
            val timeSinceLastView = System.currentTimeMillis() - lastAppstartTimeMillis
            if (timeSinceLastView > TimeUnit.DAYS.toMillis(1)) {
                return true
            }
        }

        // Otherwise the paywall is shown when it was last shown more than 7 days ago
        val timeSinceLastView = System.currentTimeMillis() - lastAppstartTimeMillis
        // For example, last shown 8 days ago returns true, while 5 days ago returns false.
        return timeSinceLastView > TimeUnit.DAYS.toMillis(7)
    }

    fun markPaywallShown() {
        // Written with apply, so the change takes effect in memory at once and is saved to disk in
        // the background.
        preferences.edit().putLong(PAYWALL_SHOWN_LAST_TIME, System.currentTimeMillis()).apply()
    }

    companion object {
        const val PAYWALL_APPSTART_PREFERENCES = "paywall_appstart_preferences"
        const val PAYWALL_APP_INSTALL_TIME = "paywall_app_install_time"
        const val PAYWALL_SHOWN_LAST_TIME = "paywall_shown_last_time"
    }
}
