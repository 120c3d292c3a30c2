/*
 * Keeps a paged list of OOI snippets loaded from a data source and writes user delete or restore
 * actions back to where the list came from. fetchPage hands loading to the data source.
 * handleAction compares the current pager with the inherited previousValue to find entries that
 * disappeared, then overwrites a basket, deletes offline maps, or calls unfollow, delete or
 * restore on a repository. The companion's listeners hold the live data only weakly and, on a
 * non-null result, refresh it and request a repository sync.
 */
package app.category

import android.app.Application

import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.offline.deleteOfflineMaps

import datasource.BasketDataSource
import datasource.DataSource
import datasource.DataSource.DataSourceType
import datasource.RepositoryQueryDataSource

import app.resources.ids.SyncNotifier

import java.lang.ref.WeakReference

/**
 * Live data for paged OOI snippets that applies delete and restore actions to the underlying data source.
 */
class SnippetLiveData(
        application: Application,
        pageSize: Int,
        private val ooiDataSource: DataSource
) : PagerLiveData<OoiSnippet>(
        application,
        pageSize,
        ooiDataSource.isShuffled(),
        false,
        ooiDataSource.intentFilters(),
) {

    /**
     * Does nothing unless isActionable passes and a current pager exists; the branch taken depends
     * on the data source type, and only the per-repository branch also looks at whether the action
     * is DELETE or RESTORE.
     */
    override fun handleAction(action: Action) {

        if (!isActionable()) return
        val pager = value ?: return

        val ooiDataSource = ooiDataSource

        when (ooiDataSource.getType()) {
            DataSourceType.BASKET -> {
                // The cast assumes a BASKET type is always a BasketDataSource; any other class
                // here throws ClassCastException. The SET operation is given the ids of every item
                // in the current pager, e.g. a pager now holding A and C sends exactly A and C.
                ooiDataSource as BasketDataSource

                RepositoryManager.instance(getApplication()).baskets
                        .updateItems(ooiDataSource.getBasketId(), BasketsRepository.Utils.BasketOp.SET, *CollectionUtils.asIdList(pager.items).toTypedArray())
                        .async(createBasketListener(this, Repository.Type.BASKETS))
            }

            DataSourceType.OFFLINE_MAPS -> {
                val oldPager = previousValue
                // Only OtherSnippets whose data type is OFFLINE_MAP and whose data is an
                // OfflineMapSnippetData contribute an id; all other snippets are dropped by
                // mapNotNull. With no previous pager this list is null.
                val oldOfflineMapIds = oldPager?.items?.mapNotNull { snippet ->
                    when (snippet) {
                        is OtherSnippet -> when (snippet.getData().type) {
                            OtherSnippetData.Type.OFFLINE_MAP -> (snippet.getData() as? OfflineMapSnippetData)?.localOfflineMapId
                            else -> null
                        }
                        else -> null
                    }
                }

                val newOfflineMapIds = pager.items.mapNotNull { snippet ->
                    when (snippet) {
                        is OtherSnippet -> when (snippet.getData().type) {
                            OtherSnippetData.Type.OFFLINE_MAP -> (snippet.getData() as? OfflineMapSnippetData)?.localOfflineMapId
                            else -> null
                        }
                        else -> null
                    }
                }

                // For example, old ids [m1, m2, m3] and new ids [m1, m3] give [m2], which is then
                // deleted locally; the null-or-empty test below skips the call when nothing was
                // removed.
                val removedOfflineMapIds = CollectionUtils.subtraction(oldOfflineMapIds, newOfflineMapIds)

                if (!removedOfflineMapIds.isNullOrEmpty()) {
                    // Offline maps that are no longer listed get deleted
                    getApplication().deleteOfflineMaps(removedOfflineMapIds.toList())
                }
            }

            DataSourceType.REPOSITORY_QUERY -> {
                ooiDataSource as RepositoryQueryDataSource

                // The My Map basket is set to the currently loaded items
                if (ooiDataSource.getQuery().getType() == Repository.Type.MY_MAP) {
                    // The MY_MAP query returns right after this basket update, so the delta logic
                    // below never runs for it.
                    RepositoryManager.instance(getApplication()).baskets
                            .updateItems(BasketsRepository.BasketId.MY_MAP.localId, BasketsRepository.Utils.BasketOp.SET, *CollectionUtils.asIdList(pager.items).toTypedArray())
                            .async(createBasketListener(this, Repository.Type.BASKETS))

                    return
                }

                // With no previous pager the old list is empty, so the delta is empty and the
                // method returns at the check below.
                val previouslyLoadedOois = previousValue?.items ?: listOf()
                val newOois = pager.items

                // Ids that were loaded before but are missing from the current data
                val loadedDataSetDeltaIds = CollectionUtils.subtraction(
                        CollectionUtils.asIdSet(previouslyLoadedOois),
                        CollectionUtils.asIdSet(newOois)
                )

                // An unchanged reload yields no missing ids, so no repository call, basket update
                // or notification is made.
                if (loadedDataSetDeltaIds.isEmpty()) {
                    return
                }

                val repositoryManager = RepositoryManager.instance(getApplication())

                when (ooiDataSource.getQuery().getType()) {

                    Repository.Type.OFFLINE -> {
                        // Nothing to do for offline content
                    }

                    Repository.Type.OFFLINE_MAPS -> {
                        // Nothing to do for offline maps
                    }

                    // Buddy beacon entries that vanished are unfollowed rather than deleted, for
                    // both DELETE and RESTORE.
                    Repository.Type.BUDDY_BEACON -> {
                        repositoryManager.buddyBeacon
                                .unfollow(loadedDataSetDeltaIds.toList())
                                .async(createRepositoryListener(this, repositoryManager.buddyBeacon))
                    }

                    else -> {
                        // If no repository exists for the query type, the let block is skipped and
                        // nothing happens.
                        repositoryManager
                                .getRepositoryByType(ooiDataSource.getQuery().getType())
                                ?.let { repository ->

                                    when (action) {
                                        // For a delta {a, b} where only b is in the recently
                                        // viewed basket, b is removed from that basket first (with
                                        // no listener), then both a and b are deleted, and then
                                        // SyncNotifier is told of both ids.
                                        Action.DELETE -> {

                                            val baskets = RepositoryManager.instance(getApplication()).baskets
                                            val recentlyViewedId = BasketsRepository.BasketId.RECENTLY_VIEWED.localId
                                            val recentlyViewedItems = loadedDataSetDeltaIds
                                                    .filter {
                                                        baskets.isContainedIn(recentlyViewedId, it)
                                                    }

                                            baskets.updateItems(recentlyViewedId, BasketsRepository.Utils.BasketOp.REMOVE, *recentlyViewedItems.toTypedArray()).async(null)

                                            repository.deleteByIds(loadedDataSetDeltaIds)
                                                    .async(createRepositoryListener(this, repository))

                                            SyncNotifier.getInstance(getApplication().applicationContext)
                                                    .notifyDeleted(loadedDataSetDeltaIds.toList())

                                        }
                                        // Restore only calls the repository; the recently viewed
                                        // basket and SyncNotifier are left untouched.
                                        Action.RESTORE -> {
                                            repository.restoreByIds(loadedDataSetDeltaIds)
                                                    .async(createRepositoryListener(this, repository))
                                        }
                                    }

                                }

                    }
                }

            }

            // Searches and other lists take no actions (when on an enum must be exhaustive).
            else -> {}
        }
    }

    /**
     * Returns false when actions are disabled or there is no current value. BASKET and
     * OFFLINE_MAPS are always actionable, repository queries are actionable unless their type is
     * null or PURCHASES, and every other type is not.
     */
    fun isActionable(): Boolean {
        if (!isActionEnabled()) return false
        if (value == null) return false

        val ooiDataSource = ooiDataSource

        // The elvis return covers a data source that reports a null type.
        return when (ooiDataSource.getType() ?: return false) {
            DataSourceType.BASKET -> true
            DataSourceType.OFFLINE_MAPS -> true

            DataSourceType.REPOSITORY_QUERY -> {
                // A REPOSITORY_QUERY source that is not a RepositoryQueryDataSource gives a null
                // query and so returns false.
                val repositoryQuery = (ooiDataSource as? RepositoryQueryDataSource)?.getQuery()

                when (repositoryQuery?.getType()) {
                    null -> return false
                    Repository.Type.PURCHASES -> return false
                    else -> return true
                }
            }

            else -> return false
        }
    }

    /**
     * A forced refresh passes caching options with the UPDATE policy; otherwise null is passed and
     * loadPage chooses its own caching. The listener gets the resulting pager or null.
     */
    override fun fetchPage(
            oa: OAX,
            pageSize: Int,
            forceRefresh: Boolean,
            listener: (Pager<OoiSnippet>?) -> Unit
    ) {
        ooiDataSource.loadPage(
                oa,
                pageSize,
                if (forceRefresh) CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build() else null,
                listener)
    }

    companion object {
        /**
         * The application context is held strongly and the live data only through a WeakReference,
         * so a pending async call does not keep the live data reachable; if it was collected, the
         * refresh is skipped but the sync still runs. A null basket triggers nothing.
         */
        private fun createBasketListener(liveData: PagerLiveData<*>, repositoryType: Repository.Type): (Basket?) -> Unit {
            val applicationContext = liveData.getApplication()
            val weakCallerReference = WeakReference<PagerLiveData<*>>(liveData)

            return { basket: Basket? ->
                // On success the live data is refreshed and the repository type is synced
                if (basket != null) {
                    weakCallerReference.get()?.refresh()
                    // When the updated basket is My Map, MY_MAP is synced along with the given
                    // type.
                    if (basket.id == BasketsRepository.BasketId.MY_MAP.localId) {
                        RepositoryManager.instance(applicationContext).requestSync(repositoryType, Repository.Type.MY_MAP)
                    } else {
                        RepositoryManager.instance(applicationContext).requestSync(repositoryType)
                    }
                }
            }
        }

        /**
         * Same pattern as the basket listener, but any non-null result counts as success and only
         * the repository's own type is synced.
         */
        private fun createRepositoryListener(liveData: PagerLiveData<*>, repository: Repository<*>): (Any?) -> Unit {
            val applicationContext = liveData.getApplication()
            val weakCallerReference = WeakReference<PagerLiveData<*>>(liveData)

            return { mutatedObject: Any? ->
                // On success the live data is refreshed and the repository's type is synced
                if (mutatedObject != null) {
                    weakCallerReference.get()?.refresh()
                    RepositoryManager.instance(applicationContext).requestSync(repository.type)
                }
            }
        }
    }
}
