package util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Listens to the child back stack of [fragment] and tells the names of the top entry before and
 * after each change. With [forEntry] it reacts only to changes that add or remove that entry.
 */
abstract class BackStackListener(private val fragment: Fragment) : FragmentManager.OnBackStackChangedListener {

    private var previousEntryName: String? = null
    private var previousEntryCount = 0
    private var entryName: String? = null

    init {
        if (fragment.host != null) {
            val manager = fragment.childFragmentManager
            previousEntryCount = manager.backStackEntryCount
            previousEntryName = topName(manager)
        }
    }

    abstract fun onBackStackChanged(
        currentEntryName: String?, previousEntryName: String?,
        entryCount: Int, previousEntryCount: Int,
    )

    /**
     * Reacts only when the entry [name] comes or goes.
     */
    fun forEntry(name: String): BackStackListener = apply { entryName = name }

    override fun onBackStackChanged() {
        if (fragment.host == null) return
        val manager = fragment.childFragmentManager
        val count = manager.backStackEntryCount
        val current = topName(manager)
        val oldName = previousEntryName
        val oldCount = previousEntryCount
        previousEntryName = current
        previousEntryCount = count
        val watched = entryName
        if (watched != null && current != watched && oldName != watched) return
        onBackStackChanged(current, oldName, count, oldCount)
    }

    private fun topName(manager: FragmentManager): String? =
        if (manager.backStackEntryCount > 0) manager.getBackStackEntryAt(manager.backStackEntryCount - 1).name else null
}
