package utils

import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * Shows [text] (which may hold simple HTML markup, as the content's texts do) and makes the view
 * visible; an empty text hides it.
 */
fun TextView.applyText(text: String?) {
    if (text.isNullOrBlank()) {
        visibility = View.GONE
        return
    }
    setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT).trim())
    visibility = View.VISIBLE
}
