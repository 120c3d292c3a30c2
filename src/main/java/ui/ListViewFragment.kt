package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R
import fe.ListConfig
import app.menu.OoiNavigator
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * A screen of one list under a toolbar: the title and menu come from the arguments, the list from
 * the [ListConfig] arguments merged into them. The view modes the screen offers are kept under
 * "navigation_view_items"; this screen draws the list. A tap on an item opens it, the toolbar's
 * create items open their editors.
 */
open class ListViewFragment : ModuleFragment(), ListConfig.SnippetSelectionListener {

    enum class ListViewMode {
        MAP,
        LIST
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val toolbar = Toolbar(context)
        root.addView(toolbar)
        setupToolbar(toolbar)
        toolbar.setOnMenuItemClickListener { OoiNavigator.handleCreateMenuItem(this, it) }
        if (arguments?.getBoolean(ARG_SHOW_AS_ROOT) == true) {
            toolbar.navigationIcon = null
        }
        root.addView(FrameLayout(context).apply { id = R.id.list_view_container })
        setupRootView(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.list_view_container) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.list_view_container, ListConfig.builder(arguments).build())
                .commit()
        }
    }

    override fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet) {
        OoiNavigator.openSnippetFromFragment(fragment, snippet)
    }

    /**
     * The view modes in the arguments; only the list when none are given.
     */
    fun viewModes(): List<ListViewMode> =
        arguments?.getStringArrayList(ARG_VIEW_ITEMS)?.map { ListViewMode.valueOf(it) } ?: listOf(ListViewMode.LIST)

    companion object {
        const val ARG_VIEW_ITEMS = "navigation_view_items"
        const val ARG_SHOW_AS_ROOT = "show_as_root"

        /**
         * The arguments of a list screen: [listConfig]'s keys with the title, whether it is a root
         * screen (no back arrow), its toolbar menu (0 for none) and view modes.
         */
        @JvmStatic
        fun arguments(
            title: String?,
            showAsRoot: Boolean,
            menuResId: Int,
            listViewMode: Array<ListViewMode>?,
            listConfig: ListConfig.OoiListArguments
        ): Bundle = listConfig.toBundle().apply {
            putString(BaseFragment.ARG_MODULE_TITLE, title)
            putBoolean(ARG_SHOW_AS_ROOT, showAsRoot)
            putInt(BaseFragment.ARG_MODULE_TOOLBAR_MENU_ID, menuResId)
            listViewMode?.let { putViewItems(this, ARG_VIEW_ITEMS, it.toSet()) }
        }

        @JvmStatic
        fun putViewItems(args: Bundle, key: String, views: Set<ListViewMode>) {
            args.putStringArrayList(key, ArrayList(views.map { it.name }))
        }

        @JvmStatic
        fun create(
            title: String?,
            showAsRoot: Boolean = false,
            listViewMode: Array<ListViewMode>? = null,
            listConfig: ListConfig.OoiListArguments
        ): ListViewFragment = ListViewFragment().apply {
            arguments = ListViewFragment.arguments(title, showAsRoot, 0, listViewMode, listConfig)
        }

        @JvmStatic
        fun newInstance(title: String?, listConfig: ListConfig.OoiListArguments): ListViewFragment =
            create(title, false, null, listConfig)
    }
}
