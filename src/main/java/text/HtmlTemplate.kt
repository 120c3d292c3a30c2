package text

import android.content.Context
import androidx.annotation.StringRes
import app.text.HtmlTextUtils

/**
 * An HTML text with placeholders such as `{login}`, filled in and turned into styled text.
 */
class HtmlTemplate private constructor(private var html: String) {

    fun replace(placeholder: String, value: String): HtmlTemplate = apply { html = html.replace(placeholder, value) }

    fun build(): CharSequence = HtmlTextUtils.fromHtml(html)

    companion object {
        @JvmStatic
        fun forString(context: Context, @StringRes template: Int): HtmlTemplate = HtmlTemplate(context.getString(template))
    }
}
