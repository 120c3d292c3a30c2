/*
 * Builds, in code, a read-only screen for one offline map snippet: a toolbar, the map's title and
 * a line that says whether the map is stored on the device. create packs the snippet, the menu id
 * and the title into the arguments, and onCreateView reads them back, so the fragment only gets
 * its content when it is made through create. The toolbar menu and its click handling are set up
 * only when a nonzero menu id was passed.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import app.menu.OoiNavigator
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R

/**
 * An offline map: its name and whether it is stored on the device. The toolbar carries the menu it
 * was opened with (renaming a stored map), whose items go to [OoiNavigator.handleCreateMenuItem].
 */
class OfflineMapFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // The snippet can be null when the arguments lack it; the name line and toolbar title then
        // stay empty.
        val snippet = BundleUtils.getOoiSnippet(arguments, ARG_SNIPPET)
        val toolbar = Toolbar(context)
        val name = TextView(context).apply { text = snippet?.title }
        // A map counts as stored only when the snippet is an OtherSnippet whose data is
        // OfflineMapSnippetData with a local id; any other snippet or missing data shows the "not
        // stored" text.
        val stored = ((snippet as? OtherSnippet)?.data as? OfflineMapSnippetData)?.localOfflineMapId != null
        val state = TextView(context).apply {
            setText(if (stored) R.string.p3_offline_map_stored else R.string.p3_offline_map_not_stored)
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // 0xFFFFFFFF is a Long literal in Kotlin, so toInt() turns it into the opaque white
            // colour int (-1).
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(toolbar)
            addView(name)
            addView(state)
        }
        setupToolbar(toolbar)
        // Set after setupToolbar, so the snippet's title is what the toolbar shows.
        toolbar.title = snippet?.title
        // getInt falls back to 0 and takeIf drops 0, so without a menu nothing is inflated and no
        // click listener is installed.
        arguments?.getInt(ARG_MENU, 0)?.takeIf { it != 0 }?.let { menu ->
            toolbar.inflateMenu(menu)
            toolbar.setOnMenuItemClickListener { OoiNavigator.handleCreateMenuItem(this, it) }
        }
        setupRootView(root)
        return root
    }

    companion object {
        private const val ARG_SNIPPET = "ooi_snippet"
        private const val ARG_MENU = "offline_map_menu"

        /**
         * The offline map [snippet] stands for, with the toolbar menu [menu] (0 for none).
         */
        @JvmStatic
        fun create(snippet: OoiSnippet, @MenuRes menu: Int): OfflineMapFragment = OfflineMapFragment().apply {
            arguments = Bundle().apply {
                BundleUtils.put(this, ARG_SNIPPET, snippet)
                putInt(ARG_MENU, menu)
                // The title is also kept under the framework's module title key, next to the
                // snippet itself.
                putString(BaseFragment.ARG_MODULE_TITLE, snippet.title)
            }
        }
    }
}
