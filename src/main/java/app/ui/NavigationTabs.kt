package app.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One tab of a screen with a list and a map: its title, icon and the key it is selected by.
 */
class NavigationTab(@StringRes val titleRes: Int, @DrawableRes val iconRes: Int, val key: String)

/**
 * The tabs of a [BaseNavigationFragment]. The first tab is selected at the start; selecting a tab
 * tells the screen, which shows its list or its map for it.
 */
open class NavigationTabs(val tabs: List<NavigationTab>) {

    var selectedKey: String? = tabs.firstOrNull()?.key
        private set

    var isEnabled: Boolean = true
        private set

    internal var onSelectionChanged: ((NavigationTab) -> Unit)? = null

    fun selectedTab(): NavigationTab? = tabs.firstOrNull { it.key == selectedKey }

    /**
     * Selects the tab with [key]; false when there is none or the tabs are disabled. Selecting the
     * selected tab again counts as a reselection.
     */
    fun selectTab(key: String, notify: Boolean): Boolean {
        val tab = tabs.firstOrNull { it.key == key } ?: return false
        if (!isEnabled) return false
        if (tab.key == selectedKey) {
            if (notify) onReselected()
            return true
        }
        selectedKey = tab.key
        onSelectionChanged?.invoke(tab)
        if (notify) onItemSelected(tab)
        return true
    }

    fun setEnabled(enabled: Boolean) {
        if (isEnabled == enabled) return
        isEnabled = enabled
        onEnabledChanged(enabled)
    }

    fun destroy() {
        onSelectionChanged = null
        onDestroyed()
    }

    open fun onItemSelected(navigationTab: NavigationTab) {}

    open fun onReselected() {}

    open fun onEnabledChanged(enabled: Boolean) {}

    open fun onDestroyed() {}
}
