/*
 * Edits a Condition through the generic edit view model and exposes three extra data sources for
 * the editing screen. createRepository seeds the repository arguments with today's inspection
 * date, and editDetailed applies a builder block once to the current Condition and pushes the
 * rebuilt object back. The routing tour tree, the condition tree and the parent ooi details are
 * each created on first request, cached in a field and activated once. onCleared deactivates
 * whichever of them were created, and reload also reloads the parent details if they exist.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.TimestampUtils
import app.livedata.LiveDataUtils
import app.category.CategoryTreeLiveData
import app.category.ConditionEditRepository
import app.category.OoiDetailedLiveData
import app.category.OoiEditRepository

/**
 * [OoiEditViewModel] for editing a [Condition].
 */
class ConditionsViewModel(application: Application) :
        OoiEditViewModel<Condition, Condition.Builder>(application) {

    /**
     * Stays null until getConditionTree is first called, so reload and onCleared skip it until
     * then.
     */
    private var conditionTree: CategoryTreeLiveData? = null

    private var routingTourTree: CategoryTreeLiveData? = null

    private var parentOoiData: OoiDetailedLiveData? = null

    override fun createRepository(
        application: Application,
        id: String?,
        fragmentArgs: Bundle?,
        initialArgs: Bundle?
    ): OoiEditRepository<Condition> {
        // Fresh bundle so the defaults can be set without changing the caller's initialArgs.
        val args = Bundle()

        // Set the date of inspection to "now" by default
        args.putString("dayOfInspection", TimestampUtils.iso8601Timestamp())

        // Copied after the default, so a "dayOfInspection" entry in initialArgs replaces the
        // generated timestamp.
        initialArgs?.let {
            args.putAll(it)
        }

        return ConditionEditRepository(application, id, args)
    }

    override fun editDetailed(block: Condition.Builder.(destinationData: Condition) -> Unit) {
        // Reads the repository's Condition through LiveDataUtils.observeOnce and hands it to
        // updateCondition together with the block.
        LiveDataUtils.observeOnce(repositoryLiveData) { condition -> updateCondition(block, condition) }
    }

    private fun updateCondition(
        edit: Condition.Builder.(Condition) -> Unit,
        destinationData: Condition?
    ) {
        // If no Condition has loaded yet, the edit is dropped without any error.
        destinationData ?: return

        val builder = destinationData.newBuilder()
        // The block gets the builder as receiver and the unchanged original as argument, so it can
        // read old values while setting new ones.
        edit(builder, destinationData)
        repositoryLiveData.update(builder.build())
    }

    override fun reload() {
        super.reload()
        // Only reloads the parent if getOoiDetails has already created it.
        parentOoiData?.load()
    }

    /**
     * Later calls return the cached instance, so every observer shares one source that is
     * activated only once.
     */
    fun getRoutingTourTree(): LiveData<CategoryTree?> {
        if (routingTourTree != null) {
            return routingTourTree!!
        }

        routingTourTree = CategoryTreeLiveData(
                getApplication(), CategoryTreeLiveData.TreeSource.ROUTING_TOUR_TREE
        )
        routingTourTree?.propagateActive()
        return routingTourTree!!
    }

    fun getConditionTree(): LiveData<CategoryTree?> {
        if (conditionTree != null) {
            return conditionTree!!
        }

        conditionTree = CategoryTreeLiveData(
                getApplication(), CategoryTreeLiveData.TreeSource.CONDITION_TREE,
                false
        )
        conditionTree?.propagateActive()
        return conditionTree!!
    }

    /**
     * parentId is used only on the first call; later calls return the first parent's data whatever
     * id they pass.
     */
    fun getOoiDetails(parentId: String): LiveData<OoiDetailed> {
        if (parentOoiData != null) {
            return parentOoiData!!
        }

        parentOoiData = OoiDetailedLiveData(
            getApplication(), parentId
        )
        parentOoiData?.propagateActive()
        return parentOoiData!!
    }

    /**
     * Matches each propagateActive from the getters with one propagateInactive, and only for
     * sources that were created.
     */
    override fun onCleared() {
        super.onCleared()
        parentOoiData?.propagateInactive()
        routingTourTree?.propagateInactive()
        conditionTree?.propagateInactive()
    }
}
