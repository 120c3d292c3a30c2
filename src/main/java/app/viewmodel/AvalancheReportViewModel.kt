/*
 * Keeps one AvalancheReportsLiveData for the most recently requested ids. It reuses that instance
 * while the same ids are asked for, and stops and replaces it when they change. Refresh and cached
 * loads go to the current instance, which is stopped when the view model is cleared.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport

class AvalancheReportViewModel(application: Application) : AndroidViewModel(application) {

    private var avalancheReportsLiveData: ApplicationLiveData<List<AvalancheReport>>? = null

    private var lastIds: List<String>? = null

    override fun onCleared() {
        super.onCleared()
        avalancheReportsLiveData?.stop()
    }

    fun loadAvalancheReports(ids: List<String>): LiveData<List<AvalancheReport>> {
        // List equality compares elements in order, so asking for [a, b] and then [b, a] stops the
        // old loader and creates a new one.
        if (avalancheReportsLiveData != null && lastIds == ids) {
            return avalancheReportsLiveData!!
        }

        avalancheReportsLiveData?.stop()
        lastIds = ids

        avalancheReportsLiveData = AvalancheReportsLiveData(
            ids,
            getApplication()
        )

        avalancheReportsLiveData!!.start()

        return avalancheReportsLiveData!!
    }

    fun refreshReports() {
        avalancheReportsLiveData?.refreshData()
    }

    fun loadCachedReports() {
        avalancheReportsLiveData?.loadCachedData()
    }

}
