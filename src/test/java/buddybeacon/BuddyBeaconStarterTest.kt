/*
 * Checks BuddyBeaconStarter.start, which reports through a callback whether the beacon may start:
 * true only with a location permission granted and location switched on. answer() collects the
 * callback values and returns them as soon as start returns. The assertions therefore also require
 * exactly one answer, given synchronously.
 */
package buddybeacon

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuddyBeaconStarterTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun answer(): List<Boolean> = mutableListOf<Boolean>().also { answers -> BuddyBeaconStarter.start(app) { answers += it } }

    @Test
    fun sharingNeedsTheLocationPermissionAndLocationOn() {
        val locationManager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locationManager.setLocationEnabled(true)
        // Location is on but no permission is granted yet.
        assertEquals(listOf(false), answer())

        // The coarse permission alone is enough.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals(listOf(true), answer())

        // The permission stays granted; switching location off turns the answer back to false.
        locationManager.setLocationEnabled(false)
        assertEquals(listOf(false), answer())
    }
}
