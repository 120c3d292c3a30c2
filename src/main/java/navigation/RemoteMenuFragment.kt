package navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.project.menu.Menu
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R

/**
 * Holds the project's remote (custom) menus in the drawer: the project's menu entries are loaded
 * and shown one row each; a chosen menu goes to the [Listener].
 */
class RemoteMenuFragment : BaseFragment() {

    interface Listener {
        fun onCustomMenuSelected(fragment: RemoteMenuFragment, menu: Menu)
    }

    private var listener: Listener? = null
    private var oax: OAX? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_remote_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rows = view.findViewById<LinearLayout>(R.id.remote_menu_items)
        val oax = oax().also { this.oax = it }
        oax.project().menu().async { menus ->
            menus.orEmpty().forEach { menu ->
                val row = layoutInflater.inflate(R.layout.item_remote_menu, rows, false) as TextView
                row.text = menu.title
                row.setOnClickListener { select(menu) }
                rows.addView(row)
            }
        }
    }

    override fun onDestroyView() {
        oax?.cancel()
        oax = null
        super.onDestroyView()
    }

    fun select(menu: Menu) {
        // After the activity is recreated, the fragment comes back without its listener.
        (listener ?: activity as? Listener)?.onCustomMenuSelected(this, menu)
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: Listener): RemoteMenuFragment = RemoteMenuFragment().apply { this.listener = listener }
    }
}
