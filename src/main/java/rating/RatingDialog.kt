package rating

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.zendelix.navigation.R

/**
 * After a good review of the user's own, asks once whether they'd also rate the app in the app
 * store; yes opens the app's store page.
 */
object RatingDialog {

    private const val PREFERENCES = "rating_dialog"
    private const val KEY_SHOWN = "shown"

    @JvmStatic
    fun show(activity: Activity?) {
        activity ?: return
        val preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        if (preferences.getBoolean(KEY_SHOWN, false)) return
        preferences.edit().putBoolean(KEY_SHOWN, true).apply()
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_app_title)
            .setMessage(R.string.rate_app_text)
            .setPositiveButton(R.string.yes) { _, _ ->
                val page = Uri.parse("market://details?id=" + activity.packageName)
                activity.startActivity(Intent(Intent.ACTION_VIEW, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }
}
