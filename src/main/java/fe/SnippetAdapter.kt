/*
 * Rows are built in two steps: getItemViewType turns each snippet into a RowKind ordinal, and
 * onCreateViewHolder turns that ordinal back into the kind's layout and holder constructor.
 * setItems replaces the whole list and redraws it. onBindViewHolder then fills a holder from the
 * snippet at its position and hands it the current listener, teaser line limit and click callback.
 */
package fe

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.zugspitzregion.R
import formatting.OoiFormatter
import organization.BasketViewHolder
import organization.GastronomyViewHolder
import organization.GuideViewHolder
import organization.HutViewHolder
import organization.OrganizationHeaderViewHolder
import organization.SnippetViewHolder
import organization.UserViewHolder
import qe.ItemProvider

/**
 * The rows of a snippet list, one row kind per content kind (lists, huts, places to eat, guides,
 * organizations, users; a plain row for the others). A tap on a row goes to [onSnippetClick],
 * follow and unfollow taps to [listener].
 */
class SnippetAdapter(
    private val oax: OAX,
    private val glideRequests: GlideRequests,
    private val formatter: OoiFormatter
) : RecyclerView.Adapter<SnippetViewHolder>(), ItemProvider<OoiSnippet> {

    /**
     * Each kind's ordinal is the view type that getItemViewType returns and onCreateViewHolder
     * reads back through values(), so both always agree on this enum's order.
     */
    private enum class RowKind(@LayoutRes val layout: Int, val create: (ConstraintLayout) -> SnippetViewHolder) {
        DEFAULT(R.layout.snippet_row, ::SnippetViewHolder),
        BASKET(R.layout.snippet_row_basket, ::BasketViewHolder),
        HUT(R.layout.snippet_row_hut, ::HutViewHolder),
        GASTRONOMY(R.layout.snippet_row_gastronomy, ::GastronomyViewHolder),
        GUIDE(R.layout.snippet_row_guide, ::GuideViewHolder),
        ORGANIZATION(R.layout.snippet_row_organization, ::OrganizationHeaderViewHolder),
        USER(R.layout.snippet_row_user, ::UserViewHolder);

        companion object {
            /**
             * For example, a HUT snippet gives HUT (ordinal 2), which inflates snippet_row_hut
             * into a HutViewHolder; any type not listed here gets DEFAULT.
             */
            fun of(snippet: OoiSnippet): RowKind = when (snippet.type) {
                OoiType.BASKET -> BASKET
                OoiType.HUT -> HUT
                OoiType.GASTRONOMY -> GASTRONOMY
                OoiType.GUIDE -> GUIDE
                OoiType.ORGANIZATION -> ORGANIZATION
                OoiType.USER -> USER
                else -> DEFAULT
            }
        }
    }

    /**
     * setItems copies the given list here, so later changes to that list reach the rows only
     * through another setItems.
     */
    private val items = mutableListOf<OoiSnippet>()

    var listener: SnippetActionListener? = null

    var onSnippetClick: ((OoiSnippet) -> Unit)? = null

    /**
     * Read on each bind, so a change shows only on rows bound after it.
     */
    var teaserMaxLines = 3

    fun setItems(snippets: List<OoiSnippet>) {
        items.clear()
        items.addAll(snippets)
        notifyDataSetChanged()
    }

    /**
     * Out-of-range positions give null here rather than throwing, unlike the direct indexing
     * below.
     */
    override fun getItem(position: Int): OoiSnippet? = items.getOrNull(position)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = RowKind.of(items[position]).ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SnippetViewHolder {
        val kind = RowKind.values()[viewType]
        // Every row layout must have a ConstraintLayout as its root, or this cast throws.
        val row = LayoutInflater.from(parent.context).inflate(kind.layout, parent, false) as ConstraintLayout
        return kind.create(row)
    }

    override fun onBindViewHolder(holder: SnippetViewHolder, position: Int) {
        val snippet = items[position]
        holder.bind(snippet)
        holder.bindIcon(oax, glideRequests, formatter, snippet)
        holder.setListener(listener)
        holder.setTeaserMaxLines(teaserMaxLines)
        // The tap sends the snippet bound here but reads onSnippetClick at tap time.
        holder.itemView.setOnClickListener { onSnippetClick?.invoke(snippet) }
    }
}
