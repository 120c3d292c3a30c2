package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import app.category.PagerLiveData
import com.zendelix.sdk.objects.Identifiable

/**
 * Base class for view models that own a [PagerLiveData].
 */
abstract class ResourceViewModel<T : Identifiable>(application: Application) : AndroidViewModel(application) {

    /**
     * Null until created, and again after stopObserving; at most one instance is started at a
     * time.
     */
    private var dataLiveData: PagerLiveData<T>? = null

    ///////////////////////////////////////////////////////////////////////////
    // Internal
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Whether data can be loaded for [arguments].
     */
    abstract fun canLoad(arguments: Bundle?): Boolean

    /**
     * Creates the data for [arguments].
     */
    abstract fun createData(arguments: Bundle?): PagerLiveData<T>?

    override fun onCleared() {
        super.onCleared()
        dataLiveData?.stop()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public interface
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the existing data, or creates and starts it.
     */
    fun getOrCreateData(arguments: Bundle?): PagerLiveData<T>? {
        // Checked before the cached data, so a rejected argument bundle returns null even when
        // data already exists.
        if (!canLoad(arguments)) return null

        return if (dataLiveData != null) {
            dataLiveData
        } else {
            val pagerQuery = createData(arguments)

            // When createData returns null, nothing is cached, so the next call tries again.
            pagerQuery?.let {
                it.start()
                dataLiveData = it
            }

            pagerQuery
        }
    }

    /**
     * Removes the observers of [lifecycleOwner] and stops the data. A later
     * call to [getOrCreateData] creates new data.
     */
    fun stopObserving(lifecycleOwner: LifecycleOwner) {
        // Observers are removed before stop, and the field is cleared so that getOrCreateData
        // builds fresh data.
        dataLiveData?.removeObservers(lifecycleOwner)
        dataLiveData?.stop()
        dataLiveData = null
    }

    fun refresh() {
        dataLiveData?.refreshData()
    }

    fun cancelRequest() {
        dataLiveData?.cancel()
    }

    @JvmOverloads
    fun save(action: PagerLiveData.Action? = null) {
        if (action != null) {
            dataLiveData?.handleAction(action)
        } else {
            dataLiveData?.delete()
        }
    }

    fun cancel() {
        dataLiveData?.refreshData()
    }

    fun setList(listData: List<T>) {
        dataLiveData?.setAllData(listData)
    }

    companion object
}
