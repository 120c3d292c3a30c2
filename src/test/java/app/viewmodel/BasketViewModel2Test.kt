/*
 * Tests BasketViewModel2 against a local content server, with the planned list holding item 1003
 * and recently viewed holding 1002 before each test. The state LiveData is recorded, and each step
 * waits for a state only among the values delivered after a count taken just before that step.
 * This keeps an earlier step's state from satisfying a later wait. Calling bookmark before
 * getBasketState has been asked for throws IllegalStateException.
 */
package app.viewmodel

import android.app.Application
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Bookmarking items into the user's lists, as the "add to list" sheet does it: the lists offered,
 * a new list made with the items, and an item toggled in an existing list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BasketViewModel2Test {

    private lateinit var server: ContentServer
    private lateinit var manager: RepositoryManager
    private lateinit var viewModel: BasketViewModel2

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        val application: Application = RuntimeEnvironment.getApplication()
        manager = RepositoryManager.instance(application)
        // Both updates are awaited before the view model exists, so the lists it loads already
        // hold these items.
        SdkTestSupport.await(manager.baskets.updateItems(PLANNED, BasketsRepository.Utils.BasketOp.ADD, "1003"))
        SdkTestSupport.await(manager.baskets.updateItems(RECENTLY_VIEWED, BasketsRepository.Utils.BasketOp.ADD, "1002"))
        viewModel = BasketViewModel2(application)
    }

    @After
    fun tearDown() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    /**
     * Skips the first `after` values and passes once any later value has `state`. Otherwise the
     * assertion fails with "no" followed by the state.
     */
    private fun LiveDataRecorder<Resource<BasketViewModel2.BasketState, BasketViewModel2.BasketUiData>>.awaitState(
        state: BasketViewModel2.BasketState, after: Int
    ) = assertTrue("no $state", LiveDataRecorder.await { values.drop(after).any { it?.getState() == state } })

    @Test
    fun bookmarkIntoANewListAndIntoAnExistingOne() {
        val state = LiveDataRecorder(viewModel.getBasketState())
        // Zero here, since every value from the start counts toward the first load.
        state.awaitState(BasketViewModel2.BasketState.LOADED_BASKETS, 0)
        // The lists offered leave out "recently viewed".
        assertEquals(listOf(PLANNED), state.last!!.getData()!!.basketSnippets!!.map { it.id })

        var delivered = state.values.size
        // A null list id with a title makes a new list holding both items in the order given.
        viewModel.bookmark(null, "Summer weekend", listOf("1001", "1002"))
        state.awaitState(BasketViewModel2.BasketState.BOOKMARKED, delivered)
        val created = state.last!!.getData()!!.basket!!
        assertEquals("Summer weekend", created.title)
        assertEquals(listOf("1001", "1002"), created.contents.map { it.id })
        // In the state this step delivered, the lists offered are still only the planned one.
        assertEquals(listOf(PLANNED), state.last!!.getData()!!.basketSnippets!!.map { it.id })
        assertTrue(manager.baskets.isContainedIn(created.id, "1002"))

        // One item toggles: the planned list's item leaves it.
        delivered = state.values.size
        // A single item toggles. 1003 was put in the planned list by setUp, so it is removed and
        // the list ends empty.
        viewModel.bookmark(PLANNED, null, listOf("1003"))
        state.awaitState(BasketViewModel2.BasketState.BOOKMARKED, delivered)
        assertEquals(PLANNED, state.last!!.getData()!!.basket!!.id)
        assertEquals(emptyList<String>(), state.last!!.getData()!!.basket!!.contents.map { it.id })
        assertEquals(false, manager.baskets.isContainedIn(PLANNED, "1003"))

        // Several items are added, never toggled.
        delivered = state.values.size
        // The created list holds 1001 and 1002. Adding 1001 and 1004 gives 1001, 1002, 1004: the
        // item already present is neither duplicated nor removed.
        viewModel.bookmark(created.id, null, listOf("1001", "1004"))
        state.awaitState(BasketViewModel2.BasketState.BOOKMARKED, delivered)
        assertEquals(listOf("1001", "1002", "1004"), state.last!!.getData()!!.basket!!.contents.map { it.id })
    }

    // Rules and error paths

    @Test(expected = IllegalStateException::class)
    fun bookmarkingBeforeTheListsWereAskedForFails() {
        // No getBasketState call precedes this, so the view model has no loaded lists to bookmark
        // into.
        viewModel.bookmark(PLANNED, null, listOf("1001"))
    }

    @Test
    fun anUnknownListGivesAnErrorKeepingTheListsOffered() {
        val state = LiveDataRecorder(viewModel.getBasketState())
        state.awaitState(BasketViewModel2.BasketState.LOADED_BASKETS, 0)
        val delivered = state.values.size
        // An id that matches no list yields ERROR, yet the delivered data still carries the lists
        // loaded before.
        viewModel.bookmark("local-no-such-list", null, listOf("1001"))
        state.awaitState(BasketViewModel2.BasketState.ERROR, delivered)
        assertEquals(listOf(PLANNED), state.last!!.getData()!!.basketSnippets!!.map { it.id })
    }

    private companion object {
        /**
         * The local ids of the two built-in lists, used both to seed them in setUp and to compare
         * ids in the assertions.
         */
        val PLANNED = BasketsRepository.BasketId.PLANNED.getLocalId()
        val RECENTLY_VIEWED = BasketsRepository.BasketId.RECENTLY_VIEWED.getLocalId()
    }
}
