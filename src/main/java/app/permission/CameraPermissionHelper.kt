package app.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * The camera permission: asked for when missing, and its answer.
 */
object CameraPermissionHelper {

    const val REQUEST_CODE = 4711

    /**
     * True when the camera may be used; otherwise asks for the permission (the answer comes to
     * the fragment's onRequestPermissionsResult) and returns false.
     */
    @JvmStatic
    fun requestCameraAccess(fragment: Fragment): Boolean {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE)
        return false
    }

    /**
     * True when the answer is to the camera request and grants it; a refusal shows [deniedText].
     */
    @JvmStatic
    fun handleResult(
        context: Context,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
        @StringRes deniedText: Int
    ): Boolean {
        if (requestCode != REQUEST_CODE) return false
        val index = permissions.indexOf(Manifest.permission.CAMERA)
        val granted = index >= 0 && grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            Toast.makeText(context, deniedText, Toast.LENGTH_LONG).show()
        }
        return granted
    }
}
