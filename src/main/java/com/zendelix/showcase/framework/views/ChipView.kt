/*
 * The chip is a horizontal row of three fixed children (icon, text, close button) over one
 * GradientDrawable. The setters change those children or that drawable in place. The icon and
 * close button start hidden and appear only through setIcon and setCloseable.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils

/**
 * A rounded chip: an optional icon, a text and an optional close button, on a filled background
 * with an optional outline.
 */
class ChipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Shadows the inherited background property within this class, so setColor and setOutlineColor
     * change this drawable, which init installs as the background.
     */
    private val background = GradientDrawable().apply {
        cornerRadius = DimensionUtils.dpToPx(context, 16f).toFloat()
        setColor(ContextCompat.getColor(context, R.color.oa_gray_b7))
    }
    private val iconView = ImageView(context).apply { isVisible = false }
    private val textView = TextView(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private val closeView = ImageView(context).apply {
        setImageResource(R.drawable.ic_close_chip)
        isVisible = false
    }

    /**
     * Children are added in this order, so the icon sits before the text and the close button
     * after it.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = DimensionUtils.dpToPx(context, 32f)
        setBackground(background)
        addView(iconView)
        addView(textView)
        addView(closeView)
        val horizontal = DimensionUtils.dpToPx(context, 12f)
        setChipPadding(horizontal, 0, horizontal, 0)
        // A layout may give the chip its text with android:text.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            // Text from android:text replaces the empty default; without the attribute getText
            // gives null and nothing changes.
            getText(0)?.let { textView.text = it }
            recycle()
        }
    }

    fun setChipPadding(left: Int, top: Int, right: Int, bottom: Int) {
        setPadding(left, top, right, bottom)
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    fun setHtmlText(html: String?) {
        // Null clears the text; otherwise the HTML markup becomes styled text.
        textView.text = html?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) }
    }

    fun setTextColorRes(@ColorRes colorRes: Int) {
        textView.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    fun setColor(@ColorInt color: Int) {
        background.setColor(color)
    }

    fun setColorRes(@ColorRes colorRes: Int) {
        setColor(ContextCompat.getColor(context, colorRes))
    }

    fun setOutlineColor(@ColorInt color: Int) {
        // The stroke width is always 1dp; each call replaces the previous outline colour.
        background.setStroke(DimensionUtils.dpToPx(context, 1f), color)
    }

    fun setOutlineColorRes(@ColorRes colorRes: Int) {
        setOutlineColor(ContextCompat.getColor(context, colorRes))
    }

    fun setIcon(icon: Drawable?, size: Int) {
        iconView.setImageDrawable(icon)
        // size is in pixels and is used for both width and height; a null icon hides the view but
        // still gets these layout params.
        iconView.layoutParams = LayoutParams(size, size)
        iconView.isVisible = icon != null
    }

    fun setCloseable(closeable: Boolean) {
        closeView.isVisible = closeable
    }

    fun setOnCloseClickListener(listener: OnClickListener?) {
        closeView.setOnClickListener(listener)
        // A non-null listener makes the button clickable, but clearing the listener does not undo
        // that, so it is done here.
        if (listener == null) closeView.isClickable = false
    }
}
