package com.zendelix.showcase.framework

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import app.menu.NavItemType
import com.zendelix.showcase.map.MapAppearance
import com.zendelix.showcase.map.MapBoxFragment
import java.util.function.Consumer

/**
 * A screen of the app (a module) that the hosting activity shows, one at a time, with a back
 * stack. The title comes from the "module_title" or "module_title_id" argument.
 */
open class ModuleFragment : BaseFragment() {

    /**
     * How the hosting activity opens modules and navigation items. It also serves as the
     * [BaseFragment.Navigator] of the module's parts and of deep links.
     */
    interface Navigator : BaseFragment.Navigator {
        fun openFragment(fragment: Fragment, sharedElements: List<Pair<View, String>>?)

        fun openFragmentWithIntent(fragment: Fragment, intent: Intent?, sharedElements: List<Pair<View, String>>?)

        /**
         * Opens the navigation item [type] with [intent]; false when there is none for it.
         */
        fun navigateToType(type: NavItemType, intent: Intent?): Boolean

        fun onNavigationType(type: NavItemType): Boolean

        fun selectNavItem(itemType: NavItemType): Boolean

        /**
         * Pops the back stack down to [tag], or the top entry when it is null.
         */
        fun popBackStack(tag: String?)

        override fun showFragment(fragment: Fragment, tag: String?) = openFragment(fragment, null)

        override fun showFragmentWithIntent(fragment: Fragment, intent: Intent?, tag: String?) = openFragmentWithIntent(fragment, intent, null)

        override fun isNavItemActive(type: NavItemType): Boolean = onNavigationType(type)

        override fun tryHandleNavItem(type: NavItemType, intent: Intent?): Boolean = navigateToType(type, intent)

        override fun popBackStack() = popBackStack(null)
    }

    /**
     * A hosting activity that shows modules; it learns about them through [BaseFragment.Callbacks].
     */
    interface Host : BaseFragment.Callbacks

    /**
     * Handles the back button; true when the module did, so the host does not go back.
     */
    open fun handleBackPressed(): Boolean = false

    /**
     * Whether the module, shown for a bottom bar item, keeps its state while another bottom bar
     * item replaces it.
     */
    open val isKeepAlive: Boolean
        get() = true

    open fun hasVisibleContent(): Boolean = view != null && isVisible

    /**
     * Whether the host shows its bottom navigation bar below this module.
     */
    open fun showsBottomBar(): Boolean = true

    /**
     * Called by the host when it resumes with this module on top.
     */
    open fun onResumeFragment() {}

    open fun onResumeFragmentSkipped() {}

    /**
     * Called when the navigation item of the module shown is selected again.
     */
    open fun scrollToTop() {}

    /**
     * Called when the back stack was popped down to this module.
     */
    open fun onBackStackPopped() {}

    /**
     * Whether the module, already open, takes over the extras of a new intent instead of a new
     * module being opened.
     */
    open fun acceptsIntentData(intentData: Bundle): Boolean = false

    /**
     * The views that move to the next module in a shared-element transition.
     */
    open fun getSharedElements(vararg params: Any?): List<Pair<View, String>> = emptyList()

    /**
     * Hands out the map's interactions; the activity that holds the map implements it.
     */
    interface MapInteractionSource {
        fun forEachMapInteraction(consumer: Consumer<MapBoxFragment.MapInteraction>)
    }

    private var mapInteractionListener: ((MapBoxFragment.MapInteraction) -> Unit)? = null

    /**
     * Extra query parameters for links to the map that this module hands to other apps, from the
     * "map_settings" argument.
     */
    val mapSettings: Bundle?
        get() = arguments?.getBundle("map_settings")

    /**
     * [listener] gets the map's interaction now and each time this module comes back to the front,
     * when the activity holds a map.
     */
    fun setMapInteractionListener(listener: (MapBoxFragment.MapInteraction) -> Unit) {
        mapInteractionListener = listener
        deliverMapInteractions()
    }

    /**
     * How this module wants the map and the status bar shown.
     */
    open fun getMapAppearance(): MapAppearance = MapAppearance.defaults(requireContext())

    /**
     * Hands [block] the map's interaction once, when the activity holds a map.
     */
    fun whenMapReady(block: (MapBoxFragment.MapInteraction) -> Unit) {
        (activity as? MapInteractionSource)?.forEachMapInteraction { block(it) }
    }

    override fun onResume() {
        super.onResume()
        deliverMapInteractions()
        // The main screen shows its bottom bar and gives the map its padding as this module asks.
        (activity as? com.zendelix.showcase.MainActivity)?.update()
    }

    private fun deliverMapInteractions() {
        val listener = mapInteractionListener ?: return
        (activity as? MapInteractionSource)?.forEachMapInteraction { listener(it) }
    }
}
