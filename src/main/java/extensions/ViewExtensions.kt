package extensions

import android.view.View
import android.view.ViewGroup

/**
 * The direct children of a view group, in layout order.
 */
val ViewGroup.childViews: List<View>
    get() = (0 until childCount).map { getChildAt(it) }
