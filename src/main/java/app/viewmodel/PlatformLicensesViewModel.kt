/*
 * Loads the image license list from the platform data client into one cached live data.
 * getLicenses creates and starts it on the first call, reload asks it to load again, and onCleared
 * stops it.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.objects.platformdata.PlatformDataObject

internal class PlatformLicensesViewModel(application: Application) : AndroidViewModel(application) {

    private var licenses: ApplicationLiveData<List<PlatformDataObject>?>? = null

    override fun onCleared() {
        super.onCleared()
        licenses?.stop()
    }

    fun getLicenses(): LiveData<List<PlatformDataObject>?> {
        licenses?.let { return it }
        val liveData = LicensesLiveData(getApplication())
        licenses = liveData
        liveData.start()
        return liveData
    }

    fun reload() {
        // This does nothing until getLicenses has created the live data.
        licenses?.load()
    }

    private class LicensesLiveData(application: Application) : ApplicationLiveData<List<PlatformDataObject>?>(application) {

        override fun load() {
            // The value is set asynchronously from the callback result, which may be null.
            client.platformData().loadImageLicenses().async {
                value = it
            }
        }

    }

}
