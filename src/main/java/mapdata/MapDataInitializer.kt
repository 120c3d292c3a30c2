package mapdata

import android.content.Context
import java.io.File

/**
 * Prepares the app's map data at start: the folder that downloaded map data is kept in.
 */
class MapDataInitializer(private val context: Context) {

    val mapDataDirectory: File
        get() = File(context.filesDir, "mapdata")

    fun initialize() {
        mapDataDirectory.mkdirs()
    }
}
