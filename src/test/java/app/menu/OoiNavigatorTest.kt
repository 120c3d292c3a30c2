package app.menu

import android.view.Menu
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.auth.ForceRegistrationDialogFragment
import app.ui.EditBasketFragment
import app.ui.OoiDetailFragment
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.SdkTestSupport.waitUntil
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.zugspitzregion.R
import fe.CarouselFragment
import fe.ListConfig
import knowledge.KnowledgePageSliderDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast
import ui.ListViewFragment

/**
 * The content router as the screens call it inside MainActivity: items and "see all" lists open
 * with the stand-in's data; deleted items, lists for non-Pro users and sign-in prompts follow the
 * app's rules.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class OoiNavigatorTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    // Signed in, so the registration offered at launch stays away.
    @Before
    fun signIn() = AppTestSupport.signIn(application)

    private fun screenTexts(activity: MainActivity): List<String> =
        activity.getCurrentFragment()?.view?.let { AppTestSupport.texts(it) } ?: emptyList()

    private fun shown(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + shown(it.childFragmentManager) }

    @Test
    fun opensAnItemAndTheListBehindACarousel() {
        val activity = AppTestSupport.launchMain().get()
        val snippet = SdkTestSupport.await(OAX(application).contents().loadOoiSnippets(listOf("1003"))).value!!.single()

        OoiNavigator.openSnippet(activity.getCurrentFragment()!!, snippet, null)
        assertTrue(waitUntil {
            activity.getCurrentFragment() is OoiDetailFragment && "Zugspitze via the Reintal Valley" in screenTexts(activity)
        })

        // "See all" of a carousel: its data source in a list of its own, under the carousel's title.
        val carousel = CarouselFragment().apply {
            arguments = ListConfig.builder().setIds(listOf("1001", "1002")).toBundle().apply { putString("header_title", "Top tours") }
        }
        OoiNavigator.showNavigationList(activity.getCurrentFragment()!!, carousel)
        assertTrue(waitUntil {
            activity.getCurrentFragment() is ListViewFragment &&
                screenTexts(activity).containsAll(listOf("Top tours", "Around Lake Eibsee", "Partnach Gorge and Graseck"))
        })
    }

    @Test
    fun deletedItemsListsAndSignInFollowTheAppsRules() {
        val activity = AppTestSupport.launchMain().get()
        val module = activity.getCurrentFragment()!!

        // A deleted item opens only in the DMS mode, which is off: a notice instead.
        val deleted = ObjectMappers.sharedMapper.readValue(
            """{"id":"1003","type":"tour","title":"Zugspitze via the Reintal Valley","meta":{"workflow":"deleted"}}""",
            OoiSnippet::class.java)
        OoiNavigator.openSnippet(module, deleted, null)
        waitUntil(500) { false }
        assertSame(module, activity.getCurrentFragment())
        assertEquals(application.getString(R.string.accessibility_deleted_facility), ShadowToast.getTextOfLatestToast())

        // Creating a list is for Pro members: Max (no membership) gets the help page instead.
        val createList = RoboMenu(application).add(Menu.NONE, R.id.item_create_basket, 0, "New list")
        assertTrue(OoiNavigator.handleCreateMenuItem(module, createList))
        assertTrue(waitUntil { shown(activity.supportFragmentManager).any { it is KnowledgePageSliderDialogFragment } })
        assertFalse(shown(activity.supportFragmentManager).any { it is EditBasketFragment })

        // This app asks a signed-out user for the registration (not the login sheet) before a feature.
        AppTestSupport.signOut(application)
        OoiNavigator.showRegistrationForFeature(module, NavItemType.CHALLENGES_PAGE)
        assertTrue(waitUntil { shown(activity.supportFragmentManager).any { it is ForceRegistrationDialogFragment } })
    }
}
