package app.menu

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.objects.project.menu.Menu
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import app.deeplink.DeepLinkHandler
import logging.AppLogger
import utils.FragmentUtils

/**
 * A class that orchestrates the [MainMenuController] and controls the flow of fragments
 * (e.g. handling correct backstack) depending on the menu item selected.
 */
class NavFragmentController(
    context: Context,
    private val fragmentManager: FragmentManager,
    private val containerId: Int
) {
    companion object {
        const val EXTRA_FORWARD_TO_BOTTOM_BAR = "com.zendelix.FORWARDED_TO_BOTTOM_BAR_MENU_ITEM"
        const val EXTRA_INTENT_DATA = "intent_data"

        /**
         * Keys are this prefix plus a menu item id, e.g. "fragment_state_42"; restoreState parses
         * the suffix back to 42.
         */
        private const val STATE_KEY = "fragment_state_"
    }

    private val bottomBar = MainMenuController(context)
    /**
     * Keyed by menu item id; holds states of keep-alive bottom bar fragments so they can be
     * restored when reselected.
     */
    private val savedStates = mutableMapOf<Int, Fragment.SavedState?>()

    /** Restore state that was previously saved using [saveState]. */
    @SuppressWarnings("unchecked")
    fun restoreState(state: Parcelable?, loader: ClassLoader) {
        if (state == null) {
            return
        }

        // Only reached for a non-null state; a null state leaves the current entries untouched.
        savedStates.clear()

        // The state must be a Bundle from saveState, otherwise the cast throws.
        val bundle = (state as Bundle).apply {
            // Without the loader, Fragment.SavedState cannot be unparcelled.
            this.classLoader = loader
        }

        bundle.keySet().forEach { key ->
            if (key.startsWith(STATE_KEY)) {
                val savedState = bundle.getParcelable<Fragment.SavedState>(key)
                savedState?.also {
                    // Throws NumberFormatException if the suffix is not an integer.
                    val id = key.replace(STATE_KEY, "").toInt()
                    savedStates[id] = it
                }
            }
        }
    }

    /** Save the current state of this controller. To be restored by [restoreState]. */
    fun saveState(): Parcelable {
        val bundle = Bundle()

        // Null states are written too; restoreState skips them.
        savedStates.forEach { (id, state) ->
            bundle.putParcelable("$STATE_KEY${id}", state)
        }

        return bundle
    }

    /** Select the menu item represented by [type], with an optional [intent].
     * Return true if that [type] is currently selected, otherwise false. */
    fun selectType(type: NavItemType, intent: Intent?): Boolean {
        // True only if the type resolves and is already shown; it is then reloaded, since
        // reloadIfVisible is true.
        bottomBar.findItemByType(type)?.let { menuItem ->
            if (menuItem.itemId == getCurrentItemId()) {
                showMenuItem(menuItem.itemId, intent, true)
                // Intent already consumed
                return true
            }
        }

        return false
    }

    /** Show the view associated with the [MenuItem.getItemId] [menuItemId].
     *
     * @param menuItemId the id of the MenuItem to show
     * @param intent an optional intent that will be used as initial arguments and to
     * resolve the fragment to display.
     * @param reloadIfVisible if the fragment related to the MenuItem is already visible,
     * whether to reload the fragment or do not do anything.
     *
     * @return the [MenuItem] associated with [menuItemId] or null if
     * the fragment manager's state is saved or it is destroyed,
     * or when no fragment could be created for the menu item.
     */
    @VisibleForTesting
    @MainThread
    internal fun showMenuItem(
        menuItemId: Int,
        intent: Intent?,
        reloadIfVisible: Boolean
    ): MenuItem? {
        val currentItemId = getCurrentItemId()

        // Same item without reload: no transaction is made; at most the intent data is delivered.
        if (currentItemId == menuItemId && !reloadIfVisible) {
            // This menu item is already shown
            val fragment = getCurrentFragment()

            if (intent != null && fragment != null) {
                // Extract a bundle from the intent
                val intentExtras = DeepLinkHandler.buildIntentExtras(intent)

                // A resumed fragment may accept the intent data directly
                if (fragment.isResumed && fragment.acceptsIntentData(intentExtras)) {
                    return bottomBar.findMenuItem(menuItemId)
                } else {
                    // Pass the intent data on via the arguments
                    val arguments = fragment.arguments ?: Bundle()
                    // Replaces any intent data already waiting in the arguments.
                    arguments.putBundle(EXTRA_INTENT_DATA, intentExtras)
                    fragment.arguments = arguments
                }
            }

            return bottomBar.findMenuItem(menuItemId)
        }

        // Committing after the state is saved would throw, so nothing is changed here.
        if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) {
            return null
        }

        val fragment = bottomBar.createFragmentForMenuItem(menuItemId) ?: return null

        // Must run before the fragment is added, or the saved state is ignored.
        savedStates[menuItemId]?.let { savedState ->
            fragment.setInitialSavedState(savedState)
        }

        // Ensure that a past-time fragment is removed
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // Begin a transaction
        val transaction = fragmentManager.beginTransaction()
            .setReorderingAllowed(true)

        // Add the intent to the arguments to match values in case
        // the corresponding fragment needs to handle those changes
        intent?.apply {
            val intentExtras = DeepLinkHandler.buildIntentExtras(this)
            val arguments = fragment.arguments ?: Bundle()
            arguments.putBundle(EXTRA_INTENT_DATA, intentExtras)
            fragment.arguments = arguments
        }

        // We don't want to keep fragments on the backStack
        // with the exception of the fragment itself
        if (bottomBar.isBottomBarItem(menuItemId)) {
            // Try saving state
            getCurrentFragment()?.also { fragment ->
                val currentItemId = getItemIdForFragment(fragment)
                // Child entries are kept only for keep-alive bottom bar fragments, whose state is
                // saved below.
                val isBottomBarItem = bottomBar.isBottomBarItem(currentItemId)

                val childFragmentManager = fragment.childFragmentManager
                val count = childFragmentManager.backStackEntryCount

                for (i in 0 until count) {
                    if (!(isBottomBarItem && fragment.isKeepAlive)
                        && FragmentUtils.canAttach(fragment)
                    ) {
                        childFragmentManager.popBackStackImmediate()
                    }
                }

                if (isBottomBarItem && fragment.isKeepAlive) {
                    // Must happen before the replace below removes the fragment.
                    savedStates[currentItemId] = fragmentManager.saveFragmentInstanceState(fragment)
                }
            }

            // The tag is the item id as text; getItemIdForFragment reads it back, so
            // getCurrentItemId depends on it.
            transaction.replace(containerId, fragment, "$menuItemId")
        } else {
            // Add to the backStack

            // Some items are forwarded to their bottom bar item instead
            if (bottomBar.isSearchOrPlannerItem(menuItemId)) {
                // Recurses with the bottom bar item; the fragment created above and this
                // transaction are then dropped.
                bottomBar.findBottomBarItemById(menuItemId)?.let { menuItem ->
                    val launchIntent =
                        intent ?: Intent(EXTRA_FORWARD_TO_BOTTOM_BAR).apply {
                            fragment.arguments?.let { putExtras(it) }
                        }

                    return selectMenuItemWithIntent(menuItem, launchIntent)
                }
            }

            transaction.replace(containerId, fragment, "$menuItemId")
                .addToBackStack(null)
        }

        // If the state changed in the meantime, the commit is skipped but the menu item is still
        // returned.
        if (!fragmentManager.isDestroyed && !fragmentManager.isStateSaved) {
            transaction.commit()
        }

        return bottomBar.findMenuItem(menuItemId)
    }

    /** Try to present a menu item specified by an [NavItemType], with an optional [intent].
     *  Returns the menu item resolved for [type], or null if none could be resolved. */
    fun navigateToType(type: NavItemType, intent: Intent?): MenuItem? {
        // Logs an error and returns null when no menu item matches the type.
        return bottomBar.findItemByType(type)?.also {
            selectItemWithIntent(it.itemId, intent)
        } ?: run {
            AppLogger.error(
                NavFragmentController::class.java.name,
                "Error: failed to resolve menuItem for type=$type"
            )
            null
        }
    }

    /**
     * Null if the manager is unusable or no fragment is created; otherwise first is true, and
     * second is set only when forwarded to a bottom bar item.
     */
    fun selectMenu(menu: Menu): Pair<Boolean, MenuItem?>? {
        if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) {
            return null
        }

        // Ensure that a past-time fragment is removed
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        val f = bottomBar.createFragmentForMenu(menu) ?: return null

        // Begin a transaction
        val transaction = fragmentManager.beginTransaction()
            .setReorderingAllowed(true)

        // Select bottomBar item instead
        if (bottomBar.isAppMenu(menu)) {
            bottomBar.findItemForProjectMenu(menu)?.let { menuItem ->
                val intent = Intent(EXTRA_FORWARD_TO_BOTTOM_BAR).apply {
                    f.arguments?.let { putExtras(it) }
                }
                return Pair(
                    first = true,
                    second = selectMenuItemWithIntent(menuItem, intent)
                )
            }
        }

        // No tag, so getItemIdForFragment yields -1 for this fragment.
        transaction.replace(containerId, f, null)
            .addToBackStack(null)

        if (!fragmentManager.isDestroyed && !fragmentManager.isStateSaved) {
            transaction.commit()
        }

        return Pair(first = true, second = null)
    }

    fun inflateMenu(menuId: Int, menu: android.view.Menu) {
        bottomBar.registerMenu(menuId, menu)
    }

    fun setMenuListener(menuListener: MainMenuController.MenuChangeListener) {
        bottomBar.addListener(menuListener)
    }

    /**
     * -1 when the fragment is null, untagged, or its tag is not an integer.
     */
    fun getItemIdForFragment(fragment: BaseFragment?): Int {
        return fragment?.tag?.let { tag ->
            tag.toIntOrNull()
        } ?: -1
    }

    fun getBackStackCount(): Int = fragmentManager.backStackEntryCount

    fun getCurrentFragment(): ModuleFragment? {
        // Null while the container holds a fragment that is not a ModuleFragment.
        return fragmentManager.findFragmentById(containerId) as? ModuleFragment
    }

    fun getCurrentItemId(): Int = getItemIdForFragment(getCurrentFragment())

    fun getMenuItem(type: NavItemType): MenuItem? {
        return bottomBar.findItemByType(type)
    }

    fun setMapDelegate(mapDelegate: BaseFragment.MapDelegate) {
        bottomBar.mapDelegate = mapDelegate
    }

    fun setVisibleForConfig(type: NavItemType, configToMatch: ObjectNode?, visible: Boolean) {
        bottomBar.setItemsVisible(type, configToMatch, visible)
    }

    // MENU ITEM SELECTIONS

    fun selectItemById(@IdRes id: Int): MenuItem? =
        showMenuItem(id, null, false)

    /**
     * reloadIfVisible is false, so an already shown item is not recreated.
     */
    fun selectItemWithIntent(@IdRes id: Int, intent: Intent?): MenuItem? =
        showMenuItem(id, intent, false)

    fun reselectItem(menuItem: MenuItem): MenuItem? =
        showMenuItem(menuItem.itemId, null, false)

    fun selectMenuItemWithIntent(menuItem: MenuItem, intent: Intent?): MenuItem? =
        showMenuItem(menuItem.itemId, intent, false)

    fun updateTypeAppearance(type: NavItemType, newTitle: String?, newIcon: Drawable?) =
        bottomBar.overrideItems(type, newTitle, newIcon)
}
