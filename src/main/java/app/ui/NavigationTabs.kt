package app.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One tab of a screen with a list and a map: its title, icon and the key it is selected by.
 */
class NavigationTab(@StringRes titleRes: Int, @DrawableRes iconRes: Int, val key: String) : TabItem(titleRes, iconRes, key)

/**
 * The tabs of a [BaseNavigationFragment] that shows no tab bar of its own. The first tab is
 * selected at the start; selecting a tab tells the screen, which shows its list or its map for it.
 */
open class NavigationTabs(val tabs: List<NavigationTab>) : TabProvider {

    var selectedKey: String? = tabs.firstOrNull()?.key
        private set

    var isEnabled: Boolean = true
        private set

    var isHidden: Boolean = false
        private set

    private var listener: TabProvider.OnTabSelectedListener? = null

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
        val previous = selectedKey
        selectedKey = tab.key
        listener?.onTabSelected(tab.key, previous, notify)
        if (notify) onItemSelected(tab)
        return true
    }

    override fun setEnabled(enabled: Boolean) {
        if (isEnabled == enabled) return
        isEnabled = enabled
        onEnabledChanged(enabled)
    }

    override fun isSelected(tag: String): Boolean = selectedKey == tag

    override fun isFixed(): Boolean = !isEnabled

    override fun select(tag: String, fromUser: Boolean) {
        selectTab(tag, fromUser)
    }

    override fun hide() {
        isHidden = true
    }

    override fun setOnTabSelectedListener(listener: TabProvider.OnTabSelectedListener?) {
        this.listener = listener
    }

    fun destroy() {
        listener = null
        onDestroyed()
    }

    open fun onItemSelected(navigationTab: NavigationTab) {}

    open fun onReselected() {}

    open fun onEnabledChanged(enabled: Boolean) {}

    open fun onDestroyed() {}
}
