package com.zendelix.showcase.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fe.ListConfig

/**
 * A bottom sheet with the list of the snippets of a cluster on the map; a pick goes to the host
 * as the list's selection (see [ListConfig.SnippetSelectionListener]), which dismisses the sheet.
 */
class ClusterSnippetSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(inflater.context)
        frame.id = View.generateViewId()
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentByTag(TAG_LIST) == null) {
            val list = ListConfig.OoiListArguments(arguments?.getBundle(ARG_LIST)).build()
            childFragmentManager.beginTransaction().add(view.id, list, TAG_LIST).commitNow()
        }
    }

    companion object {
        const val TAG = "cluster_map_snippet_bottom_sheet"
        private const val TAG_LIST = "cluster_list"
        private const val ARG_LIST = "list"

        @JvmStatic
        fun newInstance(list: ListConfig.OoiListArguments): ClusterSnippetSheet = ClusterSnippetSheet().apply {
            arguments = Bundle().apply { putBundle(ARG_LIST, list.toBundle()) }
        }
    }
}
