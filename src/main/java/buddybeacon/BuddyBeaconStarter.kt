package buddybeacon

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

object BuddyBeaconStarter {

    /**
     * Answers [callback] with whether the beacon can be sent from this device now: the app may read
     * the location and the device has location switched on.
     */
    @JvmStatic
    fun start(context: Context, callback: (Boolean) -> Unit) {
        val permitted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        callback(permitted && locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager))
    }
}
