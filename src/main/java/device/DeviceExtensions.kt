package device

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import util.DeviceUtils

/**
 * Hides the soft keyboard of [activity], from [view] or the focused view.
 */
fun hideKeyboard(activity: Activity?, view: View?) {
    activity ?: return
    val token = (view ?: activity.currentFocus ?: activity.window?.decorView)?.windowToken ?: return
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(token, 0)
}

/**
 * Whether the app is shown in its dark theme.
 */
fun Context.isNightModeEnabled(): Boolean = DeviceUtils.isDarkTheme(this)
