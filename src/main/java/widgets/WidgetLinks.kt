package widgets

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * Opens the web address of a page widget in the browser.
 */
internal fun Fragment.openWidgetUrl(url: String?) {
    if (url.isNullOrEmpty()) return
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
