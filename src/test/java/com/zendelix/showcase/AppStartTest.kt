/*
 * Starts the app's own OAApplication under Robolectric against a local ContentServer. It checks
 * the API server that the app ends up using, the requests it sends while starting, the launcher
 * screen and a deep link into a detail page. The companion starts the server once for the class,
 * before the Application exists, and collects every logged request line. AppTestSupport.tearDown
 * closes each test's activities and signs out after it.
 */
package com.zendelix.showcase

import android.content.Intent
import android.net.Uri
import android.view.View
import app.ui.OoiDetailFragment
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.settings.VersionInfo
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.zendelix.zugspitzregion.R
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
        /**
         * Holds lines of the form "GET path -> status". It lives in the companion and is never
         * cleared, so it gathers the requests of every test in the class.
         */
        private val requests = java.util.Collections.synchronizedList(mutableListOf<String>())

        @BeforeClass
        @JvmStatic
        fun startServer() = AppTestSupport.startServer { requests += it }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppTestSupport.stopServer()
    }

    private val server get() = AppTestSupport.server
    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @After
    fun tearDown() = AppTestSupport.tearDown()

    @Test
    fun startsAgainstTheStandInAndPreloadsItsData() {
        // The system properties that startServer set select the development server with the local
        // base URL, so the configuration that the Application built at start points there.
        assertEquals(server.baseUrl, OA.getSharedConfiguration()!!.apiServer.url)

        // The start's preload, answered by the stand-in from its data.
        assertTrue(SdkTestSupport.waitUntil {
            // containsAll checks only that these three lines are present, in any order and among
            // any other requests; waitUntil retries until the preload has logged them or time runs
            // out.
            requests.containsAll(listOf("GET /api/routing/tree/tour -> 200", "GET /api/routing/tree/track -> 200",
                "GET /api/project/contenttypes -> 200"))
        })
    }

    @Test
    fun laterStartsApplyTheStoredApiServer() {
        // Recording the version first marks this as a later start, so the saved development server
        // overrides the production configuration set just below once configureApiServer runs.
        VersionInfo(application).recordVersion()
        VersionInfo(application).saveDefaultApiServer(application, Configuration.ApiServer.development())
        OA.setSharedConfiguration(Configuration.builder().apiServer(Configuration.ApiServer.production()).build())

        application.configureApiServer()

        assertEquals(server.baseUrl, OA.getSharedConfiguration()!!.apiServer.url)
    }

    @Test
    fun launcherOpensTheMainScreen() {
        // Gives the activity 2000 ms to settle instead of the default 3000.
        val activity = AppTestSupport.launchMain(2000).get()

        assertTrue(activity.findViewById<View>(R.id.bottom_navigation_view).isShown)
        assertNotNull(activity.getCurrentFragment())
    }

    @Test
    fun deepLinkOpensTheDetailPageWithTheStandInsData() {
        // Signed in, so the registration that the app offers to signed-out users at launch
        // doesn't replace the page.
        AppTestSupport.signIn(application)

        val controller = AppTestSupport.launchMain()
        // newIntent hands the link to the activity that is already running instead of starting a
        // new one.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zugspitzregion://ooi/1001")))
        val activity = controller.get()

        assertTrue(SdkTestSupport.waitUntil {
            activity.getCurrentFragment() is OoiDetailFragment
                && AppTestSupport.texts(activity.window.decorView).contains("Around Lake Eibsee")
        })
        // Signs out here as well, although tearDown also attempts it.
        AppTestSupport.signOut(application)
    }
}
