/*
 * Changes a view's margins or padding in place, one side at a time. A null view is ignored by both
 * methods. Margins change only when the view's layout params carry margins.
 */
package viewutils

import android.view.View
import android.view.ViewGroup

/**
 * Sets a view's margins and padding; a value of -1 keeps the current one.
 */
object ViewMarginUtils {

    @JvmStatic
    fun setMargins(view: View?, start: Int, top: Int, end: Int, bottom: Int) {
        // Views whose layout params have no margins are left as they are, without an error.
        val params = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (start != -1) params.marginStart = start
        if (top != -1) params.topMargin = top
        if (end != -1) params.marginEnd = end
        if (bottom != -1) params.bottomMargin = bottom
        // Setting the params back makes the view lay itself out again with the new margins.
        view.layoutParams = params
    }

    @JvmStatic
    fun setPadding(view: View?, start: Int, top: Int, end: Int, bottom: Int) {
        view ?: return
        // Start and end follow the layout direction. For example, (-1, 8, -1, -1) changes only the
        // top padding to 8.
        view.setPaddingRelative(
            if (start != -1) start else view.paddingStart,
            if (top != -1) top else view.paddingTop,
            if (end != -1) end else view.paddingEnd,
            if (bottom != -1) bottom else view.paddingBottom
        )
    }
}
