package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Five stars showing a rating from 0 to 5 (rounded to whole stars). Tapping a star sets the
 * rating to it and tells the listener.
 */
class RatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var listener: ((Double) -> Unit)? = null

    /**
     * The rating shown, 0 to 5.
     */
    var rating: Double = 0.0
        private set

    init {
        orientation = HORIZONTAL
        for (star in 1..STARS) {
            addView(TextView(context).apply {
                textSize = 28f
                gravity = Gravity.CENTER
                contentDescription = star.toString()
                setOnClickListener { setRating(star.toDouble(), true) }
            })
        }
        showRating()
    }

    /**
     * Shows [rating] (null as 0); with [notify] the listener hears of it.
     */
    @JvmOverloads
    fun setRating(rating: Double?, notify: Boolean = false) {
        this.rating = (rating ?: 0.0).coerceIn(0.0, STARS.toDouble())
        showRating()
        if (notify) listener?.invoke(this.rating)
    }

    fun setOnRatingChangedListener(listener: ((Double) -> Unit)?) {
        this.listener = listener
    }

    private fun showRating() {
        val full = Math.round(rating).toInt()
        for (index in 0 until childCount) {
            (getChildAt(index) as TextView).text = if (index < full) FULL_STAR else EMPTY_STAR
        }
    }

    private companion object {
        const val STARS = 5
        const val FULL_STAR = "\u2605"
        const val EMPTY_STAR = "\u2606"
    }
}
