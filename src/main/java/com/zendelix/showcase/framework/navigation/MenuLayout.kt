package com.zendelix.showcase.framework.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.Menu
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.MenuRes
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import app.menu.PopupMenuHolder
import com.google.android.material.navigation.NavigationView

/**
 * A menu laid out as rows, one per visible item with its icon and title, inside another view (the
 * main menu's header); a tap on a row selects its item.
 */
class MenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val holder = PopupMenuHolder(context)
    private var listener: NavigationView.OnNavigationItemSelectedListener? = null
    private var updating = false

    /**
     * False while the view's own constructor runs, which may already invalidate it.
     */
    private var ready = false

    init {
        orientation = VERTICAL
        ready = true
    }

    fun getMenu(): Menu = holder.getMenu()

    fun inflateMenu(@MenuRes menuRes: Int) {
        holder.setMenuResource(menuRes)
        showItems()
    }

    fun setOnNavigationItemSelectedListener(listener: NavigationView.OnNavigationItemSelectedListener?) {
        this.listener = listener
    }

    /**
     * Checks the item with that id and unchecks the others, without telling the listener.
     */
    fun setSelectedItemId(itemId: Int) {
        val menu = holder.getMenu()
        (0 until menu.size()).map { menu.getItem(it) }.forEach { it.isChecked = it.itemId == itemId }
        invalidate()
    }

    /**
     * Lays the rows out anew, for items that were shown, hidden or renamed.
     */
    override fun invalidate() {
        if (ready && !updating) {
            updating = true
            try {
                showItems()
            } finally {
                updating = false
            }
        }
        super.invalidate()
    }

    private fun showItems() {
        val menu = holder.getMenu()
        val rows = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }
        if (rows.size == childCount && children.zip(rows.asSequence()).all { (view, item) -> view.tag == item }) {
            children.zip(rows.asSequence()).forEach { (view, item) -> bind(view as TextView, item) }
            return
        }
        removeAllViews()
        rows.forEach { item ->
            val row = TextView(context)
            row.gravity = Gravity.CENTER_VERTICAL
            val padding = (16 * resources.displayMetrics.density).toInt()
            row.setPadding(padding, padding / 2, padding, padding / 2)
            row.compoundDrawablePadding = padding
            bind(row, item)
            row.setOnClickListener { listener?.onNavigationItemSelected(item) }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun bind(row: TextView, item: android.view.MenuItem) {
        row.tag = item
        row.text = item.title
        row.isSelected = item.isChecked
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(row, item.icon, null, null, null)
    }
}
