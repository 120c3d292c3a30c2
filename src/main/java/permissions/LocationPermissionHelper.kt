/*
 * Checks first whether either location permission is already held and answers at once; otherwise
 * it adds a RequestFragment with no view as a child of the calling screen, which asks the system,
 * passes the answer to the callback it was given and then removes itself.
 */
package permissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Asks for the device's location (fine and coarse) on behalf of a screen and hands the answer to a
 * callback: true when granted, false when denied.
 */
object LocationPermissionHelper {

    private const val TAG = "location_permission_request"
    private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @JvmStatic
    fun request(fragment: Fragment, callback: (Boolean?) -> Unit) {
        val context = fragment.context ?: return
        // Coarse location alone is enough: when either permission is granted, the callback gets
        // true without asking.
        if (PERMISSIONS.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            callback(true)
            return
        }
        // A screen that is not attached or has saved its state cannot commit the transaction, and
        // a request already pending is not added twice; in these cases this callback is never
        // called.
        if (!fragment.isAdded || fragment.isStateSaved || fragment.childFragmentManager.findFragmentByTag(TAG) != null) {
            return
        }
        fragment.childFragmentManager.beginTransaction()
            .add(RequestFragment().also { it.callback = callback }, TAG)
            .commit()
    }

    /**
     * Shows the system's question once it is added and reports the answer.
     */
    class RequestFragment : Fragment() {

        internal var callback: ((Boolean?) -> Unit)? = null

        @Suppress("DEPRECATION")
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Only on first creation, so a recreated request fragment does not ask a second time.
            if (savedInstanceState == null) {
                requestPermissions(PERMISSIONS, REQUEST_CODE)
            }
        }

        @Suppress("DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            // True when any of the two entries was granted; an empty result gives false.
            callback?.invoke(grantResults.any { it == PackageManager.PERMISSION_GRANTED })
            callback = null
            // State loss is allowed because the answer may arrive after the parent has saved its
            // state.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }

        private companion object {
            const val REQUEST_CODE = 4711
        }
    }
}
