package ui

import fe.ListConfig

/**
 * The list screens a user profile opens (conditions, comments, tours, tracks, lists): a
 * [ListViewFragment]; the option makes it a root screen.
 */
class ListModuleFragment : ListViewFragment() {

    companion object {
        @JvmStatic
        fun newInstanceWithOption(title: String?, showAsRoot: Boolean, listConfig: ListConfig.OoiListArguments): ListModuleFragment =
            ListModuleFragment().apply {
                arguments = ListViewFragment.arguments(title, showAsRoot, 0, null, listConfig)
            }

        @JvmStatic
        fun newInstance(title: String?, listConfig: ListConfig.OoiListArguments): ListModuleFragment =
            newInstanceWithOption(title, false, listConfig)
    }
}
