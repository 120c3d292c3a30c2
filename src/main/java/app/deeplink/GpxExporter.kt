package app.deeplink

import java.io.File

/**
 * The GPX export as its [Listener] hears of it; the file itself is written by
 * app.viewmodel.GpxTransferViewModel (see deeplink.GpxExportDialog).
 */
class GpxExporter {

    interface Listener {
        /**
         * The written file, or null when the item has nothing to export or the file could not be written.
         */
        fun onGpxExported(caller: GpxExporter, gpxFile: File?)
    }
}
