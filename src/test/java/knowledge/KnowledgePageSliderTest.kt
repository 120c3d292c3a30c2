/*
 * Drives the knowledge-page slider dialog inside a signed-in main activity. Each test shows pages
 * through the navigator and waits until the dialog is showing. It then finds the page fragments
 * among the slider's children and clicks their buttons. The first test pages forward, then checks
 * that the last page's action writes the map-lock preference and closes the dialog. The second
 * checks the error state of a page whose content can't be loaded.
 */
package knowledge

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import app.menu.OoiNavigator
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Knowledge pages as the app shows them over its screens: the slider's pages loaded from the
 * stand-in, paged with "next", a page's action run, and a page that can't be loaded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class KnowledgePageSliderTest : AppTest() {

    /**
     * A getter rather than a stored value, so each access casts whatever application Robolectric
     * holds for the running test.
     */
    private val application get() = RuntimeEnvironment.getApplication() as OAApplication
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        // Signing in must come before the launch, so the main activity starts with a signed-in
        // user.
        AppTestSupport.signIn(application)
        activity = AppTestSupport.launchMain().get()
    }

    /**
     * Returns null once the dialog has been dismissed, which the first test uses to detect that
     * the action closed it.
     */
    private fun slider(): KnowledgePageSliderDialogFragment? {
        // Depth-first search: each fragment is either the slider itself or is searched through its
        // child fragments. The first non-null hit wins, and a manager without fragments yields
        // null.
        fun find(manager: FragmentManager): Fragment? = manager.fragments.firstNotNullOfOrNull {
            it as? KnowledgePageSliderDialogFragment ?: find(it.childFragmentManager)
        }
        return find(activity.supportFragmentManager) as KnowledgePageSliderDialogFragment?
    }

    private fun show(vararg configs: KnowledgePageFragment.Config) {
        OoiNavigator.showKnowledgePages(activity.getCurrentFragment(), configs.toList())
        // Showing is asynchronous, so this blocks until the dialog reports it is showing; a
        // timeout fails the test here.
        assertTrue(SdkTestSupport.waitUntil { slider()?.dialog?.isShowing == true })
    }

    /**
     * Picks a page by its config name, not by pager index: position 0 is the help.saveoffline page
     * and 1 the help.mymap page. It only fits the first test's pages, and the cast assumes every
     * child fragment is a page.
     */
    private fun pageView(position: Int): View =
        slider()!!.childFragmentManager.fragments.map { it as KnowledgePageFragment }
            .first { it.config.name == listOf("help.saveoffline", "help.mymap")[position] }.requireView()

    @Test
    fun pagesShownInTurnAndTheLastPagesActionRun() {
        show(KnowledgePageFragment.Config("help.saveoffline"),
            KnowledgePageFragment.Config("help.mymap", KnowledgePageFragment.Action.MAP_LOCK))
        // The dialog's decor view covers its whole window, so the text search below sees every
        // page view it holds.
        val decor = slider()!!.dialog!!.window!!.decorView
        assertTrue(SdkTestSupport.waitUntil { ScreenSteps.viewWithText(decor, "Save offline") != null })
        assertEquals(View.VISIBLE, pageView(0).findViewById<View>(R.id.knowledge_page_next_button).visibility)

        // Clicking "next" on the first page moves the pager to index 1, which the following
        // assertion checks.
        pageView(0).findViewById<View>(R.id.knowledge_page_next_button).performClick()
        assertEquals(1, slider()!!.viewPager!!.currentItem)
        assertTrue(SdkTestSupport.waitUntil { ScreenSteps.viewWithText(pageView(1), "My Map") != null })
        // The last page has no "next"; its action button carries the action's label.
        assertEquals(View.GONE, pageView(1).findViewById<View>(R.id.knowledge_page_next_button).visibility)
        // The lock preference is read with a default of false, so an absent key counts as
        // unlocked. The true read after the click can then only come from the page's action.
        val lockKey = application.getString(com.zendelix.navigation.R.string.preference_key_app_general_map_lock)
        assertFalse(PreferenceManager.getDefaultSharedPreferences(application).getBoolean(lockKey, false))

        pageView(1).findViewById<View>(R.id.knowledge_page_custom_action_button).performClick()
        assertTrue(PreferenceManager.getDefaultSharedPreferences(application).getBoolean(lockKey, false))
        // Running the last page's action also dismisses the slider, after which the recursive
        // search finds nothing.
        assertTrue(SdkTestSupport.waitUntil { slider() == null })
    }

    @Test
    fun pageThatCantBeLoadedOffersReloadAndActionsWithoutTheirTargetKeepTheDialog() {
        // A single page whose name has no content behind it, combined with an action that needs an
        // item id.
        show(KnowledgePageFragment.Config("help.nothing.here", KnowledgePageFragment.Action.OPEN_OOI))
        val page = slider()!!.childFragmentManager.fragments.single() as KnowledgePageFragment
        val state = page.requireView().findViewById<LoadingStateView>(R.id.loading_state)
        // A failed load ends in the erroneous-icon state, and neither the title nor the action
        // button is shown.
        assertTrue(SdkTestSupport.waitUntil { state.getState() == LoadingStateView.State.ERRONEOUS_ICON })
        assertFalse(page.requireView().findViewById<View>(R.id.knowledge_page_title_text).isShown)
        assertFalse(page.requireView().findViewById<View>(R.id.knowledge_page_custom_action_button).isShown)

        // Opening an item needs its id among the page's extras; without it the dialog stays.
        slider()!!.onAction(page, KnowledgePageFragment.Action.OPEN_OOI)
        // The condition never holds, so this only lets the given timeout pass, giving any
        // dismissal time to happen before the dialog is checked.
        SdkTestSupport.waitUntil(500) { false }
        assertTrue(slider()?.dialog?.isShowing == true)
    }
}
