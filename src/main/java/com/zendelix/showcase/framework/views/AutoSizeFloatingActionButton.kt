package com.zendelix.showcase.framework.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zendelix.zugspitzregion.R

/**
 * A floating action button that can carry a badge dot in its top end corner.
 */
class AutoSizeFloatingActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FloatingActionButton(context, attrs) {

    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.accent)
    }

    init {
        // Clickable only once it has a listener of its own: a tap on the speed dial's main button
        // goes on to the dial, which carries the listener (MapFragment sets it there).
        isClickable = false
    }

    var showBadge: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showBadge) {
            val radius = width / 8f
            canvas.drawCircle(width - radius * 2, radius * 2, radius, badgePaint)
        }
    }
}
