/*
 * Runs the whole app against the shared test server. It signs in and syncs the images repository
 * until image 2006 is stored locally. It then opens tour 1005 by deep link, enters the editor
 * through fab_edit, and adds an own image through the add tile and two dialogs. The final check
 * reads the tour straight from the server over HTTP, so it passes only once Save has reached the
 * server.
 */
package app.edit

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.ui.EditorSteps
import app.ui.TourEditFragment
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import com.zendelix.zugspitzregion.R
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The image strip of Max's tour editor: its add tile offers his own images, the one he ticks joins
 * the strip, and the saved tour carries it on the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class EditImagesFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /**
     * Fetches tour 1005 in full and returns its image ids in order. path() yields a missing node
     * instead of throwing, so an absent images array gives an empty list.
     */
    private fun storedImageIds(): List<String> = OkHttpClient().newCall(
        Request.Builder().url(AppTestSupport.server.baseUrl + "contents/1005?display=full").build()
    ).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.byteStream()) }
        .path("contents").path(0).path("images").map { it.path("id").asText() }

    /**
     * The cast fails the test if the latest dialog is not an AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun ownImageAddedFromTheStripIsSavedWithTheTour() {
        AppTestSupport.signIn(application)
        val repositories = RepositoryManager.instance(application)
        repositories.requestSync(Repository.Type.IMAGES)
        // Waits until the sync has stored image 2006 locally. The own-images dialog later offers
        // it first, as Wank summit.
        assertTrue(SdkTestSupport.waitUntil { repositories.images.hasId("2006") })
        val controller = AppTestSupport.launchMain()
        // Idles the main looper for two seconds. The following wait never sees its condition hold,
        // so it only lets its full 3000 timeout pass before navigation starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        SdkTestSupport.waitUntil(3000) { false }
        ScreenSteps.open(controller, "zugspitzregion://ooi/1005") { EditorSteps.find(it, "fab_edit") != null }
        val activity = controller.get()
        EditorSteps.click(activity, "fab_edit")
        // The editor is ready once the current fragment is TourEditFragment and the empty hint is
        // shown.
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TourEditFragment && ScreenSteps.shows(activity, "No images yet") })
        val strip = activity.findViewById<ViewGroup>(R.id.edit_images_fragment_container)
        val tiles = strip.findViewById<RecyclerView>(com.zendelix.skyline.R.id.recycler_view)
        // With no images, the strip holds a single tile, the add tile.
        assertEquals(1, tiles.adapter!!.itemCount)

        // The add tile: the source dialog (no camera here), then his images to tick.
        tiles.getChildAt(0).performClick()
        assertTrue(SdkTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val sources = latestAlert()
        assertEquals(listOf("Choose from gallery", "My images"), (0 until sources.listView.count).map { sources.listView.adapter.getItem(it).toString() })
        // Position 1 is My images, as the list checked just above shows.
        sources.listView.performItemClick(null, 1, 1)
        // The wait needs a different dialog object, because the source dialog can still be the
        // latest one.
        assertTrue(SdkTestSupport.waitUntil { latestAlert() !== sources && latestAlert().isShowing })
        val own = latestAlert()
        assertEquals("Wank summit", own.listView.adapter.getItem(0).toString())
        // Ticks the first image, then confirms with the positive button.
        own.listView.performItemClick(own.listView.getChildAt(0), 0, 0)
        own.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(SdkTestSupport.waitUntil { tiles.adapter!!.itemCount == 2 })
        // With an image in the strip, the empty hint is gone.
        assertEquals(View.GONE, strip.findViewById<View>(R.id.text_empty_hint).visibility)
        EditorSteps.click(activity, "Save")
        assertTrue(SdkTestSupport.waitUntil { storedImageIds() == listOf("2006") })
    }
}
