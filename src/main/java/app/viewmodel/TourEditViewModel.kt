/*
 * Specializes the OOI edit view model for tours. Edits read the current tour from the repository
 * LiveData, apply the caller's changes to a builder, and write the built tour back. Preparation
 * resets a non-empty tour through OoiUtils, and repositories are TourEditRepository instances.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.category.OoiEditRepository
import app.category.TourEditRepository
import app.livedata.LiveDataUtils
import content.OoiUtils
import com.zendelix.sdk.objects.ooi.verbose.Tour

class TourEditViewModel(application: Application) :
    OoiEditViewModel<Tour, Tour.Builder>(application) {
    /**
     * Fetch the current [Tour] from the repository and create a new [Tour.Builder] with it.
     * Call [block] with the builder, then save the changes.
     */
    override fun editDetailed(block: (Tour.Builder, Tour) -> Unit) {
        LiveDataUtils.observeOnce(
            repositoryLiveData
        ) { tour: Tour? ->
            if (tour == null) {
                return@observeOnce
            }
            val tourBuilder = tour.newBuilder()
            block(tourBuilder, tour)
            // The block receives the unchanged tour next to the builder, so it can read the old
            // values while it changes the copy.
            repositoryLiveData.update(tourBuilder.build())
        }
    }

    override fun prepareDetailed(current: Tour): Tour? {
        // An empty tour yields null rather than a reset copy.
        if (OoiUtils.isEmpty(current)) {
            return null
        }
        return OoiUtils.reset(current.newBuilder(), true)
            .build()
    }

    override fun createRepository(
        application: Application,
        id: String?,
        fragmentArgs: Bundle?,
        initialArgs: Bundle?
    ): OoiEditRepository<Tour> {
        // Only the id and the initial arguments reach the repository.
        return TourEditRepository(application, id, initialArgs)
    }
}
