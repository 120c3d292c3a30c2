package app.challenges

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.pagewidget.ItemAdapter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.content.challenges.views.ChallengeParticipantView
import detail.DetailBindable
import formatting.OoiFormatter
import knowledge.MetaActionListener

/**
 * Binds each ChallengeParticipant row and highlights a row when leaderboard positions were skipped
 * since the participant in the row above it.
 */
class ChallengeParticipantAdapter(private val fragment: ParticipantHostFragment)
    : ItemAdapter<ChallengeParticipant>(fragment, null) {

    interface ItemClickListener {
        fun onItemClick(item: ChallengeParticipant, author: Author)
    }

    class ParticipantViewHolder(itemView: ChallengeParticipantView)
        : RecyclerView.ViewHolder(itemView), DetailBindable {

        fun bindParticipant(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter,
            detailed: ChallengeParticipant) {
            (itemView as ChallengeParticipantView).bind(oa, glideRequests, formatter, detailed)
        }

        override fun bind(oa: OAX?, glideRequests: GlideRequests?, formatter: OoiFormatter?,
            detailed: OoiDetailed?) {
            // Participants are bound through bindParticipant instead
        }

        override fun setActionListener(actionListener: MetaActionListener?) {
            (itemView as ChallengeParticipantView).actionListener = actionListener
        }

        fun setClickListener(itemClickListener: View.OnClickListener?) {
            (itemView as ChallengeParticipantView).setOnParticipantClickListener(itemClickListener)
        }

        fun setHighlighted(isHighlighted: Boolean) {
            (itemView as ChallengeParticipantView).isHighlighted = isHighlighted
        }

    }

    private var clickListener: ItemClickListener? = null
    private var actionListener: MetaActionListener? = null
    /**
     * Leaderboard position of the row above the one being bound. -1 means there is none, so the
     * first row is never highlighted.
     */
    private var lastLeaderboardPosition: Int = -1

    fun setItemClickListener(itemClickListener: ItemClickListener) {
        clickListener = itemClickListener
    }

    fun setActionListener(actionListener: MetaActionListener?) {
        this.actionListener = actionListener
    }

    override fun bindItem(item: ChallengeParticipant,
        viewHolder: RecyclerView.ViewHolder?) {
        if (viewHolder is ParticipantViewHolder) {
            // Example: if the row above is at position 3, an item at 6 is highlighted and an item
            // at 4 is not. The row above counts, not the row bound last: scrolling binds rows out
            // of order.
            lastLeaderboardPosition = viewHolder.bindingAdapterPosition.takeIf { it > 0 }
                ?.let { getItem(it - 1)?.leaderboardPosition } ?: -1
            val isHighlighted = isPositionGap(item)
            viewHolder.setHighlighted(isHighlighted)
            if (isHighlighted) {
                viewHolder.setActionListener(actionListener)
            }
            viewHolder.bindParticipant(oa, OAGlide.with(fragment), formatter, item)
            // The callback needs a non-null author. Without one, the listener is cleared so a
            // recycled holder doesn't keep the previous item's click.
            val author = item.user
            if (author != null) {
                viewHolder.setClickListener(View.OnClickListener {
                    clickListener?.onItemClick(item, author)
                })
            } else {
                viewHolder.setClickListener(null)
            }
        }

    }

    override fun getItemType(item: ChallengeParticipant): Int {
        // All rows share one view type.
        return 0
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val participantView = ChallengeParticipantView(parent.context, null)
        return ParticipantViewHolder(participantView)
    }

    // True when leaderboard positions were skipped since the participant in the row above
    internal fun isPositionGap(challengeParticipant: ChallengeParticipant): Boolean {
        // A gap means the next position is more than one above the previous one. Equal or lower
        // positions never count as a gap.
        return lastLeaderboardPosition > -1 &&
            challengeParticipant.leaderboardPosition > lastLeaderboardPosition + 1
    }

}
