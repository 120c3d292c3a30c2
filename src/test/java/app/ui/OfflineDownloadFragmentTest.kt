package app.ui

import android.content.Intent
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.offline.SaveOfflineService
import org.robolectric.Robolectric
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The offline maps screen, opened by its intent in the running app: empty, and listing the map of
 * an item saved offline.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class OfflineDownloadFragmentTest : AppTest() {

    @Test
    fun offlineMapsIntentOpensTheListWithItsEmptyState() {
        val application = RuntimeEnvironment.getApplication() as OAApplication
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        controller.newIntent(Intent("com.zendelix.showcase.OFFLINE_MAPS_INTENT_ACTION"))
        val activity = controller.get()

        // No map is saved on the device yet.
        assertTrue(SdkTestSupport.waitUntil {
            val texts = AppTestSupport.texts(activity.window.decorView)
            activity.getCurrentFragment() is OfflineDownloadFragment
                && texts.contains("Offline maps") && texts.contains("You have no offline maps yet.")
        })
        AppTestSupport.signOut(application)
    }

    @Test
    fun anItemSavedOfflineIsListedWithItsMap() {
        val application = RuntimeEnvironment.getApplication() as OAApplication
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        // The detail page's download starts the service so (run as the start command runs it).
        val download = Intent(application, SaveOfflineService::class.java).putExtra("ooi_id", "1001").putExtra("should_save_media", true)
        Robolectric.buildService(SaveOfflineService::class.java, download).create().startCommand(0, 1)
        assertTrue(SdkTestSupport.waitUntil { !SaveOfflineService.isRunning() })

        controller.newIntent(Intent("com.zendelix.showcase.OFFLINE_MAPS_INTENT_ACTION"))
        val activity = controller.get()
        assertTrue(SdkTestSupport.waitUntil {
            activity.getCurrentFragment() is OfflineDownloadFragment && AppTestSupport.texts(activity.window.decorView).contains("Around Lake Eibsee")
        })
    }
}
