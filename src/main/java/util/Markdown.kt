package util

import android.text.method.LinkMovementMethod
import android.text.TextUtils
import android.widget.TextView
import androidx.core.text.HtmlCompat

private val LINK = Regex("""\[([^\]]+)]\(([^)\s]+)\)""")
private val BOLD = Regex("""\*\*(.+?)\*\*""")
private val ITALIC = Regex("""(?<![*\w])\*(?!\s)(.+?)(?<!\s)\*(?![*\w])""")

/**
 * Shows [markdown] formatted: **bold**, *italic*, [links](https://...) (which can be tapped),
 * paragraphs and line breaks. Null or empty text empties the view.
 */
fun TextView?.setMarkdown(markdown: String?) {
    this ?: return
    if (markdown.isNullOrEmpty()) {
        text = null
        return
    }
    var html = TextUtils.htmlEncode(markdown)
    html = LINK.replace(html) { "<a href=\"${it.groupValues[2]}\">${it.groupValues[1]}</a>" }
    html = BOLD.replace(html) { "<b>${it.groupValues[1]}</b>" }
    html = ITALIC.replace(html) { "<i>${it.groupValues[1]}</i>" }
    html = html.replace("\r\n", "\n").split(Regex("\n{2,}")).joinToString("") { "<p>${it.replace("\n", "<br>")}</p>" }
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT).trimEnd()
    if (LINK.containsMatchIn(markdown)) {
        movementMethod = LinkMovementMethod.getInstance()
    }
}
