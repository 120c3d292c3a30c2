/*
 * Shows a page's map widget: a horizontal list of its items in a child fragment, above a button
 * that asks the navigator to show the map. newInstance turns the item's data into a list of ids in
 * the arguments. The view builds the list's ListConfig from those ids.
 */
package widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.objects.project.PageWidgetMapItem
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import fe.ListConfig

/**
 * A map widget of a page: its items in a row, and a button that brings the map to the front.
 */
class MapWidgetFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // The fixed id lets the child fragment manager put the restored list back into this
        // container when the view is recreated.
        val listContainer = FrameLayout(context).apply { id = R.id.map_widget_list_container }
        // After recreation the list fragment already exists under TAG_LIST. Adding it again would
        // put a second list into the container.
        if (childFragmentManager.findFragmentByTag(TAG_LIST) == null) {
            // A missing id list gives an empty list instead of failing.
            val ids = requireArguments().getStringArrayList(ARG_IDS).orEmpty()
            childFragmentManager.beginTransaction()
                .add(listContainer.id, ListConfig.builder().setIds(ids).setOrientation(RecyclerView.HORIZONTAL).build(), TAG_LIST)
                .commit()
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(listContainer)
            addView(Button(context).apply {
                text = context.getString(R.string.discover_show_map)
                // Nothing happens when no navigator is available.
                setOnClickListener { navigator()?.showMap() }
            })
        }
    }

    companion object {
        private const val ARG_IDS = "ids"
        private const val TAG_LIST = "map_widget_list"

        @JvmStatic
        fun newInstance(item: PageWidgetMapItem): MapWidgetFragment = MapWidgetFragment().apply {
            // Copied into an ArrayList, because putStringArrayList accepts only that type.
            arguments = Bundle().apply { putStringArrayList(ARG_IDS, ArrayList(CollectionUtils.asIdList(item.dataIds))) }
        }
    }
}
