package ui

import fe.ListConfig

/**
 * The list screen of content items: a [ListViewFragment] opened from the detail page and from My
 * Page, optionally with a toolbar menu (such as "create").
 */
class OoiListFragment : ListViewFragment() {

    companion object {
        @JvmStatic
        fun newInstance(
            title: String?,
            showAsRoot: Boolean,
            menuResId: Int,
            listViewMode: Array<ListViewMode>?,
            listConfig: ListConfig.OoiListArguments
        ): OoiListFragment = OoiListFragment().apply {
            arguments = ListViewFragment.arguments(title, showAsRoot, menuResId, listViewMode, listConfig)
        }

        @JvmStatic
        fun newInstance(title: String?, listConfig: ListConfig.OoiListArguments): OoiListFragment =
            newInstance(title, false, 0, null, listConfig)

        @JvmStatic
        fun newListFragment(title: String?, showAsRoot: Boolean, listConfig: ListConfig.OoiListArguments): OoiListFragment =
            newInstance(title, showAsRoot, 0, null, listConfig)

        @JvmStatic
        fun newListFragmentWithMenu(
            title: String?,
            showAsRoot: Boolean,
            menuResId: Int,
            listConfig: ListConfig.OoiListArguments
        ): OoiListFragment = newInstance(title, showAsRoot, menuResId, null, listConfig)
    }
}
