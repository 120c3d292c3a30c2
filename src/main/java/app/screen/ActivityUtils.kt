package app.screen

import android.app.Activity
import android.view.inputmethod.InputMethodManager

/**
 * Tidying up the activity around system screens.
 */
object ActivityUtils {

    /**
     * After the share sheet was opened: the keyboard is hidden, so it does not pop up over the page
     * when the user comes back.
     */
    @JvmStatic
    fun afterShare(activity: Activity?) {
        activity ?: return
        val focus = activity.currentFocus ?: return
        val manager = activity.getSystemService(InputMethodManager::class.java) ?: return
        manager.hideSoftInputFromWindow(focus.windowToken, 0)
    }
}
