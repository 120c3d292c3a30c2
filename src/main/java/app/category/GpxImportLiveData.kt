/*
 * Imports a GPX track from uri through the tours repository once loading starts, and sets the
 * import result as value, which is null when the import returned nothing.
 */
package app.category

import android.app.Application
import android.net.Uri
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.ToursRepository

/**
 * persistImport is passed unchanged to importGPXTrack.
 */
class GpxImportLiveData(application: Application, val uri: Uri, private val persistImport: Boolean = true) : ApplicationLiveData<ToursRepository.GPXImport>(application) {
    override fun loadInitial() {
        RepositoryManager.instance(application).tours.importGPXTrack(uri, persistImport).async { onImported(it) }
    }

    private fun onImported(gpxImport: ToursRepository.GPXImport?) {
        setValue(gpxImport)
    }
}
