package navigation

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.OoiDetailFragment
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.SdkTestSupport.waitUntil
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.framework.ItemListFragment
import com.zendelix.zugspitzregion.R
import knowledge.AvalancheReportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ui.ListViewFragment

/**
 * The project's own menu in the drawer: its entries come from the stand-in's project menu, and a
 * tap opens the entry's screen through MainActivity's menu navigation.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class RemoteMenuFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    // Signed in, so the registration offered at launch stays away.
    @Before
    fun signIn() = AppTestSupport.signIn(application)

    private fun rowIn(view: View?, title: String): View? = when {
        view is TextView && view.text.toString() == title -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { rowIn(view.getChildAt(it), title) }
        else -> null
    }

    private fun screenTexts(activity: MainActivity): List<String> =
        activity.getCurrentFragment()?.view?.let { AppTestSupport.texts(it) } ?: emptyList()

    @Test
    fun serverMenuEntriesInTheDrawerOpenTheirScreens() {
        val activity = AppTestSupport.launchMain().get()
        val drawerMenu = { activity.findViewById<ViewGroup>(R.id.remote_menu_items) }
        assertTrue(waitUntil { drawerMenu()?.childCount ?: 0 > 0 })
        assertEquals(listOf("Plan your visit", "Zugspitze via the Reintal Valley", "Accommodation", "About the region",
            "Summit challenges", "Recommended lists"), AppTestSupport.texts(drawerMenu()))

        // A content entry opens the item's detail page.
        rowIn(drawerMenu(), "Zugspitze via the Reintal Valley")!!.performClick()
        assertTrue(waitUntil {
            activity.getCurrentFragment() is OoiDetailFragment && "Zugspitze via the Reintal Valley" in screenTexts(activity)
        })

        // A category entry shows the category's children.
        rowIn(drawerMenu(), "Accommodation")!!.performClick()
        assertTrue(waitUntil { screenTexts(activity).containsAll(listOf("Accommodation", "Mountain hut", "Guesthouse", "Hotel")) })
        // A child without a type of its own lists its contents of the type above it.
        rowIn(activity.getCurrentFragment()!!.view, "Guesthouse")!!.performClick()
        assertTrue(waitUntil { "Guesthouse Alpenglow" in screenTexts(activity) })

        // A group opens its submenu, whose rows open their own screens: here the app's avalanche
        // reports, all of the stand-in's.
        rowIn(drawerMenu(), "Plan your visit")!!.performClick()
        assertTrue(waitUntil { activity.getCurrentFragment() is ItemListFragment })
        assertEquals(listOf("Plan your visit", "Avalanche reports", "Safety in the mountains", "Guesthouse Alpenglow"),
            screenTexts(activity).filter { it.isNotEmpty() })
        rowIn(activity.getCurrentFragment()!!.view, "Avalanche reports")!!.performClick()
        assertTrue(waitUntil {
            activity.getCurrentFragment() is ListViewFragment &&
                screenTexts(activity).containsAll(listOf("Wetterstein and Mieming Mountains", "Ammergau Alps"))
        })
        // A report opens its page, a screen that is no module.
        generateSequence(rowIn(activity.getCurrentFragment()!!.view, "Ammergau Alps")) { it.parent as? View }
            .first { it.isClickable }.performClick()
        assertTrue(waitUntil {
            activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is AvalancheReportFragment
        })
    }
}
