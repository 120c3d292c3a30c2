package app.extensions

import android.location.Location
import com.zendelix.sdk.objects.ApiLocation

/**
 * The fix as the SDK's point, with its altitude when it has one.
 */
val Location.asLatLng: ApiLocation
    get() = ApiLocation(latitude, longitude, if (hasAltitude()) altitude else null)
