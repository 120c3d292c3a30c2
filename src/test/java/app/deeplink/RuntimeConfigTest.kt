/*
 * Checks that the support debug preference alone drives logging and short intervals. With default
 * preferences both are off. Writing the preference flips the static logging checks and the check
 * on the existing instance, and no new RuntimeConfig is built.
 */
package app.deeplink

import android.app.Application
import android.util.Log
import androidx.preference.PreferenceManager
import com.zendelix.navigation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RuntimeConfigTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun loggingAndShortIntervalsFollowTheSupportDebugSetting() {
        val runtimeConfig = RuntimeConfig(app)
        // a release build
        assertFalse(RuntimeConfig.isLoggingEnabled())
        assertFalse(runtimeConfig.allowsShortIntervals())

        // switched on after the loggers were set up: they follow at once
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.preference_key_app_general_activate_support_debug), true).commit()
        // commit() writes synchronously, so the static getters see the new value on their next
        // read. The runtimeConfig built before the write is checked again just below.
        assertTrue(RuntimeConfig.isLoggingEnabled())
        assertEquals(Log.DEBUG, RuntimeConfig.getLogPriority())
        assertTrue(runtimeConfig.allowsShortIntervals())
    }
}
