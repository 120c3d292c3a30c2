/*
 * Renders a single text view as a colored badge for short property labels. The constructor
 * inflates view_property, applies an optional pixel text size from the PropertyView styleable and
 * opts the text view out of force-dark on Android Q and later. Every show helper resolves its text
 * and colors and then calls showBadge, which clears the old text and hands styling to
 * TextViewUtils, choosing the small or regular badge by useSmallLayout.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.zendelix.zugspitzregion.R

import pe.TextViewUtils

class PropertyView : LinearLayout {
    private val textView: TextView

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_property, this)

        textView = findViewById(R.id.property_text_view)

        // defStyleAttr is passed through so a theme style can supply the attribute; the finally
        // block recycles the TypedArray even if reading it throws.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.PropertyView, defStyleAttr, 0)
        try {
            // Contrary to the name, this is not DP
            val textSize = typedArray.getDimensionPixelSize(0, 0)
            // The default of 0 means the attribute was not set, and then the layout's own text
            // size is kept; the value is already in pixels, hence COMPLEX_UNIT_PX.
            if (textSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        } finally {
            typedArray.recycle()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Keeps the system's force-dark mode from recoloring the badge, whose colors come from
            // the showBadge arguments.
            textView.isForceDarkAllowed = false
        }
    }

    /**
     * @param borderColor can be set to support colored border when using the large layout
     */
    fun showBadge(
        text: String, @ColorInt backgroundColor: Int, @ColorInt foregroundColor: Int,
        useSmallLayout: Boolean = false, @ColorInt dotColor: Int = -1,
        @ColorInt borderColor: Int = -1
    ) {
        clearText()
        // The small badge receives no borderColor, so a border is only possible with the regular
        // layout; the -1 defaults for dot and border are passed through unchanged.
        if (useSmallLayout) {
            TextViewUtils.applySmallBadge(context, textView, text, backgroundColor, foregroundColor, dotColor)
        } else {
            TextViewUtils.applyBadge(context, textView, text, backgroundColor, foregroundColor, dotColor, borderColor)
        }
    }

    fun showResourceWithDot(@StringRes textResourceId: Int, @ColorInt dotColor: Int, useSmallLayout: Boolean = false) {
        showBadge(
            this.resources.getString(textResourceId),
            ContextCompat.getColor(this.context, R.color.oa_gray_divider),
            ContextCompat.getColor(this.context, com.zendelix.navigation.R.color.oa_black),
            useSmallLayout = useSmallLayout,
            dotColor = dotColor
        )
    }

    fun clearText() {
        textView.text = ""
    }

    fun showResourceColored(
        @StringRes textResourceId: Int, @ColorInt backgroundColor: Int, @ColorInt foregroundColor: Int,
        useSmallLayout: Boolean = false
    ) {
        showBadge(
            this.resources.getString(textResourceId),
            backgroundColor,
            foregroundColor,
            useSmallLayout
        )
    }

    fun showText(text: String, @ColorInt backgroundColor: Int, @ColorInt foregroundColor: Int) {
        showBadge(text, backgroundColor, foregroundColor)
    }

    /**
     * Uses the oa_gray_divider background and oa_black foreground, the same pair
     * showResourceWithDot uses.
     */
    fun showDefaultText(text: String, useSmallLayout: Boolean) {
        showBadge(text,
            ContextCompat.getColor(this.context, R.color.oa_gray_divider),
            ContextCompat.getColor(this.context, com.zendelix.navigation.R.color.oa_black),
            useSmallLayout)
    }

    fun showSmallText(text: String, @ColorInt backgroundColor: Int, @ColorInt foregroundColor: Int, useSmallLayout: Boolean) {
        showBadge(text, backgroundColor, foregroundColor, useSmallLayout)
    }

    fun showResource(@StringRes textResourceId: Int, useSmallLayout: Boolean = false) {
        showDefaultText(this.resources.getString(textResourceId), useSmallLayout)
    }
}
