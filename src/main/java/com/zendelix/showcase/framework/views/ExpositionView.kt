package com.zendelix.showcase.framework.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.zendelix.sdk.objects.ooi.Exposition
import ec.DimensionUtils
import kotlin.math.min

/**
 * A compass rose of the eight directions a slope can face, north at the top; the given
 * directions are filled, the others outlined.
 */
open class ExpositionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val selected = mutableSetOf<Exposition>()
    private val filled = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF2E7D32.toInt(); style = Paint.Style.FILL }
    private val empty = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFE0E0E0.toInt(); style = Paint.Style.FILL }
    private val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF757575.toInt(); style = Paint.Style.STROKE; strokeWidth = 2f }
    private val bounds = RectF()

    /**
     * The directions shown filled.
     */
    val expositions: Set<Exposition>
        get() = selected.toSet()

    /**
     * Shows [expositions] filled; with [redraw] the view is drawn again at once.
     */
    open fun setExpositions(expositions: Set<Exposition>, redraw: Boolean) {
        selected.clear()
        selected.addAll(expositions)
        if (redraw) invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val preferred = DimensionUtils.dpToPx(context, 120f)
        val size = min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec))
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        bounds.set(0f, 0f, size, size)
        bounds.offset(paddingLeft + (width - paddingLeft - paddingRight - size) / 2, paddingTop + (height - paddingTop - paddingBottom - size) / 2)
        Exposition.values().forEach { exposition ->
            val start = startAngle(exposition)
            canvas.drawArc(bounds, start, SWEEP, true, if (exposition in selected) filled else empty)
            canvas.drawArc(bounds, start, SWEEP, true, outline)
        }
    }

    /**
     * The direction whose sector holds the point ([x], [y]) of this view; null at the centre.
     */
    protected fun expositionAt(x: Float, y: Float): Exposition? {
        val dx = x - width / 2f
        val dy = y - height / 2f
        if (dx == 0f && dy == 0f) return null
        // Degrees clockwise from north; each sector spans 45° centred on its direction.
        val clockwise = (Math.toDegrees(Math.atan2(dx.toDouble(), -dy.toDouble())) + 360.0 + SWEEP / 2) % 360.0
        return Exposition.values()[(clockwise / SWEEP).toInt() % Exposition.values().size]
    }

    private fun startAngle(exposition: Exposition): Float =
        // Canvas angles run clockwise from east: north is at -90°.
        -90f + exposition.ordinal * SWEEP - SWEEP / 2

    companion object {
        private const val SWEEP = 45f
    }
}
