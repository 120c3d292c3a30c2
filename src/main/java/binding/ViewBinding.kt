package binding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * An inflated layout (or any view) and lookups of the views in it by id.
 */
class ViewBinding(val root: View) {

    /**
     * The view with [id] in the layout, null when there is none.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findView(@IdRes id: Int): T = root.findViewById<View>(id) as T

    fun <T : View?> findViewById(@IdRes id: Int): T = findView(id)

    fun <T : View?> find(@IdRes id: Int): T = findView(id)

    fun <T : View?> view(@IdRes id: Int): T = findView(id)

    fun findEditText(@IdRes id: Int): EditText = findView(id)

    fun root(): View = root

    fun rootView(): View = root

    fun getView(): View = root

    fun contentView(): View = root

    companion object {

        /**
         * Inflates [layout] with [container]'s layout parameters, without attaching it.
         */
        @JvmStatic
        fun inflate(@LayoutRes layout: Int, inflater: LayoutInflater, container: ViewGroup?): ViewBinding =
            ViewBinding(inflater.inflate(layout, container, false))

        @JvmStatic
        fun create(@LayoutRes layout: Int, inflater: LayoutInflater, container: ViewGroup?): ViewBinding =
            inflate(layout, inflater, container)

        /**
         * Inflates [layout] into [parent], as a custom view inflates its own content.
         */
        @JvmStatic
        fun inflate(@LayoutRes layout: Int, context: Context, parent: ViewGroup): ViewBinding =
            ViewBinding(LayoutInflater.from(context).inflate(layout, parent, true))
    }
}
