/*
 * Holds one Facility for editing, read from the facilities repository and the foreign-facilities
 * repository given to OoiEditViewModel, and lets the Facility's documents be added, removed,
 * created and uploaded. Each edit rebuilds the current value through its builder and passes the
 * result to updateValue. An upload runs in two steps: createDocument starts a request, and when it
 * completes the returned Document is added to whatever value is current at that moment. Which
 * broadcasts the object listens to is fixed at construction by facilityFilters, depending on
 * whether an id was given.
 */
package app.category

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

class FacilityLiveData(application: Application, ooiId: String?, initialArgs: Bundle?) :
        OoiEditViewModel<Facility>(
                application,
                RepositoryManager.instance(application).facilities,
                RepositoryManager.instance(application).foreignFacilities,
                ooiId,
                initialArgs,
                facilityFilters(ooiId)
        ) {


    /**
     * Runs changeBlock on a builder made from data and returns the newly built Facility.
     */
    override fun applyChanges(data: Facility, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): Facility {
        return data.newBuilder().apply(changeBlock).build()
    }

    /**
     * Returns true when a current value existed and its rebuilt copy went to updateValue, and
     * false when value is null, in which case nothing changes.
     */
    fun removeDocument(document: Document) =
        value?.apply { updateValue(newBuilder().removeDocument(document).build()) } != null

    fun addDocument(document: Document): Boolean {
        // The elvis return is reached only when value is null, so true means the rebuilt value was
        // passed to updateValue.
        value?.apply { updateValue(newBuilder().addDocument(document, true).build()) }
                ?: return false
        return true
    }

    fun newDocument(uri: String): Document? {
        val id = value?.id
        // Returns null when there is no current value or it has no id; otherwise activeRepository
        // creates the Document for that id.
        return (if (id != null) activeRepository.newDocument(uri, id) else null)
    }

    fun uploadDocument(document: Document): Boolean {
        value ?: return false
        // A null request from createDocument ends the upload before anything is started.
        val request = activeRepository.createDocument(document) ?: return false
        request.async { onDocumentCreated(it) }
        // True only means the request was started; whether creation succeeds is known later, in
        // onDocumentCreated.
        return true
    }

    private fun onDocumentCreated(document: Document?) {
        // A null result is ignored, and addDocument's return value is dropped, so a document
        // created after value became null is not attached.
        document?.let { addDocument(it) }
    }

}

/**
 * With an id, it listens for the two sync-manager resets plus update and delete of that id in both
 * FACILITIES and FOREIGN_FACILITIES; without one, it passes "*" in place of the id and covers
 * FACILITIES only.
 */
private fun facilityFilters(ooiId: String?): Array<IntentFilter> =
        if (ooiId != null) arrayOf(IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FACILITIES, ooiId),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FACILITIES, ooiId),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_FACILITIES, ooiId),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_FACILITIES, ooiId))
        else arrayOf(IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FACILITIES, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FACILITIES, "*"))
