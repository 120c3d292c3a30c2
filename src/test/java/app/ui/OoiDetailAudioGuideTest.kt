/*
 * Opens the detail page of item 1201 through its deep link on a signed-in main activity and waits
 * until the audio guide container is visible with the "Start audio guide" label. After going back,
 * it reads the private mListeners list of the activity's AudioGuideConnection by reflection and
 * expects it to be empty.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import app.audioguide.AudioGuideConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.util.ReflectionHelpers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The detail page's audio guide player, for an item whose media hold recordings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class OoiDetailAudioGuideTest : AppTest() {

    @Test
    fun playerBlockShowsForAnItemWithRecordings() {
        val application = RuntimeEnvironment.getApplication() as OAApplication
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        val activity = controller.get()

        // The summit cross has one recording.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zugspitzregion://ooi/1201")))
        // The safe cast makes the poll return false while another fragment is still current,
        // rather than throwing.
        assertTrue(SdkTestSupport.waitUntil {
            val page = activity.getCurrentFragment() as? OoiDetailFragment
            page?.audioGuideContainer?.visibility == View.VISIBLE
                && AppTestSupport.texts(page.audioGuideContainer).contains("Start audio guide")
        })
        // Closed, the page leaves no player listening to the activity's audio guide.
        activity.onBackPressed()
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() !is OoiDetailFragment })
        // List equality compares elements only, so any empty list passes.
        assertEquals(emptyList<Any>(), ReflectionHelpers.getField<List<*>>(AudioGuideConnection.getInstance(activity), "mListeners"))

        // Sign-out runs only when every assertion above has passed.
        AppTestSupport.signOut(application)
    }
}
