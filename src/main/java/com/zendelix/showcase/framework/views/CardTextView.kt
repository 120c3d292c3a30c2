/*
 * The card background, padding and text colour are set in code at construction, and setRadius and
 * setImageResource change them afterwards.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils

/**
 * A label on a white card with rounded corners and an optional icon before the text.
 */
class CardTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * Kept as a field so setRadius can change the corners of the drawable already set as
     * background.
     */
    private val card = GradientDrawable().apply { setColor(ContextCompat.getColor(context, R.color.oa_white)) }

    init {
        background = card
        val horizontal = DimensionUtils.dpToPx(context, 8f)
        val vertical = DimensionUtils.dpToPx(context, 4f)
        setPadding(horizontal, vertical, horizontal, vertical)
        setTextColor(ContextCompat.getColor(context, R.color.oa_black))
    }

    fun setRadius(radius: Float) {
        card.cornerRadius = radius
    }

    /**
     * The icon goes on the start side, before the text in either reading direction, and any other
     * compound drawables are cleared.
     */
    fun setImageResource(@DrawableRes resId: Int) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0)
    }
}
