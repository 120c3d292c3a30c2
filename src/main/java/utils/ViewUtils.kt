package utils

import android.view.View
import android.view.ViewGroup
import extensions.childViews

object ViewUtils {

    /**
     * The direct children of a view group, in layout order.
     */
    @JvmStatic
    fun childViews(group: ViewGroup): List<View> = group.childViews
}
