/*
 * Hosts FacilityDetailsFragment in EditorActivity, which implements its Callbacks and records
 * every text and activities change. A local content server supplies the categories the picker
 * lists. The fragment starts from a map of text sections and a list of categories. Its activities
 * button shows the chosen titles, and clicking the button opens a CategoryPickerFragment among the
 * fragment's child fragments. boxes() collects that picker's checkboxes by label. The tests tick
 * boxes and then compare what reached the editor.
 */
package app.edit

import android.app.Application
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.picker.CategoryPickerFragment
import com.zendelix.framework.views.SelectionButton
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.objects.category.Category
import com.zendelix.zugspitzregion.R
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The facility editor's details module: its long text and the activities chosen from the
 * server's routing tree go to the editor.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FacilityDetailsFragmentTest {

    /** Plays the facility editor that receives the module's changes. */
    class EditorActivity : AppCompatActivity(), FacilityDetailsFragment.Callbacks {
        /**
         * One entry per onTextChanged call, in order, holding the section and the text it was
         * given.
         */
        val texts = mutableListOf<Pair<TextSection, String>>()
        /**
         * Each change stores the titles of the whole selection, not only what changed.
         */
        val activities = mutableListOf<List<String>>()

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = CONTAINER })
        }

        override fun onTextChanged(key: TextSection, text: String) {
            texts += key to text
        }

        override fun onActivitiesChanged(activities: List<Category>) {
            this.activities += activities.map { it.title }
        }
    }

    private lateinit var server: ContentServer

    @Before
    fun startServer() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
    }

    @After
    fun stopServer() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    private fun boxes(fragment: FacilityDetailsFragment): Map<String, CheckBox> {
        // single() fails the test if there is no picker among the child fragments, or more than
        // one.
        val picker = fragment.childFragmentManager.fragments.filterIsInstance<CategoryPickerFragment>().single()
        val found = mutableMapOf<String, CheckBox>()
        // Recursive walk of the picker's views, keyed by checkbox text. A later box with the same
        // text replaces an earlier one.
        fun collect(view: android.view.View) {
            if (view is CheckBox) found[view.text.toString()] = view
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        picker.view?.let { collect(it) }
        return found
    }

    private fun openPicker(activity: EditorActivity, fragment: FacilityDetailsFragment, button: SelectionButton): Map<String, CheckBox> {
        button.performClick()
        // Both managers run their pending transactions so the picker exists before its boxes are
        // searched. The wait then covers boxes that appear only after the categories load.
        activity.supportFragmentManager.executePendingTransactions()
        fragment.childFragmentManager.executePendingTransactions()
        assertTrue(SdkTestSupport.waitUntil { boxes(fragment).isNotEmpty() })
        return boxes(fragment)
    }

    @Test
    fun chosenActivitiesGoToTheEditorAndStayTickedWhenThePickerOpensAgain() {
        val activity = Robolectric.buildActivity(EditorActivity::class.java).setup().get()
        // Hiking is preselected, built from just an id and a title.
        val hiking = Category.builder().id("hiking").title("Hiking").build()
        val fragment = FacilityDetailsFragment.newInstance(mapOf(TextSection.LONG to "Open all year"), listOf(hiking))
        activity.supportFragmentManager.beginTransaction().add(CONTAINER, fragment).commitNow()

        val view = fragment.requireView()
        val button = view.findViewById<SelectionButton>(R.id.button_activities)
        // The button's sub text lists the selected titles.
        assertEquals("Hiking", button.subTextValue.toString())
        assertEquals("Open all year", view.findViewById<EditText>(R.id.edit_text_long).text.toString())

        val first = openPicker(activity, fragment, button)
        assertTrue(first.getValue("Hiking").isChecked)
        assertTrue(!first.getValue("Via ferrata").isChecked)
        first.getValue("Via ferrata").performClick()
        // Ticking Via ferrata sends both titles, Hiking first, and the button then reads them
        // joined by a comma.
        assertEquals(listOf("Hiking", "Via ferrata"), activity.activities.last())
        assertEquals("Hiking, Via ferrata", button.subTextValue.toString())

        // Closed and opened again, the picker ticks the latest choice, not the original one.
        fragment.childFragmentManager.popBackStackImmediate()
        val second = openPicker(activity, fragment, button)
        assertTrue(second.getValue("Hiking").isChecked)
        assertTrue(second.getValue("Via ferrata").isChecked)
        second.getValue("Hiking").performClick()
        // Unticking Hiking leaves only Via ferrata in the list sent to the editor.
        assertEquals(listOf("Via ferrata"), activity.activities.last())
    }

    @Test
    fun theLongTextGoesToTheEditorWholeAtEveryEdit() {
        val activity = Robolectric.buildActivity(EditorActivity::class.java).setup().get()
        // Starts with no texts and no activities, so the long text field is empty.
        val fragment = FacilityDetailsFragment.newInstance(emptyMap(), emptyList())
        activity.supportFragmentManager.beginTransaction().add(CONTAINER, fragment).commitNow()
        val text = fragment.requireView().findViewById<EditText>(R.id.edit_text_long)
        assertEquals("", text.text.toString())
        text.setText("Open")
        text.append(" daily")
        // setText and append each report once with the field's whole text, so the second entry
        // holds "Open daily", not " daily".
        assertEquals(listOf(TextSection.LONG to "Open", TextSection.LONG to "Open daily"), activity.texts)
    }

    companion object {
        private const val CONTAINER = 0x7f0a7002
    }
}
