package utils

import android.location.Location
import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * The fix as a map position, with its altitude when it has one.
 */
fun Location.toLatLng(): LatLng =
    if (hasAltitude()) LatLng(latitude, longitude, altitude) else LatLng(latitude, longitude)
