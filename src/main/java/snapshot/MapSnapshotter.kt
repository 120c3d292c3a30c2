package snapshot

import android.content.Context
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.snapshotter.MapSnapshot
import com.mapbox.mapboxsdk.snapshotter.MapSnapshotter as MapLibreSnapshotter

/**
 * Takes pictures of a map area with MapLibre's snapshotter, off screen.
 */
object MapSnapshotter {

    /**
     * Draws the area [bounds] of the map style at [styleUri] into a [width] x [height] picture and
     * hands it to [onSnapshot], or the reason of a failure to [onError].
     */
    @JvmStatic
    fun takeSnapshot(
        styleUri: String,
        bounds: LatLngBounds,
        width: Int,
        height: Int,
        context: Context,
        onSnapshot: (MapSnapshot) -> Unit,
        onError: (String) -> Unit
    ) {
        val options = MapLibreSnapshotter.Options(width, height)
            .withStyle(styleUri)
            .withRegion(bounds)
            .withLogo(false)
        MapLibreSnapshotter(context, options).start({ onSnapshot(it) }, { onError(it) })
    }
}
