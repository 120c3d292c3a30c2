package widgets

import android.widget.TextView
import util.ColorUtils

/**
 * Sets [text] only when it differs from what the view shows, so the cursor and any listeners are
 * left alone when nothing changed. Null counts as empty.
 */
fun setTextIfChanged(textView: TextView?, text: CharSequence?) {
    textView ?: return
    val newText = text ?: ""
    if (textView.text.toString() != newText.toString()) {
        textView.text = newText
    }
}

/**
 * A colour from its "#rrggbb" text, black when there is none or it can't be read.
 */
fun colorFromString(value: String?): Int = ColorUtils.toColor(value)
