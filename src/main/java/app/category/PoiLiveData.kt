package app.category

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.Poi

/**
 * Holds one Poi for editing, read from the pois repository and the foreign-pois repository given
 * to OoiEditViewModel.
 */
class PoiLiveData(application: Application, ooiId: String?, initialArgs: Bundle?) :
        OoiEditViewModel<Poi>(
                application,
                RepositoryManager.instance(application).pois,
                RepositoryManager.instance(application).foreignPois,
                ooiId,
                initialArgs,
                poiFilters(ooiId)
        ) {

    /**
     * Runs changeBlock on a builder made from data and returns the Poi built from it.
     */
    override fun applyChanges(data: Poi, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): Poi {
        return data.newBuilder().apply(changeBlock).build()
    }
}

/**
 * With an id, it listens for the two sync-manager resets and for update and delete of that id in
 * POIS and FOREIGN_POIS. Without an id, it passes "*" in place of the id and covers only POIS, so
 * changes in FOREIGN_POIS are not listened for then.
 */
private fun poiFilters(ooiId: String?): Array<IntentFilter> =
        if (ooiId != null) arrayOf(IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.POIS, ooiId),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.POIS, ooiId),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_POIS, ooiId),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_POIS, ooiId))
        else arrayOf(IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.POIS, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.POIS, "*"))
