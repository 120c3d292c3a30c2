package ui

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.framework.views.ChipView
import com.zendelix.zugspitzregion.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The results of a search made in the map's search field, with the chips of the categories the
 * server suggests: a tapped chip narrows the results to its category.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class SearchResultsFragmentTest : AppTest() {

    private fun chip(view: View, text: String): ChipView? = when (view) {
        is ChipView -> view.takeIf { AppTestSupport.texts(it).contains(text) }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { chip(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun aCategoryChipFiltersTheResults() {
        val application = RuntimeEnvironment.getApplication() as OAApplication
        // Signed in, so the registration that the app offers to signed-out users at launch stays away.
        AppTestSupport.signIn(application)
        val activity = AppTestSupport.launchMain().get()
        activity.findViewById<EditText>(R.id.search_module_field).apply {
            setText("Eibsee")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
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
}
