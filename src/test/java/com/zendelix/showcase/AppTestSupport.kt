package com.zendelix.showcase

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.community.authentication.Session
import contentserver.ContentServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * The app as the start command runs it: its API server setting pointed at the content server
 * stand-in, the user signed in through the stand-in's login, and MainActivity launched.
 */
object AppTestSupport {

    lateinit var server: ContentServer

    /** For a test class's @BeforeClass, before the Application starts. */
    fun startServer(requestLog: ((String) -> Unit)? = null) {
        server = ContentServer.start(0)
        if (requestLog != null) server.requestLog = java.util.function.Consumer { requestLog(it) }
        System.setProperty("com.zendelix.sdk.API_SERVER", "development")
        System.setProperty("com.zendelix.sdk.API_SERVER_URL_DEVELOPMENT", server.baseUrl)
        OA.setSharedConfiguration(null)
    }

    /** For a test class's @AfterClass. */
    fun stopServer() {
        System.clearProperty("com.zendelix.sdk.API_SERVER")
        System.clearProperty("com.zendelix.sdk.API_SERVER_URL_DEVELOPMENT")
        OA.setSharedConfiguration(null)
        server.stop()
    }

    /**
     * Signs in as the stand-in's user Max and waits for his profile on the device, so the
     * registration that the app offers to signed-out users at launch stays away.
     */
    fun signIn(application: OAApplication, email: String = "max@example.com", password: String = "summit456") {
        val body = """{"email":"$email","password":"$password"}""".toRequestBody("application/json".toMediaType())
        OAX(application).community().user().activeSession = OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl + "community/login").post(body).build()
        ).execute().use { ObjectMappers.sharedMapper.readValue(it.body!!.byteStream(), Session::class.java) }
        val repositories = RepositoryManager.instance(application)
        repositories.requestSync(Repository.Type.USER_PROFILE)
        assertTrue(SdkTestSupport.waitUntil { repositories.userProfile.loadProfile()?.let { SdkTestSupport.await(it).value } != null })
    }

    /** Signs the user out again, for the tests that follow. */
    fun signOut(application: OAApplication) {
        SdkTestSupport.await(RepositoryManager.instance(application).logoutUser())
    }

    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /**
     * For a test class's @After: the test's activities destroyed, its user signed out and
     * LocalBroadcastManager (one a process, bound to the first test's Application) let go, so
     * nothing of this test hears or acts in the tests after it.
     */
    fun tearDown() {
        launched.onEach { runCatching { it.pause().stop().destroy() } }.clear()
        runCatching { signOut(RuntimeEnvironment.getApplication() as OAApplication) }
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The view models' factory and FileProvider keep the process's first Application in static
     * fields (one a process on a device); each test has its own, so they let go of the earlier one.
     */
    fun useThisTestsApplication() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** MainActivity from the launcher (this test's Application for its view models), given time to settle. */
    fun launchMain(settleMillis: Long = 3000): ActivityController<MainActivity> {
        useThisTestsApplication()
        val controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        launched += controller
        SdkTestSupport.waitUntil(settleMillis) { false }
        return controller
    }

    /** The texts that a view and its children show. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
