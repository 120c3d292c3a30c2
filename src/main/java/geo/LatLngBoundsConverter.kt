package geo

import android.location.Location
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import java.util.Locale

/**
 * Converts between the SDK's points and boxes and the map's.
 */
object LatLngBoundsConverter {

    /**
     * How far the box of a single point reaches out from it.
     */
    private const val POINT_PADDING_METRES = 1000

    @JvmStatic
    fun toLatLng(location: ApiLocation): LatLng =
        location.altitude?.let { LatLng(location.latitude, location.longitude, it) } ?: LatLng(location.latitude, location.longitude)

    /**
     * The box reaching [POINT_PADDING_METRES] around [location].
     */
    @JvmStatic
    fun toBounds(location: ApiLocation): LatLngBounds =
        toLatLngBounds(BoundingBox.builder().points(listOf(location)).padding(POINT_PADDING_METRES).build()!!)

    @JvmStatic
    fun toLatLngBounds(boundingBox: BoundingBox): LatLngBounds =
        LatLngBounds.from(boundingBox.north, boundingBox.east, boundingBox.south, boundingBox.west)

    @JvmStatic
    fun convert(bounds: LatLngBounds): BoundingBox =
        BoundingBox.builder()
            .north(bounds.latNorth)
            .east(bounds.lonEast)
            .south(bounds.latSouth)
            .west(bounds.lonWest)
            .build()!!

    /**
     * A fix of the device's location as a point, with its altitude when the fix has one.
     */
    @JvmStatic
    fun toApiLocation(location: Location): ApiLocation =
        ApiLocation(location.latitude, location.longitude, if (location.hasAltitude()) location.altitude else null)

    /**
     * [location] in decimal degrees, as the coordinates a coordinates screen lists.
     */
    @JvmStatic
    fun toCoordinatesItems(location: ApiLocation): List<CoordinatesItem> =
        listOf(
            CoordinatesItem(
                location.latitude, location.longitude, location.altitude, CoordinatesItem.Type.DD,
                String.format(Locale.US, "%.6f, %.6f", location.latitude, location.longitude)
            )
        )
}
