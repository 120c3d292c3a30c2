package utils

import androidx.fragment.app.FragmentManager
import app.ui.MapSnippetFragment
import com.zendelix.showcase.map.MapSnippetListFragment

/**
 * Tells a map screen that its snippet card was closed by going back: when the back stack entry
 * of the card's fragment is popped, the card counts as closed (not by a tap).
 */
class SnippetBackStackListener(private val host: MapSnippetFragment) {

    fun forTag(tag: String): FragmentManager.OnBackStackChangedListener {
        val manager = host.childFragmentManager
        val isOnStack = { (0 until manager.backStackEntryCount).any { manager.getBackStackEntryAt(it).name == tag } }
        // A listener made for a view built again starts from the entry already on the stack.
        var onStack = isOnStack()
        return FragmentManager.OnBackStackChangedListener {
            val nowOnStack = isOnStack()
            if (onStack && !nowOnStack) {
                val fragment = manager.findFragmentByTag(tag) as? MapSnippetListFragment
                val snippet = fragment?.currentSnippet()
                if (fragment != null && snippet != null) {
                    fragment.clearSelection()
                    host.onSnippetFragmentClosed(fragment, snippet, false)
                }
            }
            onStack = nowOnStack
        }
    }
}
