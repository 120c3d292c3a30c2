/*
 * Checks under Robolectric, with a plain Application, that AnalyticsTracker's analytics and
 * error-reporting opt-ins both start on and are stored independently of each other. The single
 * test flips the switches in sequence, so each assertion depends on the state that the calls
 * before it left.
 */
package com.zendelix.showcase

import android.app.Application
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The analytics and error-report opt-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsTrackerTest {

    private val application: Application = RuntimeEnvironment.getApplication()

    @Test
    fun analyticsAndErrorReportsAreOnAtFirstAndSwitchOffOneByOne() {
        assertTrue(AnalyticsTracker.isAnalyticsEnabled(application))
        assertTrue(AnalyticsTracker.isErrorReportingEnabled(application))

        // Only analytics goes off here; the next assertion shows that error reporting keeps its
        // own stored value.
        AnalyticsTracker.setAnalyticsEnabled(application, false)
        assertFalse(AnalyticsTracker.isAnalyticsEnabled(application))
        assertTrue(AnalyticsTracker.isErrorReportingEnabled(application))

        // Switching error reporting off and analytics back on in one step shows that each setter
        // writes only its own opt-in.
        AnalyticsTracker.setErrorReportingEnabled(application, false)
        AnalyticsTracker.setAnalyticsEnabled(application, true)
        assertTrue(AnalyticsTracker.isAnalyticsEnabled(application))
        assertFalse(AnalyticsTracker.isErrorReportingEnabled(application))
    }
}
