/*
 * Opens the discover page through its deep link in a signed-in app and checks what it shows and
 * where its taps lead. The first test waits until the discover fragment is current and every
 * widget text is on screen. The second taps the page's button and reads the view intent the
 * activity tried to start. It then taps "Show the map" and waits for the search module fragment.
 * Each test signs in before launching the main activity.
 */
package app.ui

import android.content.Intent
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The discover page as its link opens it, with the stand-in's page widgets (text, list of tours,
 * button), and where its button and Show the map lead.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class DiscoverPageFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /**
     * The wait passes only when all four of these texts are on screen at once.
     */
    private val widgets = listOf("Welcome to the Zugspitz Region", "Top tours", "Zugspitze via the Reintal Valley", "Safety in the mountains")

    @Test
    fun pageWidgetsOfTheStandInShown() {
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        // This check passes only once the discover fragment is current and every entry of widgets
        // is shown.
        ScreenSteps.open(controller, "zugspitzregion://discover") { activity ->
            activity.getCurrentFragment() is DiscoverPageFragment && widgets.all { ScreenSteps.shows(activity, it) }
        }
    }

    @Test
    fun theButtonOpensTheStandInsPageAndShowTheMapTheMapTab() {
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        val activity = controller.get()
        ScreenSteps.open(controller, "zugspitzregion://discover") { it.getCurrentFragment() is DiscoverPageFragment }
        ScreenSteps.tap(activity, "Safety in the mountains")
        // Robolectric records a started activity rather than running it, so the intent the button
        // fired is read back here.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The expected link is built from the server's base URL, so it follows whatever address
        // the test server has.
        assertEquals(AppTestSupport.server.baseUrl + "project/page/safety", started.dataString)

        ScreenSteps.tap(activity, "Show the map")
        // Polls until the map tab's search module fragment has become the current one.
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is SearchModuleFragment })
    }
}
