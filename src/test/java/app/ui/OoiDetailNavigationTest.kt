package app.ui

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.detail.modules.DescriptionFragment
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import knowledge.CommentAnswersFragment
import com.mapbox.mapboxsdk.geometry.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Leaving the detail page for its screens and coming back, as the user does through MainActivity:
 * the toolbar's Share, back from a sub-page, "Reply" under a question and a day of the weather card.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class OoiDetailNavigationTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @Before
    fun signIn() = AppTestSupport.signIn(application)

    /** The detail page of [id], opened by its deep link once it shows [text]. */
    private fun open(id: String, text: String): Pair<MainActivity, OoiDetailFragment> {
        val controller = AppTestSupport.launchMain()
        ScreenSteps.open(controller, "zugspitzregion://ooi/$id") {
            (it.getCurrentFragment() as? OoiDetailFragment)?.ooiDetailed?.id == id && ScreenSteps.shows(it, text)
        }
        return controller.get() to controller.get().getCurrentFragment() as OoiDetailFragment
    }

    @Test
    fun theToolbarsShareOpensTheShareDialog() {
        val (_, page) = open("1201", "Zugspitze Summit Cross")
        assertTrue(SdkTestSupport.waitUntil { page.startToolbar.findViewById<View>(com.zendelix.zugspitzregion.R.id.share)?.isShown == true })

        page.startToolbar.findViewById<View>(com.zendelix.zugspitzregion.R.id.share)!!.performClick()

        // The share dialog loads the item's link and hands it to the apps that share text.
        assertTrue(SdkTestSupport.waitUntil { shadowOf(application).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER })
        val sent = shadowOf(application).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Zugspitze Summit Cross", sent.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun backFromASubPageReturnsToTheDetailPage() {
        val (activity, page) = open("1301", "Description")
        ScreenSteps.tap(activity, "Description")
        assertTrue(SdkTestSupport.waitUntil { page.childFragmentManager.findFragmentByTag("submodule_fragment") is DescriptionFragment })

        activity.onBackPressed()

        assertTrue(SdkTestSupport.waitUntil { page.childFragmentManager.findFragmentByTag("submodule_fragment") == null })
        assertSame(page, activity.getCurrentFragment())
    }

    @Test
    fun replyUnderAQuestionOpensItsAnswers() {
        val (activity, _) = open("1003", "Snow on the plateau?")

        ScreenSteps.tap(activity, "Reply")

        assertTrue(SdkTestSupport.waitUntil {
            activity.getCurrentFragment() is CommentAnswersFragment
                && ScreenSteps.shows(activity, "A few snow fields remain, poles and good boots are enough.")
        })
    }

    @Test
    fun aForecastDayOpensTheWeatherAtThatDay() {
        val (activity, _) = open("1003", "Tomorrow")

        ScreenSteps.tap(activity, "Tomorrow")

        assertTrue(SdkTestSupport.waitUntil {
            (activity.getCurrentFragment() as? WeatherDayPagerFragment)?.view
                ?.findViewById<ViewPager>(com.zendelix.zugspitzregion.R.id.weather_day_view_pager)?.currentItem == 1
        })
    }

    @Test
    fun anItemTappedOnAPagesMapShowsItsCardThereOnlyAndTheMapTabLeavesNoMakePublic() {
        val controller = AppTestSupport.launchMain()
        val activity = controller.get()
        ScreenSteps.open(controller, "zugspitzregion://ooi/1001") { (it.getCurrentFragment() as? OoiDetailFragment)?.ooiDetailed?.id == "1001" }
        EditorSteps.click(activity, "Map")
        ScreenSteps.tapMap(activity, LatLng(47.46, 10.962))
        assertTrue(SdkTestSupport.waitUntil { ScreenSteps.shows(activity, "Eibsee Viewpoint") })

        // The next page starts without the selection before it: no card on its details, nor on its map.
        ScreenSteps.open(controller, "zugspitzregion://ooi/1401") { (it.getCurrentFragment() as? OoiDetailFragment)?.ooiDetailed?.id == "1401" }
        assertFalse(ScreenSteps.shows(activity, "Eibsee Viewpoint"))
        EditorSteps.click(activity, "Map")
        assertFalse(SdkTestSupport.waitUntil(1000) { ScreenSteps.shows(activity, "Eibsee Viewpoint") })

        // Back on its details, the bottom bar holds no button of its own: the lodging is not Max's to make public.
        activity.onBackPressed()
        assertTrue(SdkTestSupport.waitUntil { ScreenSteps.shows(activity, "Guesthouse") })
        assertFalse(ScreenSteps.shows(activity, "Make public"))
    }
}
