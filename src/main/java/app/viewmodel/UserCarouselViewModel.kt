/*
 * Combines the user held by the session repository with a carousel loaded without caching, and
 * publishes the two as one pair. loadCarouselUser builds the merged LiveData once and returns it
 * on later calls. refresh asks its sources to refresh, and onCleared destroys it.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.AppRepositories
import app.category.ApplicationLiveData
import app.category.MergedLiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.Carousel
import com.zendelix.sdk.objects.ooi.verbose.User

class UserCarouselViewModel(application: Application) : AndroidViewModel(application) {

    private var carouselUserLiveData: ApplicationLiveData<Pair<User?, Carousel>?>? = null

    private val session = AppRepositories.getInstance(
        getApplication()
    )

    /**
     * Each flag is set by the first emission of its source. No pair is published until both flags
     * are true, so the first value waits for the slower source.
     */
    private var carouselLoaded: Boolean = false
    private var userLoaded: Boolean = false

    override fun onCleared() {
        super.onCleared()
        carouselUserLiveData?.destroy()
    }

    fun loadCarouselUser(): LiveData<Pair<User?, Carousel>?> {
        if (carouselUserLiveData != null)
            return carouselUserLiveData as LiveData<Pair<User?, Carousel>?>

        val loader = CarouselLiveData(getApplication())
        return MergedLiveData<Pair<User?, Carousel>?>(getApplication()).also { merged ->
            merged.addSource(loader) {
                carouselLoaded = true
                if (!userLoaded) return@addSource
                // A null carousel publishes null even when a user is present, while a null user is
                // still wrapped inside the pair.
                merged.value = if (it != null) Pair(session.value, it) else null
            }
            merged.addSource(session) { value ->
                userLoaded = true
                if (!carouselLoaded) return@addSource
                // Uses the loader's last carousel, and publishes null if it has none.
                merged.value = loader.value?.let { Pair(value, it) }
            }
            merged.propagateActive()
            carouselUserLiveData = merged
        }
    }

    fun refresh() {
        (carouselUserLiveData as MergedLiveData<Pair<User?, Carousel>?>).refreshSources()
    }

    private class CarouselLiveData(application: Application) :
        ApplicationLiveData<Carousel>(application, null) {

        override fun load() {
            oax().carousel()
                .loadCarousel(CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE)
                    .build())
                .async { result ->
                    onCarouselLoaded(result)
                }
        }

        private fun onCarouselLoaded(roles: Carousel?) {
            value = roles
        }

    }
}
