package app.menu

import android.os.Bundle
import fe.ListConfig
import ui.ListViewFragment

/**
 * The menu's list screens (snippets, avalanche reports, project lists): list screens whose view
 * modes the menu configures. The modes are kept by name, so [ListViewFragment] reads them as its
 * own.
 */
class ViewsFragment : ListViewFragment() {

    enum class ListViewMode {
        MAP,
        LIST
    }

    companion object {
        @JvmStatic
        fun putViewItems(args: Bundle, key: String, views: Set<ListViewMode>) {
            args.putStringArrayList(key, ArrayList(views.map { it.name }))
        }

        @JvmStatic
        fun create(
            title: String?,
            showAsRoot: Boolean,
            views: Array<ListViewMode>,
            listConfig: ListConfig.OoiListArguments
        ): ViewsFragment = ViewsFragment().apply {
            arguments = ListViewFragment.arguments(title, showAsRoot, 0, null, listConfig).apply {
                putViewItems(this, ListViewFragment.ARG_VIEW_ITEMS, views.toSet())
            }
        }
    }
}
