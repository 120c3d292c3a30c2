package app.text

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Reading texts the server writes in HTML.
 */
object HtmlTextUtils {

    /**
     * The HTML as styled text (paragraphs and line breaks kept, tags applied).
     */
    @JvmStatic
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
