/*
 * Drives the full app with a signed-in user. It opens a detail page through a deep link, waits for
 * the page title and taps the visible Description button. It then waits for the expected texts.
 * For a tour they appear in the latest dialog's window. For a hut they appear in the child
 * fragment tagged submodule_fragment.
 */
package app.detail.modules

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.OoiDetailFragment
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * An item's description on its detail page, opened from the page's "Description" button: a tour's
 * own text, and the description module of a hut (rooms, kitchen, surroundings).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class DescriptionFragmentTest : AppTest() {

    /**
     * A getter, so each access reads the current test application.
     */
    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @Before
    fun signIn() = AppTestSupport.signIn(application)

    /** The detail page of [id] opened by its deep link, once it shows [title]. */
    private fun openDetailPage(id: String, title: String): OoiDetailFragment {
        val controller = AppTestSupport.launchMain()
        // newIntent hands the deep link to the main activity that is already running.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zugspitzregion://ooi/$id")))
        val activity: MainActivity = controller.get()
        // The wait ends only once the current fragment is a detail page whose view shows the
        // title. A page that is still loading, or any other fragment, keeps it waiting.
        assertTrue(SdkTestSupport.waitUntil {
            (activity.getCurrentFragment() as? OoiDetailFragment)?.view?.let { AppTestSupport.texts(it).contains(title) } == true
        })
        return activity.getCurrentFragment() as OoiDetailFragment
    }

    private fun clickDescription(page: OoiDetailFragment) {
        // Waits for a shown TextView reading exactly Description, then climbs its parents to the
        // first clickable view. If none is clickable, button ends null and the !! fails the test.
        assertTrue(SdkTestSupport.waitUntil { find(page.requireView(), "Description") != null })
        var button: View? = find(page.requireView(), "Description")
        while (button != null && !button.isClickable) button = button.parent as? View
        button!!.performClick()
    }

    /**
     * Depth-first search for the first shown TextView with exactly this text. isShown rules out
     * views hidden by themselves or by a parent.
     */
    private fun find(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.isShown && it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun aToursDescriptionShowsItsShortAndLongText() {
        clickDescription(openDetailPage("1001", "Around Lake Eibsee"))

        assertTrue(SdkTestSupport.waitUntil {
            // Both phrases must be found in one and the same text of the dialog.
            ShadowDialog.getLatestDialog()?.window?.decorView?.let { AppTestSupport.texts(it) }.orEmpty().any {
                it.startsWith("An easy loop on a wide path") && it.contains("the north shore opens the view to the Zugspitze's rock faces")
            }
        })
    }

    @Test
    fun aHutsDescriptionModuleShowsItsRoomsKitchenAndSurroundings() {
        val page = openDetailPage("1301", "Reintal Valley Hut")
        clickDescription(page)

        assertTrue(SdkTestSupport.waitUntil {
            // The hut's module is looked up by tag among the page's child fragments. All three
            // texts must be in its view for the wait to end.
            val module = page.childFragmentManager.findFragmentByTag("submodule_fragment") as? DescriptionFragment
            module?.view?.let { AppTestSupport.texts(it) }.orEmpty().containsAll(listOf(
                "Bunk rooms for 4 to 12 and a dormitory under the roof; bring a sleeping bag liner.",
                "Hearty mountain food, home-made cakes and a vegetarian dish every day.",
                "Below the hut the Partnach falls over rock steps; the path on to the Knorrhuette and the Zugspitze starts at the door."))
        })
    }
}
