/*
 * Exercises the recent-search store through its shared instance, whose entries live in the
 * recent_search_preferences file. The tests cover the cap of ten entries with the newest first,
 * one entry per repeated title, and filtering by text and type with a limit. They also cover the
 * refusal of null, blank and current-location entries and the dropping of unreadable entries or
 * keys that are not save times.
 */
package search

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.zendelix.sdk.objects.search.Suggestion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The store needs only a context, not the app's start.
@Config(application = Application::class)
class RecentSearchStoreTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun add(store: RecentSearchStore, title: String, type: Suggestion.Type = Suggestion.Type.SEARCH) {
        store.addSuggestion(Suggestion(title, type))
        // Entries are keyed by their save time in milliseconds.
        Thread.sleep(2)
    }

    @Test
    fun keepsTenDistinctSuggestionsNewestFirstAcrossInstances() {
        val store = RecentSearchStore.getInstance(context)
        add(store, "Alpspitze")
        (1..11).forEach { add(store, "Hut $it") }
        add(store, "Hut 11")

        val titles = RecentSearchStore.getInstance(context).findSuggestions().map { it.title }

        // Thirteen adds name twelve titles, and Hut 11 is added twice but listed once. Keeping the
        // ten newest drops Alpspitze and Hut 1, leaving Hut 11 down to Hut 2.
        assertEquals((11 downTo 2).map { "Hut $it" }, titles)
    }

    @Test
    fun findsByTitleAndType() {
        val store = RecentSearchStore.getInstance(context)
        add(store, "Zugspitze", Suggestion.Type.OOI)
        add(store, "Garmisch", Suggestion.Type.LOCATION)
        add(store, "Zugspitzbahn", Suggestion.Type.LOCATION)

        // Zugspitzbahn, saved last, comes first, and Garmisch fails the text match. Adding the
        // LOCATION type leaves out the OOI Zugspitze, and limit 1 alone keeps only the newest
        // entry.
        assertEquals(listOf("Zugspitzbahn", "Zugspitze"), store.findSuggestions(query = "Zugspitz").map { it.title })
        assertEquals(listOf("Zugspitzbahn"), store.findSuggestions(query = "Zugspitz", type = Suggestion.Type.LOCATION).map { it.title })
        assertEquals(listOf("Zugspitzbahn"), store.findSuggestions(limit = 1).map { it.title })
    }

    @Test
    fun storesNoInvalidOrCurrentLocationSuggestion() {
        val store = RecentSearchStore.getInstance(context)
        store.addSuggestion(null)
        store.addSuggestion(Suggestion("", Suggestion.Type.SEARCH))
        store.addSuggestion(Suggestion("Current location", Suggestion.Type.LOCATION))

        assertTrue(store.findSuggestions().isEmpty())
    }

    @Test
    fun dropsCorruptedEntriesAndForeignKeys() {
        val prefs = context.getSharedPreferences("recent_search_preferences", Context.MODE_PRIVATE)
        prefs.edit().putString("100", "{not json").putString("note", "x").commit()
        val store = RecentSearchStore.getInstance(context)
        add(store, "Eibsee")

        assertEquals(listOf("Eibsee"), store.findSuggestions().map { it.title })
        // Only Eibsee's entry is left in the file: the unparsable JSON under a numeric key and the
        // non-numeric key note are both gone.
        assertEquals(1, prefs.all.size)
    }
}
