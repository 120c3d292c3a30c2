package com.zendelix.showcase

import android.content.Intent
import android.view.View
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.settings.VersionInfo
import contentserver.ContentServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.zendelix.zugspitzregion.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The app's own Application starting against the content server stand-in, as the start command
 * runs it: the API server setting points at the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class AppStartTest {

    companion object {
        private lateinit var server: ContentServer
        private val requests = java.util.Collections.synchronizedList(mutableListOf<String>())

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
            server.requestLog = java.util.function.Consumer { requests += it }
            System.setProperty("com.zendelix.sdk.API_SERVER", "development")
            System.setProperty("com.zendelix.sdk.API_SERVER_URL_DEVELOPMENT", server.baseUrl)
            OA.setSharedConfiguration(null)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            System.clearProperty("com.zendelix.sdk.API_SERVER")
            System.clearProperty("com.zendelix.sdk.API_SERVER_URL_DEVELOPMENT")
            OA.setSharedConfiguration(null)
            server.stop()
        }
    }

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @Test
    fun startsAgainstTheStandInAndPreloadsItsData() {
        assertEquals(server.baseUrl, OA.getSharedConfiguration()!!.apiServer.url)

        // The start's preload, answered by the stand-in from its data.
        assertTrue(SdkTestSupport.waitUntil {
            requests.containsAll(listOf("GET /api/routing/tree/tour -> 200", "GET /api/routing/tree/track -> 200",
                "GET /api/project/contenttypes -> 200"))
        })
    }

    @Test
    fun laterStartsApplyTheStoredApiServer() {
        VersionInfo(application).recordVersion()
        VersionInfo(application).saveDefaultApiServer(application, Configuration.ApiServer.development())
        OA.setSharedConfiguration(Configuration.builder().apiServer(Configuration.ApiServer.production()).build())

        application.configureApiServer()

        assertEquals(server.baseUrl, OA.getSharedConfiguration()!!.apiServer.url)
    }

    @Test
    fun launcherOpensTheMainScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        SdkTestSupport.waitUntil(2000) { false }

        assertTrue(activity.findViewById<View>(R.id.bottom_navigation_view).isShown)
        assertNotNull(activity.getCurrentFragment())
    }
}
