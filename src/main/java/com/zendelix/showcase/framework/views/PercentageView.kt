package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A bar filled to a percentage, with the percentage written after it. A label (for example the
 * number of stars) may come from `android:text` in a layout and stands before the bar.
 */
class PercentageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val label = TextView(context)
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val percentText = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        bar.max = 100
        attrs?.let {
            val values = context.obtainStyledAttributes(it, intArrayOf(android.R.attr.text))
            label.text = values.getText(0)
            values.recycle()
        }
        if (!label.text.isNullOrEmpty()) {
            addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        addView(bar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(percentText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setPercentage(0)
    }

    /**
     * Fills the bar to [percentage] (kept between 0 and 100) and writes it.
     */
    fun setPercentage(percentage: Int) {
        val value = percentage.coerceIn(0, 100)
        bar.progress = value
        percentText.text = "$value %"
    }
}
