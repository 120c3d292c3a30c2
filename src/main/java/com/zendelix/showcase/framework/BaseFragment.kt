package com.zendelix.showcase.framework

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.menu.NavItemType
import com.zendelix.sdk.OAX
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment
import utils.FragmentUtils

/**
 * Base of the app's screens and their parts: reaches the hosting activity (as [Navigator] and
 * [Callbacks]), hands listeners to annotated fields, sets up the toolbar and shows dialogs.
 */
open class BaseFragment : Fragment() {

    /**
     * Marks a field that is set, when the fragment attaches, to the nearest parent fragment,
     * target fragment or activity that implements the field's type. The other annotations below
     * mean the same.
     */
    @Target(AnnotationTarget.FIELD)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Listener

    @Target(AnnotationTarget.FIELD) @Retention(AnnotationRetention.RUNTIME) annotation class Injected
    @Target(AnnotationTarget.FIELD) @Retention(AnnotationRetention.RUNTIME) annotation class InjectListener
    @Target(AnnotationTarget.FIELD) @Retention(AnnotationRetention.RUNTIME) annotation class Inject
    @Target(AnnotationTarget.FIELD) @Retention(AnnotationRetention.RUNTIME) annotation class Retained
    @Target(AnnotationTarget.FIELD) @Retention(AnnotationRetention.RUNTIME) annotation class SaveState
    @Target(AnnotationTarget.FIELD) @Retention(AnnotationRetention.RUNTIME) annotation class Saved

    /**
     * Moves between screens; the hosting activity implements it.
     */
    interface Navigator {
        fun getCurrentFragment(): ModuleFragment?

        fun showFragment(fragment: Fragment, tag: String?)

        fun showFragmentWithIntent(fragment: Fragment, intent: Intent?, tag: String?)

        /**
         * Opens the navigation item [type] and tells whether it was opened.
         */
        fun isNavItemActive(type: NavItemType): Boolean

        /**
         * Opens the navigation item [type] with [intent] and tells whether it was opened.
         */
        fun tryHandleNavItem(type: NavItemType, intent: Intent?): Boolean

        fun popBackStack()

        /**
         * Leaves every screen pushed over the current navigation item.
         */
        fun clearBackStack()

        fun navigateTo(type: NavItemType, intent: Intent?): Boolean = tryHandleNavItem(type, intent)

        /**
         * Brings the map to the front.
         */
        fun showMap() {
            isNavItemActive(NavItemType.SEARCH)
        }

        /**
         * This navigator as the [NavigationDelegate] of helpers that take one: fragments are shown
         * and nav items opened here; it shows no dialogs of its own.
         */
        fun asNavigationDelegate(): NavigationDelegate = object : NavigationDelegate {
            override fun showFragment(fragment: Fragment, tag: String?) = this@Navigator.showFragment(fragment, tag)
            override fun openNavItem(type: NavItemType, intent: Intent?): Boolean = tryHandleNavItem(type, intent)
            override fun isShowing(tag: String?): Boolean = false
            override fun closeDialog() {}
        }
    }

    /**
     * Hands the map's interaction to whoever asks, once the map is ready; the activity that holds
     * the map implements it.
     */
    interface MapDelegate {
        fun setInteractionListener(listener: (MapBoxFragment.MapInteraction) -> Unit)
    }

    /**
     * What an activity without the main navigation offers its screens: action modes, and whether
     * a navigation item can be selected there.
     */
    interface ActivityHost {
        fun openActionMode(callback: ActionMode.Callback): ActionMode?

        fun isMenuItemSelectable(menuItemType: NavItemType?): Boolean
    }

    /**
     * What a screen asks of the hosting activity besides navigation.
     */
    interface Callbacks {
        fun showDialog(dialog: AppDialogFragment, tag: String?)

        fun hasDialog(tag: String?): Boolean

        fun startActionMode(callback: ActionMode.Callback): ActionMode?

        fun showBackButton()

        fun onBackRequested()

        fun onResumeFragment()

        fun onResumeFragmentSkipped()

        fun setContentAccessible(accessible: Boolean)

        fun isMapLocked(): Boolean

        fun onFullscreenChanged(enabled: Boolean)

        fun finishApp()
    }

    /**
     * Opens screens and dialogs on behalf of a fragment.
     */
    interface NavigationDelegate {
        /**
         * Shows a dialog over the fragment, or any other fragment as a new screen.
         */
        fun showFragment(fragment: Fragment, tag: String?)

        fun openNavItem(type: NavItemType, intent: Intent? = null): Boolean

        /**
         * Whether a dialog with [tag] is shown over the fragment.
         */
        fun isShowing(tag: String?): Boolean

        /**
         * Dismisses the dialogs shown over the fragment.
         */
        fun closeDialog()

        fun navigateTo(fragment: Fragment, sharedElements: List<Pair<View, String>>?) = showFragment(fragment, null)
    }

    private var contentView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectListeners(this)
    }

    // Host

    fun navigator(): Navigator? = activity as? Navigator

    fun requireFragmentHost(): Navigator =
        navigator() ?: throw IllegalStateException("$this is not hosted by a navigator")

    fun callbacks(): Callbacks? = activity as? Callbacks

    /**
     * The SDK, for the app's own modules as well.
     */
    fun oax(): OAX = OAX(requireContext())

    val navigationDelegate: NavigationDelegate = delegateFor(this)

    // Lifecycle owners for observers: the view's while the view exists, otherwise the fragment's.

    fun lifecycleOwner(): LifecycleOwner = if (view != null) viewLifecycleOwner else this

    // Views

    /**
     * Titles the toolbar with the "module_title" argument (or the string "module_title_id") and
     * gives it a back arrow that closes this fragment.
     */
    open fun setupToolbar(toolbar: Toolbar?) {
        toolbar ?: return
        val title = arguments?.getString(ARG_MODULE_TITLE)
            ?: arguments?.getInt(ARG_MODULE_TITLE_ID, 0)?.takeIf { it != 0 }?.let { getString(it) }
        if (title != null) {
            toolbar.title = title
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { closeFragment() }
        // The module's menu, from the "module_toolbar_menu_id" argument.
        arguments?.getInt(ARG_MODULE_TOOLBAR_MENU_ID, 0)?.takeIf { it != 0 }?.let { menuRes ->
            toolbar.menu.clear()
            toolbar.inflateMenu(menuRes)
        }
    }

    fun hasModuleTitle(): Boolean =
        arguments?.getString(ARG_MODULE_TITLE) != null || (arguments?.getInt(ARG_MODULE_TITLE_ID, 0) ?: 0) != 0

    fun isNested(): Boolean = parentFragment != null

    /**
     * Keeps the view that holds the fragment's content; it is what [getContentView] returns.
     */
    fun setupRootView(view: View?) {
        contentView = view
    }

    fun getContentView(): View? = contentView

    fun hideKeyboard() {
        val view = view ?: return
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Navigation

    /**
     * Leaves this fragment: a screen of the activity goes back through the host, a child
     * fragment is popped from (or removed from) its manager.
     */
    fun closeFragment() {
        if (!FragmentUtils.canAttach(this)) {
            return
        }
        val host = callbacks()
        if (parentFragment == null && host != null) {
            host.onBackRequested()
            return
        }
        val manager = parentFragmentManager
        if (manager.backStackEntryCount > 0) {
            manager.popBackStack()
        } else {
            manager.beginTransaction().remove(this).commit()
        }
    }

    /**
     * Shows a dialog as a child of this fragment, so that it reports back here; shows a screen
     * through the navigator.
     */
    fun showFragment(fragment: Fragment, tag: String?) = navigationDelegate.showFragment(fragment, tag)

    /**
     * Shows [dialog] unless this fragment can no longer take it or a dialog with [tag] is shown.
     */
    fun showDialog(dialog: DialogFragment?, tag: String?) = showDialog(this, dialog, tag)

    fun hasDialog(tag: String?): Boolean = tag != null && childFragmentManager.findFragmentByTag(tag) != null

    fun removeFragmentByTag(tag: String) {
        val fragment = childFragmentManager.findFragmentByTag(tag) ?: return
        if (FragmentUtils.canAttach(this)) {
            childFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    /**
     * Lets the screen act on the extras of an intent it was opened or reopened with; true when it
     * did.
     */
    open fun handleIntentData(intentData: Bundle): Boolean = false

    open fun handleIntentExtras(intentData: Bundle): Boolean = handleIntentData(intentData)

    companion object {
        const val ARG_MODULE_TITLE = "module_title"
        const val ARG_MODULE_TITLE_ID = "module_title_id"
        const val ARG_MODULE_TOOLBAR_MENU_ID = "module_toolbar_menu_id"

        private val LISTENER_ANNOTATIONS = listOf(
            Listener::class.java, Injected::class.java, InjectListener::class.java, Inject::class.java,
            Retained::class.java, SaveState::class.java, Saved::class.java
        )

        /**
         * Sets each field of [fragment] that carries one of the listener annotations to the
         * nearest parent fragment, then target fragment, then activity that implements its type.
         */
        @JvmStatic
        fun injectListeners(fragment: Fragment) {
            var type: Class<*>? = fragment.javaClass
            while (type != null && type != Fragment::class.java) {
                for (field in type.declaredFields) {
                    if (LISTENER_ANNOTATIONS.none { field.isAnnotationPresent(it) }) {
                        continue
                    }
                    val candidate = candidates(fragment).firstOrNull { field.type.isInstance(it) } ?: continue
                    field.isAccessible = true
                    field.set(fragment, candidate)
                }
                type = type.superclass
            }
        }

        /**
         * The nearest parent fragment, then target fragment, then activity that is a [type].
         */
        @JvmStatic
        fun <T> findListener(fragment: Fragment, type: Class<T>): T? =
            candidates(fragment).firstOrNull { type.isInstance(it) }?.let { type.cast(it) }

        @Suppress("DEPRECATION")
        private fun candidates(fragment: Fragment): Sequence<Any> = sequence {
            var parent = fragment.parentFragment
            while (parent != null) {
                yield(parent)
                parent = parent.parentFragment
            }
            fragment.targetFragment?.let { yield(it) }
            fragment.activity?.let { yield(it) }
        }

        /**
         * The [NavigationDelegate] of [host]: dialogs become its children, other fragments are
         * shown by the activity as [Navigator].
         */
        @JvmStatic
        fun delegateFor(host: Fragment): NavigationDelegate = object : NavigationDelegate {
            override fun showFragment(fragment: Fragment, tag: String?) {
                if (fragment is DialogFragment) {
                    showDialog(host, fragment, tag)
                } else {
                    (host.activity as? Navigator)?.showFragment(fragment, tag)
                }
            }

            override fun openNavItem(type: NavItemType, intent: Intent?): Boolean =
                (host.activity as? Navigator)?.tryHandleNavItem(type, intent) ?: false

            override fun isShowing(tag: String?): Boolean =
                tag != null && host.isAdded && host.childFragmentManager.findFragmentByTag(tag) != null

            override fun closeDialog() {
                if (!host.isAdded) return
                host.childFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismissAllowingStateLoss() }
            }
        }

        @JvmStatic
        fun showDialog(host: Fragment, dialog: DialogFragment?, tag: String?) {
            dialog ?: return
            if (!FragmentUtils.canAttach(host)) {
                return
            }
            if (tag == null || host.childFragmentManager.findFragmentByTag(tag) == null) {
                dialog.show(host.childFragmentManager, tag)
            }
        }
    }
}
