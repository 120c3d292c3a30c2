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
        var onStack = false
        return FragmentManager.OnBackStackChangedListener {
            val nowOnStack = (0 until manager.backStackEntryCount).any { manager.getBackStackEntryAt(it).name == tag }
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
