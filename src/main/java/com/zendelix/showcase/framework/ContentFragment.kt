package com.zendelix.showcase.framework

/**
 * A screen that the main menu puts into the activity's content container, such as the map. One
 * that is kept alive keeps its own back stack while another menu item is shown.
 */
open class ContentFragment : ModuleFragment() {

    open val isKeepAlive: Boolean
        get() = arguments?.getBoolean(ARG_KEEP_ALIVE, false) ?: false

    companion object {
        const val ARG_KEEP_ALIVE = "keep_alive"
    }
}
