package knowledge

import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.showcase.framework.BaseFragment

/**
 * Lists the user's baskets; the host hears through [Listener] when an ooi was added to or removed from one.
 */
class BasketListFragment : BaseFragment() {

    interface Listener {
        fun onBasketSelectionChanged(fragment: BasketListFragment, basket: BasketSnippet?, selectedLocalBasketIds: Set<String>?)
    }

    fun notifySelectionChanged(basket: BasketSnippet?, selectedLocalBasketIds: Set<String>?) {
        (parentFragment as? Listener ?: activity as? Listener)?.onBasketSelectionChanged(this, basket, selectedLocalBasketIds)
    }
}
