package com.zendelix.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Lays its children out in rows, left to right, starting a new row where the next child does not
 * fit. [setColumnPadding] is the space between two children in a row, [setRowPadding] the space
 * between rows; the gravity's horizontal part places each row.
 */
open class TagCloudView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    private var rowPadding = 0f
    private var columnPadding = 0f
    private var gravity = Gravity.START

    fun setRowPadding(padding: Float) {
        rowPadding = padding
        requestLayout()
    }

    fun setColumnPadding(padding: Float) {
        columnPadding = padding
        requestLayout()
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
        requestLayout()
    }

    /**
     * The visible children in rows for the given width available to them.
     */
    private fun rows(availableWidth: Int): List<List<View>> {
        val rows = mutableListOf<MutableList<View>>()
        var rowWidth = 0
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == View.GONE) continue
            val width = child.measuredWidth
            val row = rows.lastOrNull()
            if (row == null || rowWidth + columnPadding + width > availableWidth) {
                rows += mutableListOf(child)
                rowWidth = width
            } else {
                row += child
                rowWidth += (columnPadding + width).toInt()
            }
        }
        return rows
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else MeasureSpec.getSize(widthMeasureSpec)
        val rows = rows(maxWidth - paddingLeft - paddingRight)
        var height = 0
        var width = 0
        rows.forEachIndexed { index, row ->
            height += row.maxOf { it.measuredHeight } + if (index > 0) rowPadding.toInt() else 0
            width = max(width, row.sumOf { it.measuredWidth } + (columnPadding * (row.size - 1)).toInt())
        }
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val available = r - l - paddingLeft - paddingRight
        var top = paddingTop
        for (row in rows(available)) {
            val rowWidth = row.sumOf { it.measuredWidth } + (columnPadding * (row.size - 1)).toInt()
            var left = paddingLeft + when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL -> (available - rowWidth) / 2
                Gravity.RIGHT, Gravity.END -> available - rowWidth
                else -> 0
            }
            val rowHeight = row.maxOf { it.measuredHeight }
            for (child in row) {
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
                left += (child.measuredWidth + columnPadding).toInt()
            }
            top += (rowHeight + rowPadding).toInt()
        }
    }
}
