package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import app.menu.OoiNavigator
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R
import fe.ListConfig

/**
 * Opens a list ([ListConfig]) as a screen of its own: a toolbar with the title above the list; a
 * tapped row opens its item.
 */
object ListFragmentFactory {

    private const val ARG_LIST_ARGUMENTS = "list_arguments"

    @JvmStatic
    fun newInstance(title: String?, config: ListConfig.OoiListArguments): ModuleFragment =
        create(config).apply { arguments?.putString(BaseFragment.ARG_MODULE_TITLE, title) }

    @JvmStatic
    fun newInstance(@StringRes titleRes: Int, config: ListConfig.OoiListArguments): ModuleFragment =
        create(config).apply { arguments?.putInt(BaseFragment.ARG_MODULE_TITLE_ID, titleRes) }

    /**
     * The same for a list that was already built: its arguments are taken over.
     */
    @JvmStatic
    fun newInstance(title: String?, list: ListConfig): ModuleFragment =
        newInstance(title, ListConfig.builder(list.arguments))

    @JvmStatic
    fun newInstance(@StringRes titleRes: Int, list: ListConfig): ModuleFragment =
        newInstance(titleRes, ListConfig.builder(list.arguments))

    private fun create(config: ListConfig.OoiListArguments): ModuleFragment =
        TitledListFragment().apply {
            arguments = Bundle().apply { putBundle(ARG_LIST_ARGUMENTS, config.toBundle()) }
        }

    /**
     * The screen: the toolbar and, below it, the list as a child fragment.
     */
    class TitledListFragment : ModuleFragment(), ListConfig.SnippetSelectionListener {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = requireContext()
            val toolbar = Toolbar(context)
            val listContainer = FrameLayout(context).apply { id = R.id.titled_list_container }
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                addView(listContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            }
            setupToolbar(toolbar)
            // An editing list's menu (its delete action) goes to the list.
            arguments?.getBundle(ARG_LIST_ARGUMENTS)?.getInt(ListConfig.ARG_MENU, 0)?.takeIf { it != 0 }?.let { toolbar.inflateMenu(it) }
            toolbar.setOnMenuItemClickListener { getList()?.onMenuItemClick(it) == true }
            if (childFragmentManager.findFragmentByTag(TAG_LIST) == null) {
                childFragmentManager.beginTransaction()
                    .add(listContainer.id, ListConfig.builder(arguments?.getBundle(ARG_LIST_ARGUMENTS)).build(), TAG_LIST)
                    .commit()
            }
            setupRootView(root)
            return root
        }

        override fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet) {
            OoiNavigator.openSnippetFromFragment(fragment, snippet)
        }

        /**
         * The list this screen shows, once it was added.
         */
        fun getList(): ListConfig? = childFragmentManager.findFragmentByTag(TAG_LIST) as? ListConfig

        private companion object {
            const val TAG_LIST = "list"
        }
    }
}
