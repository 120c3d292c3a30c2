/*
 * Stacks a main floating action button with optional smaller buttons. Each smaller button is
 * either bare or sits in a row with a label card. The main button is added in the init block and
 * stays the last child, because every mini button or row is inserted at index childCount - 1, just
 * before it; removeMiniFabs and miniFabCount depend on that. After each change updateFabGravity
 * realigns the main button. It is end-aligned when labelled rows exist so it lines up with their
 * buttons, centered otherwise, and vertically centered in horizontal mode.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.zendelix.navigation.R
import ec.dpToPx
import ec.dpToPxInt

class SpeedDialFabButton(
        context: Context,
        attrs: AttributeSet?) :
        LinearLayout(context, attrs) {

    val fabButton: AutoSizeFloatingActionButton = AutoSizeFloatingActionButton(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.BOTTOM
        // Turning off clipping lets children draw beyond their bounds and this layout's padding.
        clipChildren = false
        clipToPadding = false

        fabButton.scaleType = ImageView.ScaleType.CENTER
        setFabBackgroundColorRes(R.color.customer_colors__group_a)
        fabButton.setImageResource(com.zendelix.zugspitzregion.R.drawable.ic_overflow_group_a_24dp)
        // Below API level Q this does nothing; from Q on it stops force dark from recoloring the
        // main button.
        setFabForceDarkAllowed(false)
        addView(fabButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    fun addMiniFab(title: CharSequence?,
                   icon: Drawable?,
                   active: Boolean,
                   showLabel: Boolean = false,
                   showProBadgeOnLabel: Boolean = false,
                   @ColorInt fabBackgroundColor: Int = ContextCompat.getColor(context, R.color.oa_white),
                   onClickListener: OnClickListener): View {
        val fabChild = AutoSizeFloatingActionButton(context)
        fabChild.showBadge = active
        fabChild.size = 1
        fabChild.setImageDrawable(icon)
        fabChild.backgroundTintList = ColorStateList.valueOf(fabBackgroundColor)
        fabChild.setOnClickListener(onClickListener)

        // Only non-white backgrounds get a white icon filter; on the default white background the
        // icon keeps its own colors.
        if (fabBackgroundColor != ContextCompat.getColor(fabChild.context, R.color.oa_white)) {
            fabChild.setColorFilter(ContextCompat.getColor(fabChild.context, R.color.oa_white))
        }

        val isHorizontalLayout = orientation == HORIZONTAL

        // Horizontal mode never shows labels, so there the title only becomes the content
        // description.
        if (isHorizontalLayout || title == null || !showLabel) {
            // Mini FAB without label
            fabChild.contentDescription = title
            // With only the main button, childCount is 1 and the mini button goes to index 0. A
            // second one goes to index 1, between the first and the main button, so in vertical
            // mode the newest sits directly above the main button.
            val childIndex = childCount - 1
            val childLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            if (isHorizontalLayout) {
                // Horizontal layout
                childLp.marginEnd = context.dpToPxInt(12f)
                childLp.gravity = Gravity.CENTER_VERTICAL
            } else {
                childLp.bottomMargin = context.dpToPxInt(8f)
                childLp.gravity = Gravity.CENTER_HORIZONTAL
            }
            addView(fabChild, childIndex, childLp)
            updateFabGravity()
            return fabChild
        }

        // Combined layout

        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.gravity = Gravity.CENTER_VERTICAL
        linearLayout.clipToPadding = false
        linearLayout.clipChildren = false
        // In a labelled row the row carries the description and the mini button gets none.
        linearLayout.contentDescription = title

        val fabLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        fabLp.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        fabLp.marginEnd = linearLayout.context.dpToPxInt(8f)
        linearLayout.addView(fabChild, fabLp)

        val textView = CardTextView(linearLayout.context)
        if (showProBadgeOnLabel) {
            textView.setImageResource(com.zendelix.zugspitzregion.R.drawable.ic_pro_16dp)
        }
        textView.text = title
        textView.setRadius(linearLayout.context.dpToPx(8f))
        textView.compoundDrawablePadding = linearLayout.context.dpToPxInt(4f)
        // The label shares the listener, so tapping it acts like tapping the mini button.
        textView.setOnClickListener(onClickListener)

        val textLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        textLp.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        textLp.marginEnd = linearLayout.context.dpToPxInt(8f)
        // Index 0 places the label before the mini button in the row.
        linearLayout.addView(textView, 0, textLp)

        val childIndex = childCount - 1
        val linearLayoutLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        linearLayoutLp.gravity = Gravity.END
        linearLayoutLp.bottomMargin = context.dpToPxInt(8f)
        addView(linearLayout, childIndex, linearLayoutLp)
        updateFabGravity()
        return linearLayout
    }

    fun removeMiniFabs() {
        // Ignore the last view which is the FAB.
        removeViews(0, childCount - 1)
        updateFabGravity()
    }

    private fun updateFabGravity() {
        if (orientation != HORIZONTAL) {
            // Labelled rows are the only children added here as LinearLayout, so their presence
            // decides end alignment.
            val containsTextView = children.any { it is LinearLayout }
            if (containsTextView) {
                (fabButton.layoutParams as LayoutParams).gravity = Gravity.END
            } else {
                (fabButton.layoutParams as LayoutParams).gravity = Gravity.CENTER_HORIZONTAL
            }
        } else {
            (fabButton.layoutParams as LayoutParams).gravity = Gravity.CENTER_VERTICAL
        }
    }

    /**
     * Existing mini buttons and labelled rows are removed, and the gravity update inside
     * removeMiniFabs then centers the main button vertically.
     */
    fun setHorizontalLayout() {
        orientation = HORIZONTAL
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        removeMiniFabs()
    }

    /**
     * A labelled row counts as one.
     */
    val miniFabCount: Int
        get() = childCount - 1

    fun setFabBackgroundColorRes(@ColorRes backgroundTintColor: Int) {
        fabButton.backgroundTintList = ContextCompat.getColorStateList(context, backgroundTintColor)
    }

    fun setFabColorFilter(color: Int) {
        fabButton.setColorFilter(color)
    }

    fun setFabForceDarkAllowed(forceDarkAllowed: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fabButton.isForceDarkAllowed = forceDarkAllowed
        }
    }

    fun setFabImageDrawable(drawable: Drawable?) {
        fabButton.setImageDrawable(drawable)
    }

    fun setFabImageResource(@DrawableRes drawableResId: Int) {
        fabButton.setImageResource(drawableResId)
    }

}
