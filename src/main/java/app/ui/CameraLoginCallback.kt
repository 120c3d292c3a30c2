/*
 * Picks the screen to show after a login check: a logged-in user gets the image picker, anyone
 * else gets an alert dialog with OK and Cancel. Both outcomes go through the owning fragment's
 * showFragment.
 */
package app.ui

import com.zendelix.navigation.R
import dialogs.AlertDialogFragment
import app.edit.ImagePickerFragment

class CameraLoginCallback(private val fragment: TrackRecorderModuleFragment) : (Boolean) -> Unit {

    /**
     * This is the function-type entry point, so the class can be passed wherever a (Boolean) ->
     * Unit callback is expected; it only delegates.
     */
    override fun invoke(loggedIn: Boolean) {
        onLoginStateChanged(loggedIn)
    }

    fun onLoginStateChanged(loggedIn: Boolean) {
        if (loggedIn) {
            fragment.showFragment(
                ImagePickerFragment.newInstance(),
                ImagePickerFragment::class.java.name
            )
        } else {
            // The dialog is shown under a fixed tag and only sets the button labels; no button
            // actions are attached here.
            fragment.showFragment(
                AlertDialogFragment
                    .builder()
                    .title(fragment.getString(R.string.alert_tracking_login_before_photo_head))
                    .message(fragment.getString(R.string.alert_tracking_login_before_photo_text))
                    .positiveButton(fragment.getString(R.string.ok))
                    .negativeButton(fragment.getString(R.string.cancel))
                    .build(), "camera_not_logged_in_dialog"
            )
        }
    }
}
