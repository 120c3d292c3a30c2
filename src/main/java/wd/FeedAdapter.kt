/*
 * Shows a feed's entries as snippet rows. setItems replaces the whole list. Each row is bound from
 * the entry's item, converted to a snippet, and a tap hands the entry to onItemClick. getItem
 * reads entries by position.
 */
package wd

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.zugspitzregion.R
import formatting.OoiFormatter
import organization.SnippetViewHolder
import qe.ItemProvider
import te.OoiUtils

/**
 * The rows of a feed: each shows the item the entry is about. A tap goes to [onItemClick].
 */
class FeedAdapter(
    private val oax: OAX,
    private val glideRequests: GlideRequests,
    private val formatter: OoiFormatter
) : RecyclerView.Adapter<SnippetViewHolder>(), ItemProvider<FeedItem> {

    /**
     * The adapter's own copy of the entries, replaced only through setItems.
     */
    private val items = mutableListOf<FeedItem>()

    var onItemClick: ((FeedItem) -> Unit)? = null

    fun setItems(feedItems: List<FeedItem>) {
        items.clear()
        items.addAll(feedItems)
        // Every row is redrawn, because the new list isn't compared with the old one.
        notifyDataSetChanged()
    }

    /**
     * Returns null instead of throwing for a position outside the list.
     */
    override fun getItem(position: Int): FeedItem? = items.getOrNull(position)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SnippetViewHolder =
        SnippetViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.snippet_row, parent, false) as ConstraintLayout)

    override fun onBindViewHolder(holder: SnippetViewHolder, position: Int) {
        val item = items[position]
        val snippet = OoiUtils.toOoiSnippet(item)
        // An entry that gives no snippet keeps its row's space but shows nothing. Its holder isn't
        // bound, so any earlier content stays hidden under INVISIBLE.
        holder.itemView.visibility = if (snippet != null) View.VISIBLE else View.INVISIBLE
        snippet?.let { snippet ->
            holder.bind(snippet)
            holder.bindIcon(oax, glideRequests, formatter, snippet)
        }
        // onItemClick is read at tap time, so a listener set after binding still takes effect.
        holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
    }
}
