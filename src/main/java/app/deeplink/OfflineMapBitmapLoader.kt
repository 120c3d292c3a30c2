package app.deeplink

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import app.category.MapLayers
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.offlinemap.OfflineMap
import com.zendelix.sdk.objects.project.map.BaseMapStyle
import com.zendelix.sdk.utils.glide.PluggableBitmapCreatorFactory
import com.zendelix.sdk.utils.glide.PluggableBitmapData
import geo.LatLngBoundsConverter
import maps.SelectedMap
import snapshot.MapSnapshotter

/**
 * Each early exit in load answers resultListener with null before returning.
 */
internal class OfflineMapBitmapLoader(private val application: Application) :
    PluggableBitmapCreatorFactory.PluggableBitmapLoader {

    override fun load(
        pluggableBitmapData: PluggableBitmapData,
        width: Int,
        height: Int,
        resultListener: ResultListener<Bitmap>
    ) {
        val overviewUri = pluggableBitmapData.uri?.let(Uri::parse)
        val overviewUriScheme = overviewUri?.scheme
        if (overviewUri == null || overviewUriScheme != OVERVIEW_URI_SCHEME) {
            resultListener.onResult(null) // not our uri
            return
        }

        // The LiveData object is non-null but its value may still be null; that case yields null.
        val mapLayerFeatures = MapLayers.forApplication(application).value // non-null LiveData
        if (mapLayerFeatures == null) {
            resultListener.onResult(null)
            return
        }

        // Reverses buildSnapshotUri's scheme swap by setting https and drops the bounds query it
        // appended, so SelectedMap.find receives the style Uri again.
        val originalUri = overviewUri.buildUpon().scheme("https")
            .encodedQuery(overviewUri.encodedQuery?.substringBeforeLast("bounds=")?.removeSuffix("&")?.ifEmpty { null }).build()
        val selectedMap = SelectedMap.find(application, mapLayerFeatures, originalUri.toString())
        if (selectedMap == null) {
            resultListener.onResult(null)
            return
        }

        // Non-numeric parts are dropped by mapNotNull, so any of them makes the count differ from
        // 4 and yields null.
        val bboxStr = overviewUri.getQueryParameter("bounds")?.split(",")?.mapNotNull { it.toDoubleOrNull() }
        if (bboxStr == null || bboxStr.size != 4) {
            resultListener.onResult(null)
            return
        }

        // Numbers go in reverse of the order buildSnapshotUri writes them: bounds=1,2,3,4 becomes
        // from(4, 3, 2, 1).
        val bounds = LatLngBounds.from(
            bboxStr[3],
            bboxStr[2],
            bboxStr[1],
            bboxStr[0]
        )

        // A failed snapshot also reports null.
        MapSnapshotter.takeSnapshot(selectedMap.styleUrl ?: originalUri.toString(), bounds, width, height, application, { snapshot -> resultListener.onResult(snapshot.bitmap) }, { resultListener.onResult(null) })
    }

    /**
     * Checks the scheme only; load may still return null for a matching Uri.
     */
    override fun canLoad(pluggableBitmapData: PluggableBitmapData): Boolean {
        val uri = pluggableBitmapData.uri?.let(Uri::parse)
        return uri?.scheme == OVERVIEW_URI_SCHEME
    }

    // no cancellation possible
    override fun cancel() {
    }

    companion object {

        private const val OVERVIEW_URI_SCHEME = "mapSnapshot"

        /**
         * Builds a map snapshot Uri for the given [SelectedMap] and [bounds],
         * which this loader can turn into a bitmap.
         */
        @JvmStatic
        fun buildSnapshotUri(context: Context, selectedMap: SelectedMap, bounds: LatLngBounds): Uri {
            // Only the scheme is replaced; host, path and existing query stay, so load can restore
            // the style Uri.
            val uri = Uri.parse(selectedMap.styleUrl.orEmpty())
            return uri.buildUpon(
            ).scheme(
                OVERVIEW_URI_SCHEME
            ).appendQueryParameter(
                "bounds",
                listOf(bounds.southWest.longitude, bounds.southWest.latitude, bounds.northEast.longitude, bounds.northEast.latitude).joinToString(",")
            ).build()
        }

        /**
         * Builds a map snapshot Uri covering all bounding boxes of the given [OfflineMap],
         * or null if the map has no config or no bounds.
         */
        @JvmStatic
        fun buildOfflineMapUri(context: Context, offlineMap: OfflineMap): Uri? {
            val config = offlineMap.mapConfig ?: return null
            // The corners of every box go into one point list, so the built box encloses all of
            // them.
            val boundingBox = BoundingBox.builder().points(offlineMap.boundingBoxes.map { listOf(it.northEast, it.southWest) }.flatten()).build() ?: return null
            return buildMapSnapshotUri(context, config.name, config.style, LatLngBoundsConverter.toLatLngBounds(boundingBox))
        }

        /**
         * Builds a map snapshot Uri for the [SelectedMap] named [baseMapName], preferring the given
         * [baseMapStyle] and falling back to any style of that map.
         */
        @JvmStatic
        fun buildMapSnapshotUri(
            context: Context,
            baseMapName: String,
            baseMapStyle: BaseMapStyle.Name?,
            bounds: LatLngBounds
        ): Uri? {
            val application =
                context.applicationContext as? Application ?: return null
            val mapLayerFeatures = MapLayers.forApplication(application).value ?: return null
            val selectedMap =
                mapLayerFeatures.findSelectedMap(context, baseMapName, baseMapStyle)
                    ?: mapLayerFeatures.findSelectedMap(context, baseMapName, null)
                    ?: return null
            return buildSnapshotUri(context, selectedMap, bounds)
        }
    }
}
