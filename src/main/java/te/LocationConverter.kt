package te

import android.location.Location
import com.zendelix.sdk.objects.ApiLocation

/**
 * Device fixes as the SDK's locations, with the altitude when the fix has one.
 */
object LocationConverter {

    @JvmStatic
    fun toPoint(location: Location): ApiLocation =
        ApiLocation(location.latitude, location.longitude, if (location.hasAltitude()) location.altitude else null)
}
