/*
 * Base view model for editing one detailed object. initialize builds and starts the repository
 * live data once, subclasses supply it through createRepository, and prepareDetailed lets them
 * adjust the object before saving. saveAndNavigate and deleteOoi save or discard changes, request
 * syncs and report where to go next through navigationEvents. inMyMap and wantsMyMap track My Map
 * membership; when they differ on save, the basket is updated first and My Map in that update's
 * callback, which finally sets inMyMap. Image edits are forwarded to the repository live data.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.EventLiveData
import app.category.OoiRepositoryLiveData
import logging.AppLogger
import app.resources.ids.SyncNotifier
import app.livedata.LiveDataUtils
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.Validatable
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

//  - the type T is the "detailed" object (OoiDetailed)
//  - the type V is the "builder" object for T
//
abstract class OoiEditViewModel<T, V>(application: Application) :
    AndroidViewModel(application) where T : OoiDetailed, V : OoiDetailedBuilder<V, T> {

    /**
     * Set once by initialize; every member that reads it, detailed, isNew and onCleared included,
     * needs initialize to have run first, since reading an unset lateinit property throws.
     */
    lateinit var repositoryLiveData: OoiRepositoryLiveData<T>

    // Are we already in the "My Map" basket?
    private var inMyMap: Boolean = false

    // The user wants the OOI in the "My Map" basket (requires saving)
    var wantsMyMap: Boolean = false

    private val navigationEventLiveData = EventLiveData<NavigationEvent>()

    fun initialize(id: String?, fragmentArgs: Bundle?) {
        // Repeat calls return here, so a later call with a different id or arguments keeps the
        // first repository.
        if (this::repositoryLiveData.isInitialized) return

        // Null when fragmentArgs is null or holds no bundle under that key; it is passed to
        // createRepository as is.
        val initialArgs = fragmentArgs?.getBundle("initial_args")

        val repository = createRepository(
            getApplication(),
            id,
            fragmentArgs,
            initialArgs
        )

        repository.start()
        repositoryLiveData = repository

        // isContainedIn is queried with the raw id, which is null for a new object.
        inMyMap = RepositoryManager.instance(getApplication()).baskets
            .isContainedIn(BasketsRepository.BasketId.MY_MAP.localId, id)

        // A new object (id null) starts out wanting My Map; an existing one defaults to its
        // current membership.
        wantsMyMap = inMyMap || id == null
    }

    /**
     * Returns `true` if the detailed object can be saved.
     */
    fun canSave(): Boolean {
        return repositoryLiveData.canBeSaved()
    }

    /**
     * Publish the destination after save (or after delete).
     */
    val navigationEvents: LiveData<NavigationEvent>
        get() = navigationEventLiveData

    fun saveAndNavigate(navigationEvent: NavigationEvent, action: NavigationEvent? = null) {
        // Runs prepareDetailed first so the subclass's latest changes are in the object before
        // saving and before detailed.value is read for the basket step below.
        refreshDetailed()

        // Sync is wanted when the action, or the event if no action is given, is CLOSE_SAVED:
        // (PREVIEW, CLOSE_SAVED) and (CLOSE_SAVED, null) give true, (CLOSE_SAVED, PREVIEW) gives
        // false.
        val syncAfterSaving = (action ?: navigationEvent) == NavigationEvent.CLOSE_SAVED

        // With changes to save, the event is posted from the saveChanges callback; otherwise
        // nothing is saved, a sync is requested only if wanted, and the event is posted at once.
        if (isNew) {
            repositoryLiveData.saveChanges(syncAfterSaving) {
                navigationEventLiveData.value = navigationEvent
            }
        } else {
            if (syncAfterSaving) {
                RepositoryManager.instance(getApplication())
                    .requestSync(repositoryLiveData.repositoryType)
            }

            navigationEventLiveData.value = navigationEvent
        }

        // The basket step starts right after the save is started, without waiting for its
        // callback. It runs only when membership must change, an object is loaded and its type is
        // in editableTypes.
        if (inMyMap != wantsMyMap) {
            detailed.value?.let { ooi ->
                if (editableTypes.contains(ooi.type)) {
                    // Copied so the callback acts on the choice made at save time even if
                    // wantsMyMap changes before it runs.
                    val addToMyMap = wantsMyMap

                    val basketId = BasketsRepository.BasketId.MY_MAP.localId

                    val basketOp = if (addToMyMap) {
                        BasketsRepository.Utils.BasketOp.ADD
                    } else {
                        BasketsRepository.Utils.BasketOp.REMOVE
                    }

                    val basketLiveData = RepositoryManager.instance(getApplication())
                        .baskets
                        .updateItems(
                            basketId,
                            basketOp,
                            ooi.id
                        )

                    // The resulting basket is handed on; onBasketUpdated then updates My Map and,
                    // after that, inMyMap.
                    basketLiveData.async {
                        onBasketUpdated(addToMyMap, ooi, it)
                    }
                }
            }
        }
    }

    /**
     * Only CLOSE_SAVED makes saveAndNavigate request a sync; deleteOoi emits CLOSE_DELETED.
     */
    enum class NavigationEvent {
        CLOSE_SAVED, CLOSE_DELETED, CUSTOM_ACTION, EDIT_GEOMETRY, PREVIEW
    }

    val detailed: LiveData<T>
        get() = repositoryLiveData

    /**
     * Override this to return an updated detailed object; `null` keeps the
     * current one.
     */
    open fun prepareDetailed(current: T): T? {
        return null
    }

    /**
     * Replaces the detailed object with the one returned by [prepareDetailed],
     * if there is one.
     */
    fun refreshDetailed() {
        // Does nothing while no value is loaded or when prepareDetailed returns null; otherwise
        // the returned object replaces the repository's detailed object.
        repositoryLiveData.value?.let {
            prepareDetailed(it)?.let { detailed ->
                repositoryLiveData.detailed = detailed
            }
        }
    }

    /**
     * Invokes [block] with the builder and the detailed object.
     */
    abstract fun editDetailed(block: (builder: V, detailed: T) -> Unit)

    /**
     * Creates the repository live data for the object with [id].
     */
    abstract fun createRepository(
        application: Application,
        id: String?,
        fragmentArgs: Bundle?,
        initialArgs: Bundle?
    ): OoiRepositoryLiveData<T>

    open fun reload() {
        repositoryLiveData.loadData()
    }

    /**
     * True while the repository reports changes to save; saveAndNavigate and deleteOoi use it to
     * choose between saving first and posting the event directly.
     */
    val isNew: Boolean
        get() = repositoryLiveData.hasChangesToSave()

    val isValidForSave: Boolean
        get() {
            val ooiId = repositoryLiveData.ooiId

            // False unless an id exists, no save is running and the current value is Validatable;
            // a value of another type, or none, gives false.
            if (ooiId != null &&
                !repositoryLiveData.isSaving
            ) {
                (repositoryLiveData.value as? Validatable)?.let {
                    return it.isValid
                }
            }

            return false
        }

    ///////////////////////////////////////////////////////////////////////////
    // Resources
    ///////////////////////////////////////////////////////////////////////////

    fun addImage(image: Image) {
        LiveDataUtils.observeOnce(repositoryLiveData) {
            repositoryLiveData.addImage(image)
        }
    }

    fun removeImage(image: Image) {
        LiveDataUtils.observeOnce(repositoryLiveData) {
            repositoryLiveData.removeImage(image)
        }
    }

    fun updateImage(image: Image) {
        LiveDataUtils.observeOnce(repositoryLiveData) {
            repositoryLiveData.updateImage(image)
        }
    }

    fun loadImage(uri: String, callback: (Image) -> Unit) {
        LiveDataUtils.observeOnce(repositoryLiveData) {
            // callback runs only when createImage returns an image; a null result is dropped.
            repositoryLiveData.createImage(uri)?.let(callback)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Internal
    ///////////////////////////////////////////////////////////////////////////

    override fun onCleared() {
        super.onCleared()
        repositoryLiveData.stop()
    }

    fun deleteOoi() {
        // Objects in the baskets repository whose id maps to a system basket id are not deleted;
        // the call logs and returns before changing anything.
        if (repositoryLiveData.repositoryType == Repository.Type.BASKETS) {
            if (BasketsRepository.BasketId.asBasketId(repositoryLiveData.ooiId) != null) {
                AppLogger.error("EditOoiViewModel", "Fatal, invalid code path, system baskets must not be deleted")
                return
            }
        }

        // Remove the item from the recently viewed basket
        val basketId = BasketsRepository.BasketId.RECENTLY_VIEWED.localId

        val baskets = RepositoryManager.instance(getApplication()).baskets

        // The recently viewed entry is removed only if present, and the outcome is ignored by
        // passing a null callback.
        if (baskets.isContainedIn(basketId, repositoryLiveData.ooiId)) {
            baskets.updateItems(
                basketId,
                BasketsRepository.Utils.BasketOp.REMOVE,
                repositoryLiveData.ooiId!!
            )
                // Don't care about errors if this fails, as we're in the "delete" code path anyway
                .async(null)
        }

        // Clear the existing changes
        repositoryLiveData.detailed = null

        // isNew is read after detailed was set to null; when it is true the cleared state is saved
        // and CLOSE_DELETED follows from the save callback, otherwise the event is posted at once.
        if (isNew) {
            repositoryLiveData.saveChanges {
                navigationEventLiveData.value = NavigationEvent.CLOSE_DELETED
            }
        } else {
            navigationEventLiveData.value = NavigationEvent.CLOSE_DELETED
        }

        // Deletion is announced to SyncNotifier without waiting for the save callback, and only
        // when the object has an id.
        repositoryLiveData.ooiId?.let {
            SyncNotifier.getInstance(getApplication()).notifyDeleted(it)
        }
    }

    /**
     * We've now finished adding/removing the object from the basket.
     */
    private fun onBasketUpdated(addToMyMap: Boolean, ooi: OoiDetailed, basket: Basket?) {
        // inMyMap changes only in these callbacks, after My Map itself has been updated, so it
        // keeps its old value until then.
        if (addToMyMap) {
            RepositoryManager.instance(getApplication())
                .myMap
                .addOoi(ooi)
                .async {
                    inMyMap = true
                }
        } else {
            RepositoryManager.instance(getApplication())
                .myMap.removeOoi(ooi)
                .async {
                    inMyMap = false
                }
        }

        // Sync for both the object's repository type and My Map is requested right away, not after
        // the My Map call above completes.
        RepositoryManager.instance(getApplication())
            .requestSync(
                repositoryLiveData.repositoryType,
                Repository.Type.MY_MAP
            )
    }

    companion object {

        /**
         * Only POI and TOUR objects have their My Map membership changed by saveAndNavigate.
         */
        val editableTypes = setOf(
            OoiType.POI,
            OoiType.TOUR
        )
    }
}
