package helper

import android.view.View
import android.view.ViewGroup

/**
 * Every view below this group (children, their children, ...) that is a [T], in layout order.
 */
inline fun <reified T : View> ViewGroup.findViewsWithType(): List<T> {
    val found = mutableListOf<T>()
    val pending = ArrayDeque<View>()
    for (i in 0 until childCount) pending.addLast(getChildAt(i))
    while (pending.isNotEmpty()) {
        val view = pending.removeFirst()
        if (view is T) found += view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) pending.addLast(view.getChildAt(i))
        }
    }
    return found
}
