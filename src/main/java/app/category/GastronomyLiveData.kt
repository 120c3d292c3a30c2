/*
 * Holds one Gastronomy for editing, read from the gastronomies repository and the
 * foreign-gastronomies repository given to OoiEditViewModel. Edits are made by running a builder
 * block on a copy built from the current data. Which broadcasts the object reacts to is fixed at
 * construction by gastronomyFilters and depends on whether an id was given.
 */
package app.category

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

class GastronomyLiveData(application: Application, ooiId: String?, initialArgs: Bundle?) :
        OoiEditViewModel<Gastronomy>(
                application,
                RepositoryManager.instance(application).gastronomies,
                RepositoryManager.instance(application).foreignGastronomies,
                ooiId,
                initialArgs,
                gastronomyFilters(ooiId)
        ) {

    /**
     * Applies changeBlock to a builder made from data and returns the Gastronomy built from it.
     */
    override fun applyChanges(data: Gastronomy, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): Gastronomy {
        return data.newBuilder().apply(changeBlock).build()
    }
}

/**
 * With an id, it listens for the two sync-manager resets and for update and delete of that id in
 * GASTRONOMIES and FOREIGN_GASTRONOMIES. Without one, it passes "*" in place of the id and covers
 * only GASTRONOMIES, not the foreign type.
 */
private fun gastronomyFilters(ooiId: String?): Array<IntentFilter> =
        if (ooiId != null) arrayOf(IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.GASTRONOMIES, ooiId),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.GASTRONOMIES, ooiId),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_GASTRONOMIES, ooiId),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_GASTRONOMIES, ooiId))
        else arrayOf(IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.GASTRONOMIES, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.GASTRONOMIES, "*"))
