package com.zendelix.framework.views.rangebar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import widgets.OnRangeBarChangeListener
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A bar with [tickCount] ticks and two thumbs the user drags to pick a range of ticks; the left
 * thumb never passes the right one. The listener is told the tick indices after each move.
 */
class RangeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var listener: OnRangeBarChangeListener? = null
    private var tickCount = 2
    private var tickHeight = 0f
    private var barWeight = 2f
    private var connectingLineWeight = 4f
    private var thumbRadius = 12f
    private var thumbColorNormal = Color.DKGRAY
    private var thumbColorPressed = Color.DKGRAY
    private var leftLabel: String? = null
    private var leftLabelColor = Color.WHITE
    private var rightThumb: Bitmap? = null
    private var pinsEnabled = true

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLUE }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    var leftIndex = 0
        private set
    var rightIndex = 1
        private set

    private var dragging: Int = NONE

    // A drag that starts on both thumbs at one index takes the thumb of the side it first moves to.
    private var undecided = false

    fun setOnRangeBarChangeListener(listener: OnRangeBarChangeListener?) {
        this.listener = listener
    }

    fun setConnectingLineColor(color: Int) = redraw { linePaint.color = color }
    fun setBarColor(color: Int) = redraw { barPaint.color = color }
    fun setTickHeight(height: Float) = redraw { tickHeight = height }
    fun setConnectingLineWeight(weight: Float) = redraw { connectingLineWeight = weight }
    fun setBarWeight(weight: Float) = redraw { barWeight = weight }
    fun setThumbColorNormal(color: Int) = redraw { thumbColorNormal = color }
    fun setThumbColorPressed(color: Int) = redraw { thumbColorPressed = color }
    fun setThumbRadius(radius: Float) = redraw { thumbRadius = radius }
    fun setLeftThumbLabel(label: String?, color: Int) = redraw { leftLabel = label; leftLabelColor = color }
    fun setRightThumb(bitmap: Bitmap?) = redraw { rightThumb = bitmap }
    fun setPinsEnabled(enabled: Boolean) = redraw { pinsEnabled = enabled }

    /**
     * Sets the number of ticks and puts the thumbs at both ends.
     */
    fun setTickCount(count: Int) {
        tickCount = count.coerceAtLeast(2)
        leftIndex = 0
        rightIndex = tickCount - 1
        invalidate()
    }

    fun getTickCount(): Int = tickCount

    /**
     * Puts the thumbs at [left] and [right] and tells the listener.
     */
    fun setRangeIndices(left: Int, right: Int) {
        leftIndex = left.coerceIn(0, tickCount - 1)
        rightIndex = right.coerceIn(leftIndex, tickCount - 1)
        invalidate()
        listener?.onRangeChanged(this, leftIndex, rightIndex)
    }

    private inline fun redraw(change: () -> Unit) {
        change()
        invalidate()
    }

    private fun barStart() = paddingLeft + thumbRadius * 2
    private fun barEnd() = width - paddingRight - thumbRadius * 2
    private fun xOf(index: Int) = barStart() + (barEnd() - barStart()) * index / (tickCount - 1)
    private fun indexOf(x: Float) = (((x - barStart()) / (barEnd() - barStart())) * (tickCount - 1)).roundToInt().coerceIn(0, tickCount - 1)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (thumbRadius * 6).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height / 2f
        barPaint.strokeWidth = barWeight
        canvas.drawLine(barStart(), y, barEnd(), y, barPaint)
        if (tickHeight > 0) {
            for (i in 0 until tickCount) canvas.drawLine(xOf(i), y - tickHeight / 2, xOf(i), y + tickHeight / 2, barPaint)
        }
        linePaint.strokeWidth = connectingLineWeight
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, linePaint)
        drawThumb(canvas, xOf(leftIndex), y, dragging == LEFT)
        leftLabel?.let {
            labelPaint.color = leftLabelColor
            labelPaint.textSize = thumbRadius * 1.5f
            canvas.drawText(it, xOf(leftIndex), y + labelPaint.textSize / 3, labelPaint)
        }
        val bitmap = rightThumb
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, xOf(rightIndex) - bitmap.width / 2f, y - bitmap.height / 2f, null)
        } else {
            drawThumb(canvas, xOf(rightIndex), y, dragging == RIGHT)
        }
    }

    private fun drawThumb(canvas: Canvas, x: Float, y: Float, pressed: Boolean) {
        thumbPaint.color = if (pressed) thumbColorPressed else thumbColorNormal
        canvas.drawCircle(x, y, if (pinsEnabled && pressed) thumbRadius * 1.5f else thumbRadius * 1.2f, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = if (abs(event.x - xOf(leftIndex)) <= abs(event.x - xOf(rightIndex))) LEFT else RIGHT
                undecided = leftIndex == rightIndex
                parent?.requestDisallowInterceptTouchEvent(true)
                invalidate()
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val index = indexOf(event.x)
                if (undecided && index != leftIndex) {
                    dragging = if (index > rightIndex) RIGHT else LEFT
                    undecided = false
                }
                val changed = when (dragging) {
                    LEFT -> index.coerceAtMost(rightIndex).let { new -> (new != leftIndex).also { leftIndex = new } }
                    RIGHT -> index.coerceAtLeast(leftIndex).let { new -> (new != rightIndex).also { rightIndex = new } }
                    else -> false
                }
                if (changed) listener?.onRangeChanged(this, leftIndex, rightIndex)
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    dragging = NONE
                    performClick()
                }
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                dragging = NONE
                invalidate()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private companion object {
        const val NONE = 0
        const val LEFT = 1
        const val RIGHT = 2
    }
}
