package dialogutils

import android.content.Context
import android.text.Html
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import app.dialog.BaseDialog

/**
 * Texts and numbers of a dialog read from its resources and theme.
 */
object TextResources {

    /**
     * The float the theme gives [attr], or [defaultValue] when it gives none.
     */
    fun resolveFloat(context: Context, @AttrRes attr: Int, defaultValue: Float): Float {
        val values = context.theme.obtainStyledAttributes(intArrayOf(attr))
        try {
            return values.getFloat(0, defaultValue)
        } finally {
            values.recycle()
        }
    }

    /**
     * The string [res] of the dialog's context, read as HTML when [html] is set; null for no id.
     */
    fun resolveText(dialog: BaseDialog, @StringRes res: Int?, html: Boolean = false): CharSequence? {
        val text = res?.let { dialog.context.getText(it) } ?: return null
        return if (html) Html.fromHtml(text.toString()) else text
    }
}
