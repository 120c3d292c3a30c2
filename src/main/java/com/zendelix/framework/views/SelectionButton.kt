package com.zendelix.framework.views

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import ec.DimensionUtils

/**
 * A row that opens a choice: an optional icon at the start, a title with the current choice
 * below it (the sub-text), and an optional count at the end. The title comes from
 * `android:text` in a layout.
 */
class SelectionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val icon = ImageView(context).apply { visibility = View.GONE }
    private val title = TextView(context).apply { typeface = Typeface.DEFAULT_BOLD }
    private val subText = TextView(context).apply { visibility = View.GONE }
    private val count = TextView(context).apply { visibility = View.GONE }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        isFocusable = true
        val padding = DimensionUtils.dpToPx(context, 12f)
        setPadding(padding, padding, padding, padding)
        val iconSize = DimensionUtils.dpToPx(context, 24f)
        addView(icon, LayoutParams(iconSize, iconSize).apply { marginEnd = padding })
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(title)
            addView(subText)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(count)
        attrs?.let {
            val values = context.obtainStyledAttributes(it, intArrayOf(android.R.attr.text))
            title.text = values.getText(0)
            values.recycle()
        }
    }

    val text: CharSequence
        get() = title.text

    val subTextValue: CharSequence?
        get() = subText.text.takeIf { subText.visibility == View.VISIBLE && it.isNotEmpty() }

    fun setText(text: CharSequence?) {
        title.text = text
    }

    fun setText(@StringRes textRes: Int) {
        title.setText(textRes)
    }

    /**
     * The current choice below the title; null or empty hides it, or shows the empty hint if one
     * is set.
     */
    fun setSubText(text: CharSequence?) {
        subText.text = text
        subText.visibility = if (text.isNullOrEmpty() && subText.hint.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Shown below the title, in the hint colour, while there is no choice.
     */
    fun setEmptyHint(hint: CharSequence?) {
        subText.hint = hint
        setSubText(subText.text)
    }

    fun setStartImage(@DrawableRes drawableRes: Int) {
        setImage(ContextCompat.getDrawable(context, drawableRes), null)
    }

    /**
     * The icon at the start, tinted with [tint] when one is given; null hides it.
     */
    fun setImage(drawable: Drawable?, @ColorInt tint: Int?) {
        val shown = drawable?.let { DrawableCompat.wrap(it.mutate()) }
        if (shown != null && tint != null) DrawableCompat.setTint(shown, tint)
        icon.setImageDrawable(shown)
        icon.visibility = if (shown == null) View.GONE else View.VISIBLE
    }

    fun setIcon(drawable: Drawable?, @ColorInt tint: Int?) = setImage(drawable, tint)

    /**
     * A count at the end, read out as [description].
     */
    fun setCountText(text: String?, description: CharSequence?) {
        count.text = text
        count.contentDescription = description
        count.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
