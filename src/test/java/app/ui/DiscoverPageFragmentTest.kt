package app.ui

import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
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
class DiscoverPageFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = AppTestSupport.startServer()

        @AfterClass
        @JvmStatic
        fun stopServer() = AppTestSupport.stopServer()
    }

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @After
    fun tearDown() = AppTestSupport.tearDown()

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
