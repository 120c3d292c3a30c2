package app.extensions

import android.view.View
import android.view.ViewGroup

/**
 * The direct children of this group, in order.
 */
fun ViewGroup.getChildViews(): List<View> = (0 until childCount).map { getChildAt(it) }
