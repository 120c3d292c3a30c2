package ui

import fe.ListConfig

/**
 * The list screen of the user's own items (facilities, comments, favourite regions): a
 * [ListViewFragment], optionally with a toolbar menu.
 */
class ItemListFragment : ListViewFragment() {

    companion object {
        @JvmStatic
        fun createWithMenu(
            title: String?,
            showAsRoot: Boolean,
            menuResId: Int,
            listConfig: ListConfig.OoiListArguments
        ): ItemListFragment = ItemListFragment().apply {
            arguments = ListViewFragment.arguments(title, showAsRoot, menuResId, null, listConfig)
        }

        @JvmStatic
        fun create(title: String?, showAsRoot: Boolean, listConfig: ListConfig.OoiListArguments): ItemListFragment =
            createWithMenu(title, showAsRoot, 0, listConfig)

        @JvmStatic
        fun createSimple(title: String?, listConfig: ListConfig.OoiListArguments): ItemListFragment =
            createWithMenu(title, false, 0, listConfig)
    }
}
