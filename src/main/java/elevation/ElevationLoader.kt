package elevation

import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * Loads the heights of points from its source through its target.
 */
class ElevationLoader private constructor(
    private val source: ElevationSource?,
    private val target: NavigationTarget?
) {

    fun withSource(source: ElevationSource): ElevationLoader = ElevationLoader(source, target)

    fun withNavigation(target: NavigationTarget): ElevationLoader = ElevationLoader(source, target)

    /**
     * The heights of [points]; all unknown (null) when the loader lacks a source or target, or the
     * source has no answer. Waits for the answer, so it is called off the main thread.
     */
    fun loadElevations(vararg points: LatLng): ElevationResult {
        val list = points.toList()
        val heights = target?.let { source?.load(it, list) }
        return ElevationResult(list, heights ?: list.map { null })
    }

    companion object {

        @JvmStatic
        fun builder(): ElevationLoader = ElevationLoader(null, null)
    }
}
