/*
 * Checks PaywallAppStartManager's decision against install and last-shown times written directly
 * into its preferences. The test uses the manager's own key constants so that the test and the
 * code agree on where the values live. Robolectric gives each test fresh shared preferences, so
 * the first test starts with nothing stored.
 */
package com.zendelix.showcase.settings

import android.app.Application
import android.content.Context
import com.zendelix.showcase.settings.PaywallAppStartManager.Companion.PAYWALL_APPSTART_PREFERENCES
import com.zendelix.showcase.settings.PaywallAppStartManager.Companion.PAYWALL_APP_INSTALL_TIME
import com.zendelix.showcase.settings.PaywallAppStartManager.Companion.PAYWALL_SHOWN_LAST_TIME
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The paywall at app start: at the first start, then daily in the first 14 days after the install,
 * then weekly.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaywallAppStartManagerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = PaywallAppStartManager(context)

    /**
     * Both times are set relative to now in fractional days; for example, 1.5 days is 129,600,000
     * ms before now. commit writes synchronously, so the next shouldShowPaywall call reads the new
     * values.
     */
    private fun stored(installedDaysAgo: Double, lastShownDaysAgo: Double) {
        val now = System.currentTimeMillis()
        context.getSharedPreferences(PAYWALL_APPSTART_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putLong(PAYWALL_APP_INSTALL_TIME, now - (installedDaysAgo * TimeUnit.DAYS.toMillis(1)).toLong())
            .putLong(PAYWALL_SHOWN_LAST_TIME, now - (lastShownDaysAgo * TimeUnit.DAYS.toMillis(1)).toLong())
            .commit()
    }

    @Test
    fun showsAtTheFirstStartThenNotAgainThatDay() {
        assertTrue(manager.shouldShowPaywall())
        manager.markPaywallShown()
        assertFalse(manager.shouldShowPaywall())
    }

    @Test
    fun showsDailyInTheFirstTwoWeeksThenWeekly() {
        // Five days after install, still inside the daily period, a gap of 1.5 days is more than a
        // day.
        stored(installedDaysAgo = 5.0, lastShownDaysAgo = 1.5)
        assertTrue(manager.shouldShowPaywall())

        // last shown on day 20 of the install: weekly from then on
        stored(installedDaysAgo = 22.0, lastShownDaysAgo = 2.0)
        // Twenty-two days in, the weekly rule applies, and two days since the last showing is
        // under a week.
        assertFalse(manager.shouldShowPaywall())
        // Thirty days in, eight days since the last showing passes the week.
        stored(installedDaysAgo = 30.0, lastShownDaysAgo = 8.0)
        assertTrue(manager.shouldShowPaywall())
    }
}
