package app.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The tabs of a screen shown over the map (its details or list, and the map), each known by its
 * tag.
 */
interface TabProvider {

    /**
     * Told when a tab is selected, with the tab selected before and whether the user did it.
     */
    fun interface OnTabSelectedListener {
        fun onTabSelected(tag: String, previousTag: String?, fromUser: Boolean)
    }

    fun setEnabled(enabled: Boolean)

    fun isSelected(tag: String): Boolean

    /**
     * Whether the selection can't be changed now (the tabs are disabled).
     */
    fun isFixed(): Boolean

    fun select(tag: String, fromUser: Boolean)

    /**
     * Hides the tabs; the selected tab stays selected.
     */
    fun hide()

    fun setOnTabSelectedListener(listener: OnTabSelectedListener?)
}

/**
 * One tab: its title, icon and tag.
 */
open class TabItem(@StringRes val title: Int, @DrawableRes val icon: Int, val tag: String)
