package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A section title: bold text.
 */
class TitleView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        setTypeface(typeface, Typeface.BOLD)
    }
}
