/*
 * The button paints its own track and fill in onDraw and lets the text view draw the label on top.
 * setPercentage stores the clamped value, updates the label and asks for a redraw.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils

/**
 * A rounded button that shows how far something got: filled up to the percentage, with the
 * percentage as its text.
 */
class ProgressIndicatorButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var percentage = 0

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.oa_gray_background) }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.oa_blue_gray) }
    private val bounds = RectF()

    init {
        gravity = Gravity.CENTER
        setPercentage(0)
    }

    /**
     * Shows [percentage] (clamped to 0..100).
     */
    fun setPercentage(percentage: Int) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.percentage = percentage.coerceIn(0, 100)
        text = context.getString(R.string.progress_percentage, this.percentage)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Track and fill are painted before super.onDraw, so the label is drawn over them.
        val radius = DimensionUtils.dpToPx(context, 15f).toFloat()
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(bounds, radius, radius, trackPaint)
        if (percentage > 0) {
            canvas.save()
            // The fill is the full rounded shape cut off at the percentage: at width 200 and 40 %,
            // the clip ends at x = 80, so the left corners stay round and the right edge is
            // straight.
            canvas.clipRect(0f, 0f, width * percentage / 100f, height.toFloat())
            canvas.drawRoundRect(bounds, radius, radius, fillPaint)
            // Restoring drops the clip before the text is drawn.
            canvas.restore()
        }
        super.onDraw(canvas)
    }
}
