/*
 * Signs in, opens a tour's page by deep link and enters TourEditFragment through fab_edit, then
 * checks the saved result as a signed-out reader sees it. publicItem fetches contents/{id} without
 * a token and returns the first entry, or null when that entry is not a JSON object. It is polled
 * until the change shows: the published workflow for 1007, and the road-bike category for 1005
 * with its length and ascent unchanged.
 */
package app.ui

import android.os.Looper
import android.widget.EditText
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Max's tour editor, opened from his tour's page as the start line does: what he saves reaches the
 * stand-in with the workflow he chose and the length and climb his tour has.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class TourEditFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /** The item as a signed-out reader gets it from the stand-in, or null when it isn't public. */
    private fun publicItem(id: String): JsonNode? = OkHttpClient().newCall(
        Request.Builder().url(AppTestSupport.server.baseUrl + "contents/$id?display=full").build()
    ).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.byteStream()) }
        .path("contents").path(0).takeIf { it.isObject }

    /**
     * The order matters: sign-in comes before launch, and the editor is only returned once
     * switch_publish exists, so callers can click its fields at once.
     */
    private fun openEditor(id: String): MainActivity {
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        // Two seconds on the main looper's clock pass before the deep link opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        ScreenSteps.open(controller, "zugspitzregion://ooi/$id") { EditorSteps.find(it, "fab_edit") != null }
        val activity = controller.get()
        EditorSteps.click(activity, "fab_edit")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TourEditFragment && EditorSteps.find(activity, "switch_publish") != null })
        return activity
    }

    @Test
    fun aPlanPublishedWithTheSwitchIsSeenByOthers() {
        // Before the edit, the plan cannot be read signed out.
        assertEquals(null, publicItem("1007"))
        val activity = openEditor("1007")
        (EditorSteps.find(activity, "edit_tour_short_description") as EditText).setText("A ridge walk above Garmisch")
        EditorSteps.click(activity, "switch_publish")
        EditorSteps.click(activity, "Save")
        // This polls until a signed-out fetch sees the workflow "published".
        assertTrue(SdkTestSupport.waitUntil { publicItem("1007")?.path("meta")?.path("workflow")?.asText() == "published" })
    }

    @Test
    fun aTourKeepsTheLengthAndClimbOfItsWayWhenItsCategoryChanges() {
        val activity = openEditor("1005")
        EditorSteps.click(activity, "selection_button_category")
        EditorSteps.click(activity, "Road bike")
        EditorSteps.click(activity, "button_left")
        // button_left saves, and this waits until the new category id is readable.
        assertTrue(SdkTestSupport.waitUntil { publicItem("1005")?.path("category")?.path("id")?.asText() == "road-bike" })
        // The way's length stays 16500 m within 50 m, and its ascent stays 1080 m within 0.5 m,
        // after the category change.
        assertEquals(16500.0, publicItem("1005")!!.path("length").asDouble(), 50.0)
        assertEquals(1080.0, publicItem("1005")!!.path("ascent").asDouble(), 0.5)
    }
}
