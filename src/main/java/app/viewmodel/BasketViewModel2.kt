/*
 * Keeps one merged live value for the basket screen that combines the current user with the list
 * of basket snippets, and bookmarks items into a new or existing basket. getBasketState builds
 * this value once and caches it in basketState, so it must run before bookmark. bookmark publishes
 * BOOKMARKING, then starts a repository create or update. That call's async callback requests a
 * basket sync and passes the result to onBasketCreated or onBasketUpdated, which publish
 * BOOKMARKED or ERROR. Each new state copies the user and snippets from the previous value, so
 * observers keep them.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.BasketsRepositoryQuery
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.User
import app.category.AppRepositories
import app.category.ApplicationLiveData
import app.category.MergedLiveData

class BasketViewModel2(application: Application) : AndroidViewModel(application) {

    /**
     * ERROR is published both when snippets fail to load and when a bookmark call returns no
     * basket.
     */
    enum class BasketState {
        ERROR,
        LOADING_BASKETS,
        LOADED_BASKETS,
        BOOKMARKING,
        BOOKMARKED,
    }

    /**
     * basket is set only by the BOOKMARKED transitions, so any later value built without it resets
     * it to null.
     */
    class BasketUiData(
            val user: User?,
            val basketSnippets: List<BasketSnippet>? = null,
            val basket: Basket? = null,
    )

    /**
     * Null until getBasketState runs; the bookmark callbacks capture the instance current at call
     * time, so a bookmark started before reloadBaskets reports to the old instance.
     */
    private var basketState: MergedLiveData<Resource<BasketState, BasketUiData>>? = null

    fun bookmark(basketId: String?, basketTitle: String?, ooiIds: Collection<String>) {
        // Throws unless getBasketState ran first; the local copy pins the instance that the
        // callbacks below update.
        val basketState = basketState ?: throw IllegalStateException("ViewModelState was not initialized")

        // basket is not passed, so a previously bookmarked basket is cleared from the data here.
        basketState.value = Resource.create(
                state = BasketState.BOOKMARKING,
                data = BasketUiData(
                        user = basketState.value?.getData()?.user,
                        basketSnippets = basketState.value?.getData()?.basketSnippets,
                )
        )

        val repositoryManager = RepositoryManager.instance(getApplication())
        val repository = repositoryManager.baskets

        // A single item is toggled, several items are added
        val operation = if (ooiIds.size == 1) {
            BasketsRepository.Utils.BasketOp.TOGGLE
        }
        else {
            BasketsRepository.Utils.BasketOp.ADD
        }

        // An empty collection takes the ADD branch above and passes no ids.
        val ids = ooiIds.toTypedArray()

        // A null basketId creates a new basket titled basketTitle with the items applied;
        // otherwise the existing basket is updated by id.
        when (basketId) {
            null -> {
                val updateParams = Bundle().apply {
                    putString("title", basketTitle)
                }

                repository.create(
                        BasketsRepository.Utils.updateItems(
                                getApplication(),
                                repository.newItem(updateParams),
                                operation,
                                *ids
                        )
                ).async { basket ->
                    repositoryManager.requestSync(Repository.Type.BASKETS)
                    onBasketCreated(basketState, basket)
                }
            }
            else -> {
                repository.updateItems(basketId, operation, *ids).async { basket ->
                    repositoryManager.requestSync(Repository.Type.BASKETS)
                    onBasketUpdated(basketState, basket)
                }
            }
        }
    }

    /**
     * Returns the cached value if present, so all callers share one instance until reloadBaskets
     * discards it.
     */
    fun getBasketState(): LiveData<Resource<BasketState, BasketUiData>> {
        // Return the existing basket state if there is one
        basketState?.let { return it }

        val basketSnippetsLoader = BasketSnippetsLoader(getApplication())

        val mergedLiveData = MergedLiveData<Resource<BasketState, BasketUiData>>(getApplication())

        // Seeded with no data, so user and snippets read as null until the sources emit.
        mergedLiveData.value = Resource.create(state = BasketState.LOADING_BASKETS)

        // A user change keeps the current state and snippets, falling back to LOADING_BASKETS only
        // when no value exists yet.
        mergedLiveData.addSource(AppRepositories.getInstance(mergedLiveData.application)) { user ->
            mergedLiveData.value = Resource.create(
                    state = mergedLiveData.value?.getState() ?: BasketState.LOADING_BASKETS,
                    data = BasketUiData(
                            user = user,
                            basketSnippets = mergedLiveData.value?.getData()?.basketSnippets,
                    )
            )
        }

        mergedLiveData.addSource(basketSnippetsLoader) { basketSnippets ->
            mergedLiveData.value = when (basketSnippets) {
                // A null list replaces the whole value, dropping the known user as well.
                null -> Resource.create(state = BasketState.ERROR)
                else -> Resource.create(
                        state = BasketState.LOADED_BASKETS,
                        data = BasketUiData(
                                user = mergedLiveData.value?.getData()?.user,
                                basketSnippets = basketSnippets,
                        )
                )
            }
        }

        mergedLiveData.propagateActive()

        basketState = mergedLiveData

        return mergedLiveData
    }

    /**
     * Builds a fresh value with a new loader; callers must observe the returned LiveData, since
     * the old instance is no longer updated by bookmark.
     */
    fun reloadBaskets(): LiveData<Resource<BasketState, BasketUiData>> {
        basketState = null
        return getBasketState()
    }

    /**
     * Loads all basket snippets except the recently viewed basket; a null result is treated as a
     * failure by getBasketState.
     */
    inner class BasketSnippetsLoader(application: Application) : ApplicationLiveData<List<BasketSnippet>?>(application, null) {
        override fun load() {
            RepositoryManager.instance(this@BasketViewModel2.getApplication())
                    .baskets
                    .loadBasketSnippets(
                            BasketsRepositoryQuery.builder()
                                    .excludeIds(BasketsRepository.BasketId.RECENTLY_VIEWED.getLocalId())
                                    .build()
                    )
                    .async { snippets -> deliverSnippets(snippets) }
        }

        private fun deliverSnippets(snippetsFromServer: List<BasketSnippet>?) {
            value = snippetsFromServer
        }
    }

    private companion object {

        /**
         * Publishes BOOKMARKED with the created basket, or ERROR when it is null, keeping user and
         * snippets in both cases; onBasketUpdated applies the same rules to the update path.
         */
        private fun onBasketCreated(current: MergedLiveData<Resource<BasketState, BasketUiData>>, result: Basket?) {
            if (result != null) {
                current.value = Resource.create(
                        state = BasketState.BOOKMARKED,
                        data = BasketUiData(
                                user = current.value?.getData()?.user,
                                basketSnippets = current.value?.getData()?.basketSnippets,
                                basket = result
                        )
                )
            }
            else {
                current.value = Resource.create(
                        state = BasketState.ERROR,
                        data = BasketUiData(
                                user = current.value?.getData()?.user,
                                basketSnippets = current.value?.getData()?.basketSnippets,
                        )
                )
            }
        }

        private fun onBasketUpdated(current: MergedLiveData<Resource<BasketState, BasketUiData>>, result: Basket?) {
            if (result != null) {
                current.value = Resource.create(
                        state = BasketState.BOOKMARKED,
                        data = BasketUiData(
                                user = current.value?.getData()?.user,
                                basketSnippets = current.value?.getData()?.basketSnippets,
                                basket = result
                        )
                )
            }
            else {
                current.value = Resource.create(
                        state = BasketState.ERROR,
                        data = BasketUiData(
                                user = current.value?.getData()?.user,
                                basketSnippets = current.value?.getData()?.basketSnippets,
                        )
                )
            }
        }
    }
}
