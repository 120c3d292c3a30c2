package app.views

import android.view.View
import android.view.ViewGroup

/**
 * The group's direct children, in order.
 */
fun ViewGroup.childViews(): List<View> = (0 until childCount).map { getChildAt(it) }
