/*
 * Lazily creates one LiveData per kind of platform data list: poles, mountings, footings and
 * reachabilities. Each getter returns its stored loader if there is one. Otherwise it builds a new
 * loader, stores it, calls start and returns it. Each loader's load asks the SDK platform data API
 * for its list and publishes the callback result. onCleared cancels every loader still held, while
 * clear only drops the references.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.objects.platformdata.PlatformDataObject

class PlatformDataViewModel(application: Application) : AndroidViewModel(application) {

    private var polesData: ApplicationLiveData<List<PlatformDataObject>>? = null
    private var mountingsData: ApplicationLiveData<List<PlatformDataObject>>? = null
    private var footingsData: ApplicationLiveData<List<PlatformDataObject>>? = null
    private var reachabilitiesData: ApplicationLiveData<List<PlatformDataObject>>? = null

    override fun onCleared() {
        super.onCleared()
        polesData?.cancel()
        mountingsData?.cancel()
        footingsData?.cancel()
        reachabilitiesData?.cancel()
    }

    fun getPoles(): LiveData<List<PlatformDataObject>> {
        // Repeated calls return the same instance, so every observer of poles shares one loader.
        if (polesData != null) return polesData!!

        return PolesLiveData(getApplication()).also {
            // The field is set before start(), the same order used by the other three getters.
            polesData = it
            it.start()
        }
    }

    fun getMountings(): LiveData<List<PlatformDataObject>> {
        if (mountingsData != null) return mountingsData!!

        return MountingsLiveData(getApplication()).also {
            mountingsData = it
            it.start()
        }
    }

    fun getFootings(): LiveData<List<PlatformDataObject>> {
        if (footingsData != null) return footingsData!!

        return FootingsLiveData(getApplication()).also {
            footingsData = it
            it.start()
        }
    }

    fun getReachabilities(): LiveData<List<PlatformDataObject>> {
        if (reachabilitiesData != null) return reachabilitiesData!!

        return ReachabilitiesLiveData(getApplication()).also {
            reachabilitiesData = it
            it.start()
        }
    }

    fun clear() {
        // The dropped loaders are not cancelled here, and onCleared can no longer reach them. The
        // next getter call creates and starts a new loader.
        polesData = null
        mountingsData = null
        footingsData = null
        reachabilitiesData = null
    }

    private class PolesLiveData(application: Application) : ApplicationLiveData<List<PlatformDataObject>>(application) {
        override fun load() {
            oax().platformData().loadPoles()
                .async {
                    // Each load replaces the previous value with the callback result.
                    value = it
                }
        }
    }

    private class MountingsLiveData(application: Application) : ApplicationLiveData<List<PlatformDataObject>>(application) {
        override fun load() {
            oax().platformData().loadMountings()
                .async {
                    value = it
                }
        }
    }

    private class FootingsLiveData(application: Application) : ApplicationLiveData<List<PlatformDataObject>>(application) {
        override fun load() {
            oax().platformData().loadFootings()
                .async {
                    value = it
                }
        }
    }

    private class ReachabilitiesLiveData(application: Application) : ApplicationLiveData<List<PlatformDataObject>>(application) {
        override fun load() {
            oax().platformData().loadReachabilities()
                .async {
                    value = it
                }
        }
    }

}
