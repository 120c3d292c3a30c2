package location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.zendelix.zugspitzregion.R

/**
 * The device's location services: whether they are on, whether there is GPS, and the last fix.
 */
object LocationUtils {

    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Whether location services are on; when they are not, the user is told so.
     */
    @JvmStatic
    fun checkLocationEnabled(context: Context): Boolean {
        val enabled = isLocationEnabled(context)
        if (!enabled) {
            Toast.makeText(context, R.string.alert_location_disabled, Toast.LENGTH_LONG).show()
        }
        return enabled
    }

    @JvmStatic
    fun hasGps(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) ||
            (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.allProviders?.contains(LocationManager.GPS_PROVIDER) == true

    /**
     * The newest fix any provider knows; null without one or without the permission.
     */
    @JvmStatic
    fun lastKnownLocation(context: Context?): Location? {
        context ?: return null
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    @JvmStatic
    fun getLastLocation(context: Context?): Location? = lastKnownLocation(context)
}
