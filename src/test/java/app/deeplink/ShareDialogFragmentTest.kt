/*
 * Opens the share dialog for an item on a bare host activity backed by a local content server, and
 * checks both outcomes of loading its link. When the link loads, a chooser wraps an ACTION_SEND
 * intent with the link and title, and the dialog then removes itself. Otherwise an error toast is
 * shown and no activity is started. A ContentServer is started with start(0) before each test and
 * the SDK is pointed at it; requestLog lets a test record the requests the server sees.
 */
package app.deeplink

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.viewmodel.runMainLooperUntil
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.zugspitzregion.R
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareDialogFragmentTest {

    /**
     * The app theme is set before super.onCreate so the AppCompat dialog can be shown on this
     * activity.
     */
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this))
        }
    }

    private lateinit var server: ContentServer

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun share(id: String): HostActivity {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The title passed here is what the test later expects as EXTRA_SUBJECT.
        ShareDialogFragment.newInstance(id, "Around Lake Eibsee").show(activity.supportFragmentManager, "share")
        return activity
    }

    @Test
    fun theLinkLoadedIsOfferedToSharingAppsAndTheDialogCloses() {
        val shares = CopyOnWriteArrayList<String>()
        // Keeps only logged requests containing /share, to count how many shares reach the server.
        server.requestLog = Consumer { if (it.contains("/share")) shares += it }
        val activity = share("1001")
        val application = RuntimeEnvironment.getApplication()

        // The chooser starts only after the link has loaded, so the looper runs until some start
        // is recorded. The peek leaves that start in place for the next line.
        assertTrue(runMainLooperUntil { shadowOf(application).peekNextStartedActivity() != null })
        val chooser = shadowOf(application).nextStartedActivity
        // The chooser carries the actual send intent in EXTRA_INTENT.
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("1001"))
        assertEquals("Around Lake Eibsee", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(runMainLooperUntil { activity.supportFragmentManager.findFragmentByTag("share") == null })
        // One tap shares once.
        assertFalse(runMainLooperUntil(1_000) { shares.size > 1 })
        // A false result from the extra second of looping means no second share request arrived.
        assertEquals(1, shares.size)
    }

    @Test
    fun withoutALinkTheUserIsToldAndNothingIsShared() {
        // An id the server knows nothing of, so no link can be loaded.
        val activity = share("no-such-item")

        assertTrue(runMainLooperUntil { ShadowToast.getLatestToast() != null })
        assertEquals(activity.getString(R.string.no_server_connect), ShadowToast.getTextOfLatestToast())
        // nextStartedActivity is null here, so no chooser was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
