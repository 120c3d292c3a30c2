package buddybeacon

import android.Manifest
import android.content.Intent
import android.net.Uri
import app.ui.EditorSteps
import app.ui.RecorderSteps
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.buddybeacon.BuddyBeaconService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The buddy beacon screen that the link opens for Max: his beacon switched on, whose service (run
 * as the start command runs it) sends his fixes at the interval, the settings' default while none
 * is chosen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class BuddyBeaconFragmentTest : AppTest() {

    @Test
    fun theSwitchSendsTheFixesAtTheDefaultInterval() {
        val application = RuntimeEnvironment.getApplication() as OAApplication
        val sent = mutableListOf<String>()
        AppTestSupport.server.requestLog = java.util.function.Consumer { if (it.startsWith("POST /api/community/buddybeacon/messages")) sent += it }
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zugspitzregion://buddybeacon")))
        val activity = controller.get()
        EditorSteps.click(activity, "Send my beacon")
        val started = shadowOf(application).nextStartedService
        Robolectric.buildService(BuddyBeaconService::class.java, started).create().startCommand(0, 1)
        RecorderSteps.fix(47.4921, 11.0958, 710.0)
        assertTrue(SdkTestSupport.waitUntil { sent.size == 1 })
        // No interval is chosen: the next fix within the settings' default, 5 minutes, is not sent.
        RecorderSteps.fix(47.4925, 11.0960, 712.0)
        SdkTestSupport.waitUntil(1000) { false }
        assertEquals(1, sent.size)
        AppTestSupport.server.requestLog = java.util.function.Consumer { }
    }
}
