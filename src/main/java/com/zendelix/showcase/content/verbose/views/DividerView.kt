package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils

/**
 * A thin horizontal line between two parts of a page, optionally kept clear of the start or the
 * end edge by the page margin.
 */
class DividerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var insetStart = false
    private var insetEnd = false

    constructor(context: Context, insetStart: Boolean, insetEnd: Boolean) : this(context) {
        this.insetStart = insetStart
        this.insetEnd = insetEnd
    }

    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.oa_gray_divider) }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            maxOf(1, DimensionUtils.dpToPx(context, 1f))
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val margin = DimensionUtils.dpToPx(context, 16f).toFloat()
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        val left = if (if (rtl) insetEnd else insetStart) margin else 0f
        val right = width - if (if (rtl) insetStart else insetEnd) margin else 0f
        canvas.drawRect(left, 0f, right, height.toFloat(), paint)
    }
}
