package com.zendelix.showcase.framework.animation

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

/**
 * Slides a view at the bottom of a CoordinatorLayout out of sight while the content scrolls up,
 * and back in when it scrolls down.
 */
class TranslateBottomBehavior : CoordinatorLayout.Behavior<View>() {

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int
    ): Boolean = axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int
    ) {
        child.translationY = (child.translationY + dy).coerceIn(0f, child.height.toFloat())
    }
}
