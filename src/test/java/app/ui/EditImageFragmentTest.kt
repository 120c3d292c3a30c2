package app.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import androidx.core.view.children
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Max's image editor, opened from his image's page as the start's line does: a new title, a
 * licence (each of the server's licences offered once) and a source saved to the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class EditImageFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /** Image 2006 as the stand-in holds it. */
    internal fun stored(): JsonNode = OkHttpClient().newCall(
        Request.Builder().url(AppTestSupport.server.baseUrl + "contents/2006?display=full").build()
    ).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.byteStream()) }.path("contents").path(0)

    /** Signed in as Max, his image's page, then its editor's licence page. */
    internal fun openLicencePage(): MainActivity {
        AppTestSupport.signIn(application)
        // His images on the device, as the sign-in's sync brings them.
        val repositories = RepositoryManager.instance(application)
        repositories.requestSync(Repository.Type.IMAGES)
        assertTrue(SdkTestSupport.waitUntil { repositories.images.hasId("2006") })
        val controller = AppTestSupport.launchMain()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        SdkTestSupport.waitUntil(3000) { false }
        ScreenSteps.open(controller, "zugspitzregion://ooi/2006") { EditorSteps.find(it, "fab_edit") != null }
        val activity = controller.get()
        EditorSteps.click(activity, "fab_edit")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is EditImageFragment })
        EditorSteps.click(activity, "Licence information")
        assertTrue(SdkTestSupport.waitUntil { EditorSteps.find(activity, "CC BY-SA 4.0") != null })
        return activity
    }

    internal fun radio(view: View): RadioButton? =
        view as? RadioButton ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { radio(it) }

    internal fun save(activity: MainActivity, storedHolds: (JsonNode) -> Boolean) {
        EditorSteps.click(activity, "Save")
        assertTrue(stored().toString(), SdkTestSupport.waitUntil { storedHolds(stored()) })
    }

    @Test
    fun maxRetitlesHisImageAndGivesItALicenceAndSource() {
        val activity = openLicencePage()
        // Each of the server's licences once, after "No licence".
        assertEquals(listOf("No licence", "CC BY 4.0", "CC BY-SA 4.0", "CC0 (public domain)", "All rights reserved"),
            EditorSteps.texts(activity).filter { it.startsWith("CC") || it.startsWith("No licence") || it.startsWith("All rights") })
        EditorSteps.click(activity, "CC BY-SA 4.0")
        (EditorSteps.find(activity, "source") as EditText).setText("Alpine Photo Club")
        activity.onBackPressed()
        (EditorSteps.find(activity, "edit_title") as EditText).setText("Wank summit at dusk")

        save(activity) { it.path("title").asText() == "Wank summit at dusk" }
        val meta = stored().path("meta")
        assertEquals("cc-by-sa-4.0", meta.path("license").path("id").asText())
        assertEquals("Alpine Photo Club", meta.path("source").path("name").asText())
        // The editor closed on his image's page, which shows the new title.
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() !is EditImageFragment && ScreenSteps.shows(activity, "Wank summit at dusk") })
    }
}
