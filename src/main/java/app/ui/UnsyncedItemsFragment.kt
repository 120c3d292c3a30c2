package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R

/**
 * The user's items that still wait to be uploaded: one row per item, its title and what kind of
 * content it is.
 */
class UnsyncedItemsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val manager = RepositoryManager.instance(context)
        val unsynced = manager.getSyncStatus(SyncAuthority.COMMUNITY).unsyncedObjectIds
        if (unsynced.values.all { it.isEmpty() }) {
            rows.addView(TextView(context).apply { setText(R.string.no_unsynced_items) })
        }
        unsynced.forEach { (type, ids) ->
            @Suppress("UNCHECKED_CAST")
            val repository = manager.getRepositoryByType(type) as? Repository<OoiDetailed> ?: return@forEach
            ids.forEach { id ->
                val row = TextView(context).apply { text = id }
                rows.addView(row)
                repository.load(id)?.async { item ->
                    val title = item?.title
                    if (title != null) row.text = context.getString(R.string.unsynced_item_row, title, type.rawValue)
                }
            }
        }
        return ScrollView(context).apply { addView(rows) }
    }

    companion object {

        @JvmStatic
        fun newInstance(): UnsyncedItemsFragment = UnsyncedItemsFragment()
    }
}
