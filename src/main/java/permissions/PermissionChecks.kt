/*
 * Each has-check returns true when the permission is held and otherwise starts the system request
 * from the given fragment and returns false. That fragment then hands its
 * onRequestPermissionsResult arguments to the matching result function. The result function
 * recognizes its own request by code and reads the grant by permission name, not by position.
 */
package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * The camera and location permissions: whether they are held, asking for them, and their
 * answers.
 */
object PermissionChecks {

    /**
     * Two distinct codes let a single fragment's result handler tell the camera answer from the
     * location answer.
     */
    const val REQUEST_CAMERA = 7301
    const val REQUEST_LOCATION = 7302

    private fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * True when the camera permission is held; otherwise [fragment] asks for it and the answer
     * comes to its onRequestPermissionsResult.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun hasCameraPermission(fragment: Fragment): Boolean {
        if (isGranted(fragment.requireContext(), Manifest.permission.CAMERA)) return true
        fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        return false
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun hasLocationPermission(fragment: Fragment): Boolean {
        // Only fine location counts as held, here and in onLocationResult, even though coarse
        // location is asked for as well.
        if (isGranted(fragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) return true
        fragment.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_LOCATION
        )
        return false
    }

    /**
     * True when this answer grants the camera; a refusal shows [deniedMessage].
     */
    @JvmStatic
    fun onCameraResult(context: Context, requestCode: Int, permissions: Array<String>, grantResults: IntArray,
                       @StringRes deniedMessage: Int): Boolean {
        // An answer to another request is not this one's: it gives false and shows no toast.
        if (requestCode != REQUEST_CAMERA) return false
        val granted = isGrantedIn(Manifest.permission.CAMERA, permissions, grantResults)
        if (!granted) Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show()
        return granted
    }

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun onLocationResult(context: Context, requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean =
        requestCode == REQUEST_LOCATION && isGrantedIn(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)

    private fun isGrantedIn(permission: String, permissions: Array<String>, grantResults: IntArray): Boolean {
        // The permission is looked up by name. A cancelled request delivers empty arrays, so the
        // index is -1 and the result is false. Example: permissions [fine, coarse] with results
        // [denied, granted] give false for fine location.
        val index = permissions.indexOf(permission)
        return index >= 0 && index < grantResults.size && grantResults[index] == PackageManager.PERMISSION_GRANTED
    }
}
