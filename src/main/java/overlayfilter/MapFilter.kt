package overlayfilter

/**
 * Which items the device holds for use offline: those whose offline map is downloaded and those
 * whose download is still running.
 */
class MapFilter(private val available: Set<String>, private val inProgress: Set<String>) {

    val availableIds: Set<String>
        get() = available

    val inProgressIds: Set<String>
        get() = inProgress

    fun isOfflineAvailable(id: String?): Boolean = id != null && id in available

    fun isOfflineInProgress(id: String?): Boolean = id != null && id in inProgress

    /**
     * A category the map's items are filtered by.
     */
    class Item(val categoryId: String, val title: String?)
}
