package app.menu

import android.content.Context
import android.view.Menu
import android.view.View
import androidx.annotation.MenuRes
import androidx.appcompat.widget.PopupMenu

/** Delegates to a PopupMenu "under the hood", anchored to a detached view. */
class PopupMenuHolder(context: Context) {
    private val popupMenu: PopupMenu

    init {
        // PopupMenu needs an anchor view; a new unattached View serves because the popup is only
        // used for its Menu.
        popupMenu = PopupMenu(context, View(context))
    }

    fun getMenu(): Menu = popupMenu.menu

    fun setMenuResource(@MenuRes menuResource: Int): PopupMenuHolder {
        // Inflating adds items to the same menu, so a second call appends rather than replaces.
        popupMenu.inflate(menuResource)
        return this
    }
}
