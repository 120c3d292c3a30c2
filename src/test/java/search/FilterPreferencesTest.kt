/*
 * Checks that the saved search filter persists between instances: a query with types, a category,
 * text, paging and a custom parameter is saved through the shared instance and read back through a
 * fresh one, and a later save overwrites it.
 */
package search

import android.app.Application
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.objects.search.SearchType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilterPreferencesTest {

    private val application: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theLastFilterIsRememberedWithoutItsTextAreaAndPaging() {
        // Each part the remembered filter must drop is set here: the text, count 20, startIndex 40
        // and the bbox parameter.
        val query = FilterQueryX.builder()
            .type(SearchType.TOUR).type(SearchType.POI)
            .category("hiking")
            .query("lake")
            .count(20).startIndex(40)
            .set("bbox", "10.9,47.3,11.2,47.5")
            .build()
        FilterPreferences.getInstance(application).saveFilter(query)

        // A new instance reads what was stored.
        val remembered = FilterPreferences(application).loadFilter()
        assertEquals(setOf(SearchType.TOUR, SearchType.POI), remembered.types)
        assertEquals(setOf("hiking"), remembered.categories)
        assertNull(remembered.query)
        // Only type and category remain, so bbox, count, startIndex and the text are all left
        // unsaved.
        assertEquals(setOf("type", "category"), remembered.getParameters().keys)

        // Each save replaces the one before.
        FilterPreferences(application).saveFilter(FilterQueryX.builder().type(SearchType.HUT).build())
        assertEquals(setOf(SearchType.HUT), FilterPreferences(application).loadFilter().types)
        // The second filter had no category, so hiking must not carry over from the first save.
        assertNull(FilterPreferences(application).loadFilter().categories)
    }
}
