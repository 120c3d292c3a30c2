package ui

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.ui.OoiDetailFragment
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.framework.views.ChipView
import com.zendelix.showcase.map.MapSnippetListFragment
import com.zendelix.zugspitzregion.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The results of a search made in the map's search field, with the chips of the categories the
 * server suggests: a tapped chip narrows the results to its category, as do all filters taken in
 * the filter module; a tapped row opens its item. The toolbar's action shows the results on the map,
 * as cards under it, and switches back to the list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class SearchResultsFragmentTest : AppTest() {

    private fun chip(view: View, text: String): ChipView? = when (view) {
        is ChipView -> view.takeIf { AppTestSupport.texts(it).contains(text) }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { chip(view.getChildAt(it), text) }
        else -> null
    }

    /** Max, signed in (so the registration offered at launch stays away), searches the map's field for Eibsee. */
    private fun searchEibsee(application: OAApplication): MainActivity {
        AppTestSupport.signIn(application)
        val activity = AppTestSupport.launchMain().get()
        activity.findViewById<EditText>(R.id.search_module_field).apply {
            setText("Eibsee")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        return activity
    }

    @Test
    fun aCategoryChipFiltersTheResults() {
        val application = RuntimeEnvironment.getApplication() as OAApplication
        val activity = searchEibsee(application)
        val results = { (activity.getCurrentFragment() as? SearchResultsFragment)?.view }
        assertTrue(SdkTestSupport.waitUntil {
            results()?.let { AppTestSupport.texts(it).containsAll(listOf("Around Lake Eibsee", "Eibsee Viewpoint")) } == true
                && chip(results()!!, "Viewpoint (1)") != null
        })

        chip(results()!!, "Viewpoint (1)")!!.performClick()

        assertTrue(SdkTestSupport.waitUntil {
            AppTestSupport.texts(results()!!).let { "Eibsee Viewpoint" in it && "Around Lake Eibsee" !in it }
        })
        AppTestSupport.signOut(application)
    }

    @Test
    fun allFiltersNarrowTheResultsAndARowOpensItsItem() {
        val application = RuntimeEnvironment.getApplication() as OAApplication
        val activity = searchEibsee(application)
        val results = { (activity.getCurrentFragment() as? SearchResultsFragment)?.view }
        assertTrue(SdkTestSupport.waitUntil { results()?.let { "Filters" in AppTestSupport.texts(it) } == true })
        clickText(results()!!, "Filters")

        // The filter module over the results: a category taken there applies with "Show results".
        val module = { activity.findViewById<ViewGroup>(R.id.filter_module_container) }
        assertTrue(SdkTestSupport.waitUntil { chip(module(), "Hotel (1)") != null })
        chip(module(), "Hotel (1)")!!.performClick()
        assertTrue(SdkTestSupport.waitUntil { "Show results" in AppTestSupport.texts(module()) })
        clickText(module(), "Show results")
        assertTrue(SdkTestSupport.waitUntil {
            AppTestSupport.texts(results()!!).let { "Lakeside Hotel Eibsee" in it && "Eibsee Viewpoint" !in it }
        })

        clickText(results()!!, "Lakeside Hotel Eibsee")
        assertTrue(SdkTestSupport.waitUntil {
            activity.getCurrentFragment() is OoiDetailFragment && "Lakeside Hotel Eibsee" in AppTestSupport.texts(activity.getCurrentFragment()!!.view!!)
        })
        AppTestSupport.signOut(application)
    }

    @Test
    fun theMapActionShowsTheResultsAsCardsUntilTheListIsTaken() {
        val application = RuntimeEnvironment.getApplication() as OAApplication
        val activity = searchEibsee(application)
        val results = { activity.getCurrentFragment() as? SearchResultsFragment }
        val cards = { results()?.childFragmentManager?.fragments?.filterIsInstance<MapSnippetListFragment>()?.singleOrNull()?.view }
        assertTrue(SdkTestSupport.waitUntil { cards()?.let { "Eibsee Viewpoint" in AppTestSupport.texts(it) } == true })
        val list = results()!!.requireView().findViewById<View>(R.id.search_results_list_container)
        assertTrue(list.isShown && !(cards()!!.parent as View).isShown)

        clickText(results()!!.requireView(), "Map")
        assertTrue(list.visibility == View.INVISIBLE && (cards()!!.parent as View).isShown)

        clickText(results()!!.requireView(), "List")
        assertTrue(list.isShown && !(cards()!!.parent as View).isShown)
        AppTestSupport.signOut(application)
    }

    /** Taps the view showing [text], through its nearest clickable parent (a row). */
    private fun clickText(root: View, text: String) {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        generateSequence(find(root)) { it.parent as? View }.first { it.isClickable }.performClick()
    }
}
