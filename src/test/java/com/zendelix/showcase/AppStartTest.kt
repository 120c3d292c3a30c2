package com.zendelix.showcase

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.OoiDetailFragment
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.showcase.settings.VersionInfo
import contentserver.ContentServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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

    @Test
    fun deepLinkOpensTheDetailPageWithTheStandInsData() {
        // Signed in, with the profile on the device, so the registration that the app offers to
        // signed-out users at launch doesn't replace the page.
        val body = """{"email":"max@example.com","password":"summit456"}""".toRequestBody("application/json".toMediaType())
        OAX(application).community().user().activeSession = OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl + "community/login").post(body).build()
        ).execute().use { ObjectMappers.sharedMapper.readValue(it.body!!.byteStream(), Session::class.java) }
        val repositories = RepositoryManager.instance(application)
        repositories.requestSync(Repository.Type.USER_PROFILE)
        assertTrue(SdkTestSupport.waitUntil { repositories.userProfile.loadProfile()?.let { SdkTestSupport.await(it).value } != null })

        val controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        SdkTestSupport.waitUntil(3000) { false }
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zugspitzregion://ooi/1001")))
        val activity = controller.get()

        assertTrue(SdkTestSupport.waitUntil {
            activity.getCurrentFragment() is OoiDetailFragment && texts(activity.window.decorView).contains("Around Lake Eibsee")
        })
        SdkTestSupport.await(repositories.logoutUser())
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
