package pe

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.text.HtmlCompat
import ec.DimensionUtils

/**
 * Sets texts on text views and draws texts as badges.
 */
object TextViewUtils {

    /**
     * Sets [text] (null as empty) unless the view already shows it, so an edit field keeps its
     * cursor when the same text comes again.
     */
    @JvmStatic
    fun setText(textView: TextView?, text: CharSequence?) {
        textView ?: return
        val value = text ?: ""
        if (textView.text.toString() != value.toString()) {
            textView.text = value
        }
    }

    @JvmStatic fun setEditText(textView: TextView?, text: CharSequence?) = setText(textView, text)
    @JvmStatic fun setTextSafely(textView: TextView?, text: CharSequence?) = setText(textView, text)
    @JvmStatic fun updateText(textView: TextView?, text: CharSequence?) = setText(textView, text)
    @JvmStatic fun bindText(textView: TextView?, text: CharSequence?) = setText(textView, text)

    /**
     * Shows [text] as a rounded badge: [backgroundColor] behind it, in [foregroundColor], after a
     * dot in [dotColor] and inside a border in [borderColor]; -1 leaves out the dot or the border.
     */
    @JvmStatic
    fun applyBadge(
        context: Context, textView: TextView, text: String, @ColorInt backgroundColor: Int,
        @ColorInt foregroundColor: Int, @ColorInt dotColor: Int, @ColorInt borderColor: Int
    ) = badge(context, textView, text, backgroundColor, foregroundColor, dotColor, borderColor, 14f, 8f)

    /**
     * The same badge, smaller and without a border.
     */
    @JvmStatic
    fun applySmallBadge(
        context: Context, textView: TextView, text: String, @ColorInt backgroundColor: Int,
        @ColorInt foregroundColor: Int, @ColorInt dotColor: Int
    ) = badge(context, textView, text, backgroundColor, foregroundColor, dotColor, -1, 11f, 4f)

    private fun badge(
        context: Context, textView: TextView, text: String, backgroundColor: Int, foregroundColor: Int,
        dotColor: Int, borderColor: Int, textSizeSp: Float, paddingDp: Float
    ) {
        val content = SpannableStringBuilder()
        if (dotColor != -1) {
            content.append("\u25CF ")
            content.setSpan(ForegroundColorSpan(dotColor), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        content.append(text)
        textView.text = content
        textView.setTextColor(foregroundColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
        val horizontal = DimensionUtils.dpToPx(context, paddingDp)
        val vertical = DimensionUtils.dpToPx(context, paddingDp / 2)
        textView.setPadding(horizontal, vertical, horizontal, vertical)
        textView.background = GradientDrawable().apply {
            cornerRadius = DimensionUtils.dpToPxFloat(context, 4f)
            setColor(backgroundColor)
            if (borderColor != -1) {
                setStroke(DimensionUtils.dpToPx(context, 1f), borderColor)
            }
        }
    }
}

/**
 * Shows [html] (null as empty) with its markup applied.
 */
fun TextView.setHtmlText(html: String?) {
    text = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
}

fun TextView.setTextValue(value: CharSequence?) = TextViewUtils.setText(this, value)
