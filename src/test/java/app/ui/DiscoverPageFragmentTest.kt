package app.ui

import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The discover page as its link opens it, with the stand-in's page widgets (text, list of tours,
 * button).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class DiscoverPageFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    private val widgets = listOf("Welcome to the Zugspitz Region", "Top tours", "Zugspitze via the Reintal Valley", "Safety in the mountains")

    @Test
    fun pageWidgetsOfTheStandInShown() {
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        ScreenSteps.open(controller, "zugspitzregion://discover") { activity ->
            activity.getCurrentFragment() is DiscoverPageFragment && widgets.all { ScreenSteps.shows(activity, it) }
        }
    }
}
