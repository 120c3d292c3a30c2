package app.filter

import android.app.Application
import androidx.lifecycle.Observer
import app.category.SnippetLiveData
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.objects.filter.FilterSuggestion
import com.zendelix.sdk.objects.filter.Parameter
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.search.SearchType
import contentserver.ContentServer
import datasource.DataSource
import datasource.FilterQueryDataSource
import datasource.RepositoryQueryDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import overlayfilter.PagedResult

/**
 * The filter chips of a search: built from the search and the server's suggestions, applied by a
 * tap and taken off by their close icon.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilterItemBuilderTest {

    private lateinit var server: ContentServer
    private val application: Application = RuntimeEnvironment.getApplication()
    private val observer = Observer<Any?> { }
    private val lists = mutableListOf<SnippetLiveData>()

    @Before
    fun startServer() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
    }

    @After
    fun stopServer() {
        lists.forEach { it.removeObserver(observer) }
        OA.setSharedConfiguration(null)
        server.stop()
    }

    /** The first page of the data source's list, as the search screen loads it. */
    private fun firstPage(dataSource: DataSource): PagedResult<OoiSnippet> {
        val list = SnippetLiveData(application, 20, dataSource)
        list.observeForever(observer)
        lists += list
        assertTrue(SdkTestSupport.waitUntil { list.value != null })
        return list.value!!
    }

    private fun chips(dataSource: DataSource) = FilterItemBuilder.buildItems(application, dataSource, firstPage(dataSource), false)

    @Test
    fun aTappedChipNarrowsTheSearchAndClosingTheKindTakesItsFiltersOff() {
        val tours = FilterQueryDataSource(FilterQueryX.builder().type(SearchType.TOUR).build())
        val chips = chips(tours)
        // The kind searched for is a filter in force (closeable); the suggestions come with counts.
        assertEquals(listOf("Tours", "Hiking", "Mountain hike", "Mountain bike"), chips.map { it.title })
        assertFalse(chips[0].isActive)
        assertEquals("4", chips[1].count)
        assertTrue(chips.drop(1).all { it.isActive && it.hasCount() })

        val hiking = chips[1].apply(tours) as FilterQueryDataSource
        assertEquals(setOf("hiking"), hiking.filterQuery.categories)
        // Mountain hikes are hikes too.
        assertEquals(setOf("1001", "1002", "1003", "1004", "1006"), firstPage(hiking).items.map { it.id }.toSet())

        // Now the category is in force as well, and closing the kind takes both off.
        val narrowed = chips(hiking)
        assertFalse(narrowed.first { it.title == "Hiking" }.isActive)
        val all = narrowed.first { it.title == "Tours" }.apply(hiking) as FilterQueryDataSource
        assertNull(all.filterQuery.types)
        assertNull(all.filterQuery.categories)
    }

    @Test
    fun chipsLeaveOutUselessAndInapplicableFiltersAndCloseWithTheirChildren() {
        fun suggestion(name: String, value: String, active: Boolean = false) = FilterSuggestion.builder()
            .title("$name=$value").active(active).count("1")
            .parameters(listOf(Parameter.builder().name(name).value(value).build())).build()
        val query = FilterQueryX.builder().type(SearchType.TOUR).build()
        val items = FilterItemBuilder.buildSuggestionItems(application, null, query, listOf(
            suggestion("type", "all"),
            suggestion("bbox", "1,2,3,4", active = true),
            suggestion("category", "hiking")
        ), false)
        assertEquals(listOf("Tours", "category=hiking"), items.map { it.title })

        // Kinds don't apply to lists of the user's own content, so their chips are left out.
        val ownTours = RepositoryQueryDataSource(ToursRepositoryQuery.builder().filterQuery(query).build())
        assertTrue(FilterItemBuilder.buildItems(application, ownTours, firstPage(ownTours), false).none { it is SearchTypeItem })

        // Closing the kind's chip closes the chips that belong to it.
        val adapter = FilterAdapter()
        val kind = SearchTypeItem(false, SearchType.TOUR, "Tours")
        val category = FilterSuggestionItem(suggestion("category", "hiking", active = true))
        val other = FilterSuggestionItem(suggestion("region", "100", active = true))
        kind.addChildren(listOf(category))
        adapter.setItems(listOf(kind, category, other))
        var removed: FilterItem? = null
        adapter.setListener(object : FilterAdapter.FilterAdapterListener {
            override fun onItemRemoved(filterItem: FilterItem) {
                removed = filterItem
            }

            override fun onItemSelected(filterItem: FilterItem) {
            }
        })
        adapter.removeAt(0)
        assertEquals(listOf(other), adapter.items)
        assertEquals(kind, removed)
    }
}
