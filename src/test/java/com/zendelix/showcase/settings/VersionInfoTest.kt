package com.zendelix.showcase.settings

import android.app.Application
import android.content.Context
import com.zendelix.sdk.Configuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// VersionInfo needs only a context, not the app's start.
@Config(application = Application::class)
class VersionInfoTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val stored = context.getSharedPreferences("version_info_preferences", Context.MODE_PRIVATE)

    @Test
    fun firstStartIsAnInstallThatIsRecordedOnce() {
        assertEquals(VersionInstall(3263720), VersionInfo(context).detectVersionChange())

        assertEquals(VersionInstall(3263720), VersionInfo(context).recordVersion())

        assertEquals(VersionUnchanged, VersionInfo(context).detectVersionChange())
        assertEquals(VersionUnchanged, VersionInfo(context).recordVersion())
        assertTrue(stored.contains("app_install_time"))
    }

    @Test
    fun olderStoredVersionIsAnUpdateThatIsRecordedOnce() {
        stored.edit().putInt("app_version_code", 3263000).commit()

        assertEquals(VersionUpdate(3263000, 3263720), VersionInfo(context).recordVersion())

        assertEquals(VersionUnchanged, VersionInfo(context).detectVersionChange())
        assertEquals(3263720, stored.getInt("app_version_code", -1))
        assertTrue(stored.contains("app_update_time"))
    }

    @Test
    fun newerStoredVersionCountsAsUnchangedAndStays() {
        stored.edit().putInt("app_version_code", 3300000).commit()

        assertEquals(VersionUnchanged, VersionInfo(context).recordVersion())

        assertEquals(3300000, stored.getInt("app_version_code", -1))
    }

    @Test
    fun defaultApiServerComesBackAsSavedAndUnknownValuesAsNone() {
        assertNull(VersionInfo(context).loadDefaultApiServer(context))

        VersionInfo(context).saveDefaultApiServer(context, Configuration.ApiServer.development())
        assertTrue(VersionInfo(context).loadDefaultApiServer(context)!!.isDevelopment)

        VersionInfo(context).saveDefaultApiServer(context, Configuration.ApiServer.approval())
        assertTrue(VersionInfo(context).loadDefaultApiServer(context)!!.isApproval)

        stored.edit().putString("version_default_api_server", "somewhere").commit()
        assertNull(VersionInfo(context).loadDefaultApiServer(context))
    }
}
