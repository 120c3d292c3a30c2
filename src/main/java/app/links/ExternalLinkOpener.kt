package app.links

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.zendelix.zugspitzregion.R

/**
 * Opens a link in the app that shows it (the browser for web pages).
 */
object ExternalLinkOpener {

    @JvmStatic
    fun open(fragment: Fragment, url: String) {
        val context = fragment.context ?: return
        try {
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.p3_no_app_for_link, Toast.LENGTH_SHORT).show()
        }
    }
}
