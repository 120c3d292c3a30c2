/*
 * Checks how VersionInfo compares the running build's version code with the code kept in the
 * "version_info_preferences" shared preferences, and how it stores and reads the default API
 * server there. Each assertion builds a new VersionInfo on the same context, so every result comes
 * only from what is stored. detectVersionChange only reports, while recordVersion reports and
 * stores, and the first test depends on that order.
 */
package com.zendelix.showcase.settings

import android.app.Application
import android.content.Context
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.ManifestReader
import com.zendelix.sdk.OA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// VersionInfo needs only a context and the strings, not the app's start.
@Config(application = Application::class)
class VersionInfoTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The same preferences file VersionInfo uses, so writing to it directly acts as a run of
     * another build.
     */
    private fun storedPreferences() = context.getSharedPreferences("version_info_preferences", Context.MODE_PRIVATE)

    @After
    fun forgetSharedConfiguration() = OA.setSharedConfiguration(null)

    @Test
    fun detectsInstallThenUnchangedThenUpdate() {
        // Nothing is stored yet, so 3263720 reads as a fresh install; detecting does not store it,
        // as the next recordVersion still sees an install.
        assertEquals(VersionInstall(3263720), VersionInfo(context).detectVersionChange())
        assertEquals(VersionInstall(3263720), VersionInfo(context).recordVersion())
        assertEquals(VersionUnchanged, VersionInfo(context).detectVersionChange())

        // an older build ran last
        storedPreferences().edit().putInt("app_version_code", 3263000).commit()
        // The stored 3263000 is below the current 3263720, so recordVersion reports the old and
        // new codes and stores the new one, and the next check finds nothing changed.
        assertEquals(VersionUpdate(3263000, 3263720), VersionInfo(context).recordVersion())
        assertEquals(VersionUnchanged, VersionInfo(context).detectVersionChange())
    }

    @Test
    fun keepsTheDefaultApiServer() {
        // As OAApplication.configureApiServer does on a fresh install: the manifest's server is stored.
        val manifestServer = ManifestReader.getConfiguration(context)!!.apiServer
        assertTrue(manifestServer.isProduction)
        assertEquals("https://api.zugspitzregion.invalid/api/", manifestServer.url)
        // Nothing has been saved yet, so no server comes back even though the manifest names one.
        assertNull(VersionInfo(context).loadDefaultApiServer(context))
        VersionInfo(context).saveDefaultApiServer(context, manifestServer)
        assertTrue(VersionInfo(context).loadDefaultApiServer(context)!!.isProduction)

        VersionInfo(context).saveDefaultApiServer(context, Configuration.ApiServer.development())
        assertTrue(VersionInfo(context).loadDefaultApiServer(context)!!.isDevelopment)

        // a stored value that names no server
        storedPreferences().edit().putString("version_default_api_server", "staging").commit()
        // A stored name that matches no server gives null, not production.
        assertNull(VersionInfo(context).loadDefaultApiServer(context))
    }
}
