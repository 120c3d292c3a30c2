package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zendelix.zugspitzregion.R

/**
 * Asks for the location permission and reads the answer.
 */
object PermissionUtils {

    const val REQUEST_CODE_LOCATION = 4711

    private val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * True when the permission is granted; otherwise [fragment] asks for it (the answer comes to
     * its onRequestPermissionsResult) and this is false.
     */
    @JvmStatic
    fun requestLocationPermission(fragment: Fragment): Boolean {
        if (hasLocationPermission(fragment.requireContext())) return true
        @Suppress("DEPRECATION")
        fragment.requestPermissions(LOCATION_PERMISSIONS, REQUEST_CODE_LOCATION)
        return false
    }

    /**
     * True when the answer to [requestCode] granted the location permission; a refusal is told to
     * the user.
     */
    @JvmStatic
    fun handleResult(context: Context, requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        if (requestCode != REQUEST_CODE_LOCATION) return false
        val granted = permissions.indices.any {
            permissions[it] == Manifest.permission.ACCESS_FINE_LOCATION && grantResults.getOrNull(it) == PackageManager.PERMISSION_GRANTED
        }
        if (!granted) {
            Toast.makeText(context, R.string.alert_location_permission_denied, Toast.LENGTH_LONG).show()
        }
        return granted
    }
}
