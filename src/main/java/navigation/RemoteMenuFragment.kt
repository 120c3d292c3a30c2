package navigation

import com.zendelix.sdk.objects.project.menu.Menu
import com.zendelix.showcase.framework.BaseFragment

/**
 * Holds the project's remote (custom) menus in the drawer; a chosen menu goes to the [Listener].
 */
class RemoteMenuFragment : BaseFragment() {

    interface Listener {
        fun onCustomMenuSelected(fragment: RemoteMenuFragment, menu: Menu)
    }

    private var listener: Listener? = null

    fun select(menu: Menu) {
        listener?.onCustomMenuSelected(this, menu)
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: Listener): RemoteMenuFragment = RemoteMenuFragment().apply { this.listener = listener }
    }
}
