/*
 * Signs in, launches the main activity and works the own lists through their visible labels: it
 * opens list 1903 from My page, bookmarks item 1001 into it, deletes an entry with and without
 * undo, and deletes the list. Each test checks its result in one of three places: on screen, in
 * the repository's copy of basket 1903 through bikeTours, or in the records StandIn.maxs("basket")
 * returns.
 */
package app.ui

import android.os.Looper
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Max's own lists as the start line reaches them: opened from My page's Lists, an item bookmarked
 * into one of them, an entry deleted from a list's editing list, with undo, and a list deleted in its
 * editor.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class OwnListsTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /**
     * The result of signIn is discarded, and let only makes sure the launch comes after it.
     */
    private fun signedIn() = AppTestSupport.signIn(application).let { AppTestSupport.launchMain() }

    /**
     * It yields null when the repository has no loader for 1903; otherwise it waits for the load
     * and returns its value.
     */
    private fun bikeTours() = RepositoryManager.instance(application).baskets.load("1903")?.let { SdkTestSupport.await(it).value }

    @Test
    fun anOwnListOpensFromMyPage() {
        val activity = signedIn().get()
        EditorSteps.click(activity, "My page")
        EditorSteps.click(activity, "Lists")
        EditorSteps.click(activity, "Bike tours")
        // This checks the ooi_id argument rather than text, so it proves that list 1903 opened
        // even before its content has drawn.
        assertTrue(SdkTestSupport.waitUntil { (activity.getCurrentFragment() as? OoiDetailFragment)?.arguments?.getString("ooi_id") == "1903" })
        assertTrue(SdkTestSupport.waitUntil { ScreenSteps.shows(activity, "Wank Summit Bike Tour") })
    }

    @Test
    fun aBookmarkReachesTheStandIn() {
        val controller = signedIn()
        val activity = controller.get()
        ScreenSteps.open(controller, "zugspitzregion://ooi/1001") { ScreenSteps.shows(it, "Around Lake Eibsee") }
        EditorSteps.click(activity, "Bookmark")
        EditorSteps.click(activity, "Bike tours")
        // It allows up to 10 s for the entry to reach the records. first throws rather than
        // returning false if no basket 1903 exists.
        assertTrue(SdkTestSupport.waitUntil(10000) {
            StandIn.maxs("basket").first { it.path("id").asText() == "1903" }.path("contents").any { it.path("id").asText() == "1001" }
        })
    }

    @Test
    fun anEntryDeletedFromTheEditingListComesBackWithUndoAndGoesWithout() {
        val controller = signedIn()
        val activity = controller.get()
        ScreenSteps.open(controller, "zugspitzregion://ooi/1903") { ScreenSteps.shows(it, "Wank Summit Bike Tour") }
        EditorSteps.click(activity, "fab_edit")
        EditorSteps.click(activity, "Edit")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is ListFragmentFactory.TitledListFragment })
        EditorSteps.click(activity, "Wank Summit Bike Tour")
        EditorSteps.click(activity, "Delete")
        assertTrue(SdkTestSupport.waitUntil { !ScreenSteps.shows(activity, "Wank Summit Bike Tour") })
        EditorSteps.click(activity, "Undo")
        assertTrue(SdkTestSupport.waitUntil { ScreenSteps.shows(activity, "Wank Summit Bike Tour") })
        // After undo, entry 1005 is still in the repository's copy, not only on screen.
        assertTrue(bikeTours()!!.contents.any { it.id == "1005" })

        EditorSteps.click(activity, "Wank Summit Bike Tour")
        EditorSteps.click(activity, "Delete")
        // Without undo the message goes and the entry leaves the list on the device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(SdkTestSupport.waitUntil(10000) { bikeTours()!!.contents.none { it.id == "1005" } })
    }

    @Test
    fun anOwnListDeletedInItsEditorLeavesTheStandIn() {
        val controller = signedIn()
        val activity = controller.get()
        ScreenSteps.open(controller, "zugspitzregion://ooi/1903") { ScreenSteps.shows(it, "Bike tours") }
        EditorSteps.click(activity, "fab_edit")
        EditorSteps.click(activity, "Delete")
        EditorSteps.click(activity, "Yes")
        // This passes once no basket record carries id 1903.
        assertTrue(SdkTestSupport.waitUntil(10000) { StandIn.maxs("basket").none { it.path("id").asText() == "1903" } })
    }
}
