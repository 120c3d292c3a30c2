/*
 * Holds one cached LiveData of community images related to an item. It is built on the first
 * getImages call and reused after that. The loader runs a related-content query for the first
 * block of items, sorted by creation time, and keeps only results that are Image instances. load
 * forces an update only before any value has arrived, while refresh always forces one. onCleared
 * cancels the loader.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.api.Constants
import com.zendelix.sdk.api.contents.DisplayOption
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

class ImagesViewModel(application: Application) : AndroidViewModel(application) {

    private var imagesLoader: ApplicationLiveData<List<Image>>? = null

    override fun onCleared() {
        super.onCleared()
        imagesLoader?.cancel()
    }

    fun getImages(id: String, forceRefreshOnInitialLoad: Boolean): LiveData<List<Image>> {
        // Once a loader exists, the id and flag passed to later calls are ignored, so a different
        // id still gets the first loader.
        if (imagesLoader != null) return imagesLoader!!

        val loader = CommunityImagesLiveData(id, forceRefreshOnInitialLoad, getApplication())
        loader.start()
        imagesLoader = loader

        return loader
    }

    fun refresh() {
        imagesLoader?.refresh()
    }

    fun reload() {
        imagesLoader?.load()
    }

    private class CommunityImagesLiveData(
        private val ooiId: String,
        private val maybeForceRefresh: Boolean,
        application: Application
    ) : ApplicationLiveData<List<Image>>(application) {

        override fun load() {
            // Example: with maybeForceRefresh true, the first load finds value null and forces an
            // update. A reload after a list has arrived uses no caching options.
            val forceRefresh = value == null && maybeForceRefresh

            fetchCommunityImages(forceRefresh)
        }

        override fun refresh() {
            fetchCommunityImages(true)
        }

        @Suppress("LABEL_NAME_CLASH")
        private fun fetchCommunityImages(forceRefresh: Boolean) {
            // Forced fetches pass the UPDATE policy with maxStale -1. Other fetches pass null.
            val cachingOptions = if (forceRefresh) CachingOptions.builder()
                .policy(CachingOptions.Policy.UPDATE)
                .maxStale(-1)
                .build() else null

            val related = RelatedQuery.builder()
                .id(ooiId)
                .type(RelatedQuery.Type.COMMUNITY_IMAGES)
                .count(Constants.ooiRequestBlockSize(DisplayOption.SNIPPET))
                .startIndex(0)
                .sortBy(RelatedQuery.SortBy.CREATED_AT)
                .build()

            oax().contents()
                .related()
                .findOois(related, cachingOptions)
                .async { result: List<OoiDetailed>? ->
                    value = result?.mapNotNull { it as? Image }
                }
        }
    }

}
