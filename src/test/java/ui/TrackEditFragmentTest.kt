package ui

import android.os.Looper
import android.widget.EditText
import app.ui.EditorSteps
import app.ui.TrackCropFragment
import com.mapbox.mapboxsdk.geometry.LatLng
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The track editor opened from the edit button of Max's track page: a new title and description
 * saved through its view model reach the server; the crop opened from its map takes no item's tap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class TrackEditFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /** Track 1103 as the stand-in holds it. */
    private fun stored(): JsonNode = OkHttpClient().newCall(
        Request.Builder().url(AppTestSupport.server.baseUrl + "contents/1103?display=full").build()
    ).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.byteStream()) }.path("contents").path(0)

    /** Max's track 1103, its page opened and its edit button tapped. */
    private fun openEditor(): MainActivity {
        AppTestSupport.signIn(application)
        // His tracks on the device, as the sign-in's sync brings them.
        val repositories = RepositoryManager.instance(application)
        repositories.requestSync(Repository.Type.TRACKS)
        assertTrue(SdkTestSupport.waitUntil { repositories.tracks.hasId("1103") })
        val controller = AppTestSupport.launchMain()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        ScreenSteps.open(controller, "zugspitzregion://ooi/1103") { EditorSteps.find(it, "fab_edit") != null }
        val activity = controller.get()
        EditorSteps.click(activity, "fab_edit")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TrackEditFragment })
        return activity
    }

    @Test
    fun maxRetitlesHisTrack() {
        val activity = openEditor()
        assertTrue(SdkTestSupport.waitUntil { (EditorSteps.find(activity, "edit_title") as? EditText)?.text.toString() == "Eibsee swim and hike" })

        (EditorSteps.find(activity, "edit_description") as EditText).setText("Around the lake before breakfast.")
        (EditorSteps.find(activity, "edit_title") as EditText).setText("Eibsee round at dawn")
        EditorSteps.click(activity, "Save")

        assertTrue(SdkTestSupport.waitUntil { stored().path("title").asText() == "Eibsee round at dawn" })
        assertEquals("Around the lake before breakfast.", stored().path("description").asText())
    }

    @Test
    fun anItemOnTheCropsMapTakesNoTap() {
        val activity = openEditor()
        EditorSteps.click(activity, "static_map_button_edit")
        EditorSteps.click(activity, "OK")

        // Eibsee Viewpoint, drawn on the crop's map, shows no card: nothing opens over the crop.
        ScreenSteps.tapMap(activity, LatLng(47.46, 10.962))
        assertFalse(SdkTestSupport.waitUntil(1000) { ScreenSteps.shows(activity, "Eibsee Viewpoint") })
        assertTrue(activity.getCurrentFragment() is TrackCropFragment)
    }
}
