/*
 * Runs SnippetLiveData against a local ContentServer to check list editing. A swipe is mimicked by
 * handing setAllData the shown items minus one, and delete or handleAction(RESTORE) then applies
 * the change to the repository. Each test tags its titles with a fresh UUID, so items left in the
 * shared storage by other tests are ignored. Every list is observed through one no-op observer and
 * recorded, so stopServer can detach them before signing out, clearing the shared configuration
 * and stopping the server.
 */
package app.category

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Observer
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.PurchasesRepositoryQuery
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import contentserver.ContentServer
import overlayfilter.PagedResult
import datasource.BasketDataSource
import datasource.FilterQueryDataSource
import datasource.RepositoryQueryDataSource
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.UUID

/**
 * Lists of the user's content on the device: items taken off a list are deleted, and taken off the
 * list of deleted items they come back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListEditingTest {

    private lateinit var server: ContentServer
    private val application: Application = RuntimeEnvironment.getApplication()
    private val manager get() = RepositoryManager.instance(application)
    /**
     * Every list observed in the test; stopServer removes the observer from each.
     */
    private val lists = mutableListOf<SnippetLiveData>()
    /**
     * It does nothing, but being observed keeps each LiveData active so it loads.
     */
    private val observer = Observer<Any?> { }

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, and the SDK is pointed at whichever base
        // address results.
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
    }

    @After
    fun stopServer() {
        // The lists are detached before the server and configuration go away, so they stop
        // reacting to changes.
        lists.forEach { it.removeObserver(observer) }
        OAX(application).community().user().activeSession = null
        OA.setSharedConfiguration(null)
        server.stop()
    }

    /**
     * Creates the tour in the local repository and waits on sync for the result. The !! fail the
     * test if creation gives null.
     */
    private fun newTour(title: String): Tour =
        manager.tours.create(manager.tours.newItem(Bundle().apply { putString("title", title) }))!!.sync()!!

    /** A list as a screen shows it, once it holds [count] items titled with [tag]. */
    private fun observedList(dataSource: datasource.DataSource, tag: String, count: Int): SnippetLiveData =
        SnippetLiveData(application, 50, dataSource).also { list ->
            list.observeForever(observer)
            // Recording the list lets stopServer detach it even when the wait below fails.
            lists += list
            // The wait for exactly count tagged items ensures that takeOff later filters a fully
            // loaded list.
            assertTrue(SdkTestSupport.waitUntil { list.taggedTitles(tag).size == count })
        }

    /**
     * Items without a title are skipped. With no value yet, the result is empty.
     */
    private fun SnippetLiveData.taggedTitles(tag: String): List<String> =
        value?.items.orEmpty().mapNotNull { it.title }.filter { it.endsWith(tag) }

    /** The list as the user left it after swiping [title] away. */
    private fun SnippetLiveData.takeOff(title: String) = setAllData(value!!.items.filter { it.title != title })

    private fun signIn(): Session {
        val body = """{"email":"anna@example.com","password":"alpine123"}""".toRequestBody("application/json".toMediaType())
        // Posts the credentials straight to the server's login endpoint and reads the Session with
        // the SDK's shared mapper. Setting it active makes the following repository sync run
        // signed in.
        val session = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "community/login").post(body).build()).execute()
            .use { ObjectMappers.sharedMapper.readValue(it.body!!.byteStream(), Session::class.java) }
        OAX(application).community().user().activeSession = session
        return session
    }

    @Test
    fun anItemTakenOffTheListIsDeletedAndComesBackFromTheListOfDeletedItems() {
        val tag = " " + UUID.randomUUID()
        val kept = newTour("Kept$tag")
        val swiped = newTour("Swiped$tag")
        // The swiped tour is on the server too, so its deletion waits for the next synchronisation.
        signIn()
        // Syncing while signed in gives the swiped tour a backend id. The wait polls until
        // mapLocalIdsToBackendIds holds an entry for its local id.
        manager.requestSync(Repository.Type.TOURS)
        assertTrue(SdkTestSupport.waitUntil { manager.mapLocalIdsToBackendIds(listOf(swiped.id))[swiped.id] != null })
        // The rest of the test runs signed out.
        OAX(application).community().user().activeSession = null

        val tours = observedList(RepositoryQueryDataSource(ToursRepositoryQuery.builder().build()), tag, 2)
        tours.takeOff("Swiped$tag")
        // delete acts on the items missing from the data set above. Only the swiped tour goes, the
        // kept one stays, and the observed list shrinks to the kept title.
        tours.delete()
        assertTrue(SdkTestSupport.waitUntil { !manager.tours.hasId(swiped.id) && tours.taggedTitles(tag) == listOf("Kept$tag") })
        assertTrue(manager.tours.hasId(kept.id))

        // A query limited to the DELETED sync state lists deleted tours, and it must show exactly
        // the swiped one.
        val deleted = observedList(
            RepositoryQueryDataSource(ToursRepositoryQuery.builder().syncStates(SyncObject.State.DELETED).build()), tag, 1
        )
        deleted.takeOff("Swiped$tag")
        // Taking the tour off the deleted list and restoring it puts it back in the repository.
        // The first list, still observed, shows both tagged tours again.
        deleted.handleAction(PagerLiveData.Action.RESTORE)
        assertTrue(SdkTestSupport.waitUntil { manager.tours.hasId(swiped.id) && tours.taggedTitles(tag).size == 2 })
    }

    @Test
    fun aListOfTheUsersListsKeepsOnlyTheItemsLeftOnIt() {
        val tag = " " + UUID.randomUUID()
        val first = newTour("First$tag")
        val second = newTour("Second$tag")
        val planned = BasketsRepository.BasketId.PLANNED.localId
        // SET makes these two tours the whole content of the planned basket, and sync waits for
        // that to finish.
        manager.baskets.updateItems(planned, BasketsRepository.Utils.BasketOp.SET, first.id, second.id).sync()

        val list = observedList(BasketDataSource(planned), tag, 2)
        list.takeOff("First$tag")
        // On a basket's list, delete takes the item out of the basket.
        list.delete()
        assertTrue(SdkTestSupport.waitUntil { !manager.baskets.isContainedIn(planned, first.id) && list.taggedTitles(tag) == listOf("Second$tag") })
        // The item itself stays; only the list lost it.
        assertTrue(manager.tours.hasId(first.id))
    }

    @Test
    fun aChangedListLoadsBackAllThePagesItShowed() {
        val tag = " " + UUID.randomUUID()
        repeat(5) { newTour("Tour $it$tag") }
        // A page size of 2 makes the five tagged tours span several pages.
        val tours = SnippetLiveData(application, 2, RepositoryQueryDataSource(ToursRepositoryQuery.builder().build()))
        tours.observeForever(observer)
        lists += tours
        assertTrue(SdkTestSupport.waitUntil { tours.value != null })
        // Asks for page after page until all five tagged tours are loaded. Each request must grow
        // the list, or the wait fails.
        while (tours.taggedTitles(tag).size < 5) {
            val shown = tours.value!!.items.size
            tours.queryNextPage()
            assertTrue(SdkTestSupport.waitUntil { tours.value!!.items.size > shown })
        }

        // A new tour (the repository's broadcast) reloads the list: it never shrinks to one page.
        val sizes = mutableListOf<Int>()
        // Records the size of every value delivered while the list reloads.
        val recorder = Observer<PagedResult<OoiSnippet>> { sizes += it.items.size }
        tours.observeForever(recorder)
        val before = tours.value!!.items.size
        sizes.clear()
        newTour("Tour 5$tag")
        assertTrue(SdkTestSupport.waitUntil { tours.taggedTitles(tag).size == 6 })
        tours.removeObserver(recorder)
        // Every delivered value must be at least as long as before. A reload that fell back to one
        // page would deliver 2 items.
        assertTrue(sizes.toString(), sizes.all { it >= before })
    }

    @Test
    fun searchListsAndPurchasesTakeNoActions() {
        // A search list and the purchases list must both report isActionable false once they have
        // loaded.
        val search = SnippetLiveData(application, 10, FilterQueryDataSource(FilterQueryX.builder().build()))
        val purchases = SnippetLiveData(application, 10, RepositoryQueryDataSource(PurchasesRepositoryQuery.builder().build()))
        for (list in listOf(search, purchases)) {
            list.observeForever(observer)
            lists += list
            assertTrue(SdkTestSupport.waitUntil { list.value != null })
            assertFalse(list.isActionable())
        }
    }
}
