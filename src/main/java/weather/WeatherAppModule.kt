package weather

import android.app.Application
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.search.RegionsQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox

/**
 * Finds the project's region that covers most of the area, through the server's region search.
 */
class WeatherAppModule(application: Application) : WeatherComponent.Module {

    private val oax = OAX(application)

    override fun resolve(bounds: LatLngBounds): WeatherLocation? {
        val box = BoundingBox.builder()
            .north(bounds.latNorth)
            .east(bounds.lonEast)
            .south(bounds.latSouth)
            .west(bounds.lonWest)
            .build() ?: return null
        // The server answers the regions overlapping the box, the largest overlap first.
        val region = oax.search().findRegions(RegionsQuery.builder().boundingBox(box).build()).sync()?.firstOrNull()
            ?: return null
        val center = bounds.center
        return WeatherLocation(ApiLocation(center.latitude, center.longitude, null), region.id, region.title)
    }
}
