package utils

import android.view.View
import android.view.ViewGroup

/**
 * Every view below this group at any depth, each parent before its children.
 */
fun ViewGroup.deepChildren(): List<View> {
    val views = mutableListOf<View>()
    for (index in 0 until childCount) {
        val child = getChildAt(index)
        views += child
        if (child is ViewGroup) {
            views += child.deepChildren()
        }
    }
    return views
}
