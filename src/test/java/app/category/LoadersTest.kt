/*
 * Observes each LiveData loader the screens use, against a local ContentServer, and checks what it
 * loads. The loaders cover a detailed item, category trees, an owner's feed, a challenge
 * leaderboard, a basket list and a search list. A separate check sends data sources through a
 * Parcel and back. awaitValue registers an observer, records it so stopServer can remove it, and
 * polls until a value has been delivered and meets the condition. The snippet mix-in is added to
 * the shared mapper before each test.
 */
package app.category

import android.app.Application
import android.os.Bundle
import android.os.Parcel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippetMixin
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.TrackSnippet
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.search.SearchType
import content.OoiUtils
import contentserver.ContentServer
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import datasource.BasketDataSource
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import datasource.DataSource
import datasource.FeedDataSource
import datasource.FilterQueryDataSource
import datasource.RepositoryQueryDataSource
import datasource.UserFeedDataSource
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

/**
 * The loaders that screens observe, against the content server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoadersTest {

    private lateinit var server: ContentServer
    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * Each observed LiveData with its observer, removed after the test.
     */
    private val observed = mutableListOf<Pair<LiveData<*>, Observer<Any?>>>()

    @Before
    fun startServer() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        // Jackson applies OoiSnippetMixin's annotations to OoiSnippet when the shared mapper reads
        // list and feed entries.
        ObjectMappers.sharedMapper.addMixIn(OoiSnippet::class.java, OoiSnippetMixin::class.java)
    }

    @After
    fun stopServer() {
        observed.forEach { (liveData, observer) -> liveData.removeObserver(observer) }
        OA.setSharedConfiguration(null)
        server.stop()
    }

    /** Observes as a screen does, and waits until the value satisfies [condition]. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> LiveData<T>.awaitValue(condition: (T?) -> Boolean = { it != null }): T? {
        // A value starts out null, so without this flag a condition such as { true } would pass
        // before any load. With it, the first delivered value counts, even when that value is
        // null.
        var delivered = false
        val observer = Observer<Any?> { delivered = true }
        // The observer never reads its argument, so the cast lets it observe any T.
        observeForever(observer as Observer<in T>)
        observed += this to observer
        assertTrue("no value", SdkTestSupport.waitUntil { delivered && condition(value) })
        return value
    }

    @Test
    fun detailLoaderLoadsTheItemOfItsIdAndTypeOnly() {
        // Loads by id and type together.
        val tour = OoiDetailedLiveData(application, "1003", OoiType.TOUR).awaitValue()
        assertTrue(tour is Tour)
        assertEquals("Zugspitze via the Reintal Valley", tour!!.title)

        // Another type than the item's, or an unknown id, loads nothing.
        assertNull(OoiDetailedLiveData(application, "1003", OoiType.POI).awaitValue { true })
        // Without a type, the unknown id still yields null.
        assertNull(OoiDetailedLiveData(application, "9999").awaitValue { true })
    }

    @Test
    fun categoryTreeLoaderReadsTheTreeOfItsSource() {
        val routing = CategoryTreeLiveData(application, CategoryTreeLiveData.TreeSource.ROUTING_TOUR_TREE).awaitValue()
        assertTrue(routing!!.categories.isNotEmpty())
        val facilities = CategoryTreeLiveData(application, CategoryTreeLiveData.TreeSource.FACILITY_TREE).awaitValue()
        assertTrue(facilities!!.categories.isNotEmpty())

        // No source, or a tree the server doesn't have, gives no tree.
        assertNull(CategoryTreeLiveData(application, null).awaitValue { true })
        // A source the server has no tree for delivers null rather than an empty tree.
        assertNull(CategoryTreeLiveData(application, CategoryTreeLiveData.TreeSource.POI_TREE).awaitValue { true })
    }

    @Test
    fun feedLoaderPagesThroughAnOwnersPublishedContent() {
        // Owner "201"'s feed with pages of 2 entries.
        val feed = FeedLiveData(application, 2, UserFeedDataSource("201", OoiType.USER))
        val firstPage = feed.awaitValue()!!.items
        assertEquals(listOf("activity-1103", "activity-1701"), firstPage.map { it.id })
        // Each entry's content is read into the class of its kind.
        assertEquals("Eibsee swim and hike", (firstPage[0].content as TrackSnippet).title)
        // A published track's entry opens its page, not the track editor.
        assertTrue(OoiUtils.isRecordable(firstPage[0].content as TrackSnippet))

        // The second page is appended: items grows to 4, and lastPage holds only the two new
        // entries.
        feed.queryNextPage()
        val twoPages = feed.awaitValue { it!!.items.size == 4 }!!
        assertEquals(listOf("activity-1005", "activity-1602"), twoPages.lastPage!!.map { it.id })
        // The owner's private tour 1007 is never in the feed.
        feed.queryNextPage()
        // A third request brings the total to 5, and none of those entries is tour 1007.
        assertFalse(feed.awaitValue { it!!.items.size == 5 }!!.items.any { it.id == "activity-1007" })
    }

    @Test
    fun leaderboardPagesThroughAChallengesParticipantsByRank() {
        // Challenge "1501" with pages of 2 participants.
        val leaderboard = ChallengeParticipantList(application, 2, "1501", true)
        assertEquals(listOf("Max Huber", "Lena Maier"), leaderboard.awaitValue()!!.items.map { it.user.name })
        leaderboard.queryNextPage()
        // The third participant, from the second page, shares position 2 with the second.
        assertEquals(listOf(1, 2, 2), leaderboard.awaitValue { it!!.items.size == 3 }!!.items.map { it.leaderboardPosition })
    }

    @Test
    fun aListLoadedAgainAfterAnEntryLeftItShowsTheRest() {
        val baskets = RepositoryManager.instance(application).baskets
        val myMap = BasketsRepository.BasketId.MY_MAP.localId
        // The update is awaited so the list's first load already sees item 1001 in the basket.
        SdkTestSupport.await(baskets.updateItems(myMap, BasketsRepository.Utils.BasketOp.ADD, "1001"))
        val list = SnippetLiveData(application, 20, BasketDataSource(myMap))
        assertEquals(listOf("1001"), list.awaitValue()!!.items.map { it.id })
        // The list's change is told by broadcast; the list, now shorter, is loaded again.
        SdkTestSupport.await(baskets.updateItems(myMap, BasketsRepository.Utils.BasketOp.SET))
        // SET with no ids empties the basket, and the observed list reloads to no items.
        list.awaitValue { it!!.items.isEmpty() }
    }

    @Test
    fun searchListPagesThroughTheFoundItemsWithTheServersFilterSuggestions() {
        val query = FilterQueryX.builder().type(SearchType.TOUR).build()
        // Pages of 4: the first page is full, and all of its entries are tours.
        val list = SnippetLiveData(application, 4, FilterQueryDataSource(query))
        val firstPage = list.awaitValue()!!
        assertEquals(4, firstPage.items.size)
        assertTrue(firstPage.items.all { it.type == OoiType.TOUR })

        list.queryNextPage()
        // The private tour 1007 isn't found without its owner signed in.
        val all = list.awaitValue { it!!.items.size == 6 }!!
        // After the second page all six public tours are found, in any order.
        assertEquals(setOf("1001", "1002", "1003", "1004", "1005", "1006"), all.items.map { it.id }.toSet())

        // The server suggests the categories of the tours found, with how many each has.
        val suggestions = all.pager.filterSuggestions!!.associate { it.title to it.count }
        // The counts arrive as strings.
        assertEquals(mapOf("Hiking" to "4", "Mountain hike" to "1", "Mountain bike" to "1"), suggestions)
    }

    @Test
    fun dataSourcesTravelInFragmentArgumentsWithTheirQueries() {
        val own = RepositoryQueryDataSource(ToursRepositoryQuery.builder().excludeIds("a", "b").count(7).build())
        // maxItems is set apart from the query and must survive the trip as well.
        own.setMaxItems(5)
        val search = FilterQueryDataSource(FilterQueryX.builder().type(SearchType.TOUR).category("hiking").build())
        val arguments = Bundle().apply {
            putParcelable("ooi_data_source", own)
            putParcelable("second", search)
            putParcelable("feed_item_data_source", UserFeedDataSource("201", OoiType.USER))
        }
        // Writing the bundle to a Parcel and reading it back mimics how fragment arguments are
        // saved and restored.
        val parcel = Parcel.obtain()
        parcel.writeBundle(arguments)
        // The read has to start from the beginning of what was written.
        parcel.setDataPosition(0)
        val restored = parcel.readBundle(javaClass.classLoader)!!
        // The Parcel is recycled once the bundle has been read out.
        parcel.recycle()

        val ownAgain = restored.getParcelable<DataSource>("ooi_data_source") as RepositoryQueryDataSource
        assertTrue(ownAgain.query is ToursRepositoryQuery)
        assertEquals(setOf("a", "b"), ownAgain.query.excludeIds)
        assertEquals(7, ownAgain.query.count)
        assertEquals(5, ownAgain.maxItems)
        val searchAgain = restored.getParcelable<DataSource>("second") as FilterQueryDataSource
        // The filter queries are compared through their query strings.
        assertEquals(search.filterQuery.asQueryString(), searchAgain.filterQuery.asQueryString())
        // A restored feed source loads the same feed.
        val feed = FeedLiveData(application, 2, restored.getParcelable<FeedDataSource>("feed_item_data_source")!!)
        // The restored source must load the same first page as one built directly in the feed
        // test.
        val firstPage = feed.awaitValue()!!.items
        assertEquals(listOf("activity-1103", "activity-1701"), firstPage.map { it.id })
        // Each entry's content is read into the class of its kind.
        assertEquals("Eibsee swim and hike", (firstPage[0].content as TrackSnippet).title)
    }
}
