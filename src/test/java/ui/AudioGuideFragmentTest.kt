/*
 * Drives the flow from the screen's switch to playback. It signs in, opens the screen, flips the
 * switch, starts by hand the service the switch asked for, sends it a position fix and then
 * watches its private player. Media, permission and service start all run under Robolectric
 * shadows.
 */
package ui

import android.Manifest
import android.media.MediaPlayer
import android.widget.Switch
import app.ui.EditorSteps
import app.ui.RecorderSteps
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.content.audioguide.player.AudioGuideService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The audio guide switched on from its screen: the guide's service (run as the start command
 * runs it) follows the position and plays the recording of a guide near it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class AudioGuideFragmentTest : AppTest() {

    @Test
    fun theGuideSwitchedOnPlaysTheRecordingOfAGuideNearby() {
        val application = RuntimeEnvironment.getApplication() as OAApplication
        // Every media source reports a 60 000 ms length and no preparation delay, so the shadow
        // player can prepare and start on any source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        AppTestSupport.signIn(application)
        val activity = AppTestSupport.launchMain().get()
        activity.openFragment(AudioGuideFragment.newInstance(), null)
        assertTrue(SdkTestSupport.waitUntil { EditorSteps.find(activity, "Audio guide") is Switch })
        EditorSteps.click(activity, "Audio guide")

        // Robolectric only records the start request. Its intent is passed through buildService,
        // create and startCommand so that the service runs with what the switch sent.
        val started = shadowOf(application).nextStartedService
        val service = Robolectric.buildService(AudioGuideService::class.java, started).create().startCommand(0, 1).get()
        // At the summit cross, whose guide has a recording.
        RecorderSteps.fix(47.4211, 10.9853, 2962.0)

        // Reads the private field player again on each call, so a player created after the fix is
        // seen. It is null before that.
        val player = { AudioGuideService::class.java.getDeclaredField("player").apply { isAccessible = true }.get(service) as MediaPlayer? }
        assertTrue(SdkTestSupport.waitUntil { player()?.isPlaying == true })
        // The player must be playing from the images endpoint for id 2101 on the test server's
        // base URL.
        assertEquals(DataSource.toDataSource(AppTestSupport.server.baseUrl + "images/2101"), shadowOf(player()).dataSource)
        assertTrue(EditorSteps.texts(activity).contains("1 audio guide nearby"))
    }
}
