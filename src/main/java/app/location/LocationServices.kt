package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData

/**
 * The device's position: the last known fix first, then the fixes the location manager reports
 * while this is observed. Without the location permission it holds nothing.
 */
class LocationServices private constructor(private val context: Context) : LiveData<Location>() {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    private val listener = LocationListener { location -> value = location }

    override fun onActive() {
        val manager = locationManager ?: return
        if (!isPermitted()) return
        try {
            manager.getProviders(true).forEach { provider ->
                if (value == null) {
                    manager.getLastKnownLocation(provider)?.let { value = it }
                }
                manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MILLIS, UPDATE_DISTANCE_METRES, listener, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            // The permission was taken back in the meantime.
        }
    }

    override fun onInactive() {
        locationManager?.removeUpdates(listener)
    }

    private fun isPermitted(): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    companion object {

        private const val UPDATE_INTERVAL_MILLIS = 5000L
        private const val UPDATE_DISTANCE_METRES = 10f

        @Volatile
        private var instance: LocationServices? = null

        /**
         * The one instance of the application the context belongs to.
         */
        @JvmStatic
        fun getInstance(context: Context): LocationServices {
            val application = context.applicationContext ?: context
            return instance?.takeIf { it.context === application } ?: synchronized(this) {
                instance?.takeIf { it.context === application } ?: LocationServices(application).also { instance = it }
            }
        }
    }
}
