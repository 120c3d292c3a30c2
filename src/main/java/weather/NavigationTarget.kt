package weather

import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.sdk.objects.ApiLocation

/**
 * The last module: the point the forecast was asked for (the centre of the area), without a
 * region, when no other module knows the place.
 */
class NavigationTarget : WeatherComponent.Module {

    override fun resolve(bounds: LatLngBounds): WeatherLocation {
        val center = bounds.center
        return WeatherLocation(ApiLocation(center.latitude, center.longitude, null), null, null)
    }
}
