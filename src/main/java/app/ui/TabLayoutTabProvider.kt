/*
 * Puts a material TabLayout behind the TabProvider interface. The init block fills the layout with
 * one tab per item, selects the first and only then adds its own selection listener, so that first
 * selection is never reported. Later selections reach the TabProvider listener with the tag before
 * them, kept in previousTag. A select call from code sets a flag around the synchronous
 * tab.select, so the listener gets fromUser false.
 */
package app.ui

import android.view.View
import com.google.android.material.tabs.TabLayout

/**
 * Tabs shown in a [TabLayout], one for each [TabItem].
 */
class TabLayoutTabProvider(private val tabLayout: TabLayout, items: List<TabItem>) : TabProvider {

    private var listener: TabProvider.OnTabSelectedListener? = null
    private var previousTag: String? = null
    private var selectingFromCode = false

    init {
        tabLayout.removeAllTabs()
        for (item in items) {
            // Tabs are added with false so adding them selects none; an icon of 0 means no icon.
            tabLayout.addTab(tabLayout.newTab().setText(item.title).setTag(item.tag).apply { if (item.icon != 0) setIcon(item.icon) }, false)
        }
        tabLayout.getTabAt(0)?.select()
        previousTag = selectedTag()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val tag = tab.tag as? String ?: return
                val previous = previousTag
                previousTag = tag
                // A selection made by a tap arrives with the flag false, so fromUser is true.
                listener?.onTabSelected(tag, previous, !selectingFromCode)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun selectedTag(): String? = tabLayout.getTabAt(tabLayout.selectedTabPosition)?.tag as? String

    /**
     * Each tab view in the layout's first child, the tab strip, has its clicks turned on or off
     * together with the layout.
     */
    override fun setEnabled(enabled: Boolean) {
        tabLayout.isEnabled = enabled
        (tabLayout.getChildAt(0) as? android.view.ViewGroup)?.let { strip ->
            for (i in 0 until strip.childCount) strip.getChildAt(i).isClickable = enabled
        }
    }

    override fun isSelected(tag: String): Boolean = selectedTag() == tag

    override fun isFixed(): Boolean = !tabLayout.isEnabled

    override fun select(tag: String, fromUser: Boolean) {
        val tab = (0 until tabLayout.tabCount).mapNotNull { tabLayout.getTabAt(it) }.firstOrNull { it.tag == tag } ?: return
        selectingFromCode = !fromUser
        // The finally resets the flag even if select throws. Selecting the already selected tab
        // only reaches onTabReselected, so no listener is told.
        try {
            tab.select()
        } finally {
            selectingFromCode = false
        }
    }

    override fun hide() {
        tabLayout.visibility = View.GONE
    }

    override fun setOnTabSelectedListener(listener: TabProvider.OnTabSelectedListener?) {
        this.listener = listener
    }
}
