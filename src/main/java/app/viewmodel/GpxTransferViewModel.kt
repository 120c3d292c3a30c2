/*
 * Imports GPX files from a URI and exports a stored track as a GPX file, exposing each operation
 * as LiveData. Each operation keeps one loader field, which is started when it is created and
 * stopped in onCleared. Export writes into a GPX folder under the app's external files directory.
 * It reports failures as an export that carries an error instead of a file.
 */
package app.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import app.category.GpxImportLiveData
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.ToursRepository
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import java.io.File

class GpxTransferViewModel(application: Application) : AndroidViewModel(application) {

    private var gpxImportLoader: GpxImportLiveData? = null
    private var gpxExportLoader: ApplicationLiveData<ToursRepository.GPXExport>? = null

    override fun onCleared() {
        super.onCleared()
        gpxImportLoader?.stop()
        gpxExportLoader?.stop()
    }

    /**
     * Start importing the gpx file referenced by the [uri] and returns
     * the imported track wrapped in a [ToursRepository.GPXImport] instance.
     */
    fun importGpx(uri: Uri): LiveData<ToursRepository.GPXImport> {
        // A loader is reused only for the same uri; a different uri stops the running import
        // before replacing it.
        if (gpxImportLoader == null || uri != gpxImportLoader?.uri) {
            gpxImportLoader?.stop()

            gpxImportLoader = GpxImportLiveData(getApplication(), uri).apply { start() }
        }

        return gpxImportLoader!!
    }

    private class GpxExportTask(
        private val title: String?,
        private val transfer: GpxTransferViewModel,
        private val id: String,
        private val type: OoiType,
        application: Application
    ): ApplicationLiveData<ToursRepository.GPXExport>(application) {

        override fun load() {
            val gpxFolder = application.getExternalFilesDir(null)
            if (gpxFolder == null) {
                postExport(
                    ToursRepository.GPXExport(
                        null,
                        ToursRepository.GPXExport.Error.INVALID_FILE
                    )
                )
                return
            }

            val archiveFolder = File(gpxFolder, "GPX")
            // The exists check comes first because mkdirs also returns false for a folder that
            // already exists.
            if (!archiveFolder.exists() && !archiveFolder.mkdirs()) {
                postExport(
                    ToursRepository.GPXExport(
                        null,
                        ToursRepository.GPXExport.Error.INVALID_FILE
                    )
                )
                return
            }

            // A null title falls back to the id; otherwise, for example, "  My: Tour.v2 " becomes
            // "My_ Tour_v2", so the only extension is the appended .gpx.
            val baseName = title?.let { transfer.sanitizeFileName(it) } ?: id
            val fileName = File(archiveFolder, "$baseName.gpx")
            RepositoryManager.instance(application)
                .tours
                .exportGPXTrack(id, fileName, type)
                .async(::postExport)
        }

        private fun postExport(export: ToursRepository.GPXExport?) {
            setValue(export)
        }
    }

    /**
     * Start the GPX export for the given [id].
     */
    fun exportGpx(id: String, type: OoiType, title: String?): LiveData<ToursRepository.GPXExport> {
        // Once a task exists, it is returned for every later call, whatever id, type or title they
        // pass.
        return gpxExportLoader ?: GpxExportTask(
            title,
            this,
            id,
            type,
            getApplication()
        ).apply { start() }.also { gpxExportLoader = it }
    }

    /**
     * Trims [name] and replaces characters that are not allowed in file names with an underscore.
     */
    private fun sanitizeFileName(name: String): String {
        // A run of consecutive disallowed characters collapses into one underscore, so "a//b"
        // yields "a_b".
        return name.trim().replace("[/:\"*?<>|.]+".toRegex(), "_")
    }
}
