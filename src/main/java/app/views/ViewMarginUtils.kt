package app.views

import android.view.View
import android.view.ViewGroup

/**
 * Margins of views laid out in a parent with margin layout params.
 */
object ViewMarginUtils {

    /**
     * Sets the view's margins in pixels; a view whose layout params have no margins is left as it
     * is.
     */
    @JvmStatic
    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.setMargins(left, top, right, bottom)
        view.layoutParams = params
    }
}
