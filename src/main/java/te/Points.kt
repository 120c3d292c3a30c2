package te

import android.location.Location
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.Point

/**
 * The fix as a GeoJSON point, with its altitude when it has one (the SDK's points have
 * [ApiLocation.toPoint]).
 */
fun Location.toPoint(): Point =
    Point.builder().location(ApiLocation(latitude, longitude, if (hasAltitude()) altitude else null)).build()
