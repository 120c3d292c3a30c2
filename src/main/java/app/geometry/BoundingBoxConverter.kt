package app.geometry

import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.zendelix.sdk.objects.BoundingBox

/**
 * A bounding box as a GeoJSON geometry.
 */
object BoundingBoxConverter {

    /**
     * The box's outline as a closed polygon (longitude, latitude), counter-clockwise from south-west.
     */
    @JvmStatic
    fun toGeometry(boundingBox: BoundingBox): Polygon {
        val ring = listOf(
            Point.fromLngLat(boundingBox.west, boundingBox.south),
            Point.fromLngLat(boundingBox.east, boundingBox.south),
            Point.fromLngLat(boundingBox.east, boundingBox.north),
            Point.fromLngLat(boundingBox.west, boundingBox.north),
            Point.fromLngLat(boundingBox.west, boundingBox.south)
        )
        return Polygon.fromLngLats(listOf(ring))
    }
}
