/*
 * Binds an organization snippet into a header row that shows region, tour and author counts,
 * title, teaser and a pair of follow buttons. handle fills each optional view and hides it with
 * GONE when its data is missing or its count is zero. It then checks the repository's social
 * following and followers state to pick which of the two stacked buttons is shown and which label
 * it carries. Button clicks go to the listener stored by setListener as follow or unfollow events.
 * accepts returns false for every snippet.
 */
package organization

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.zugspitzregion.R.id as ViewIds
import messages.MessageBuilder
import fe.ListConfig
import fe.SnippetActionListener

internal class OrganizationHeaderViewHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {

    private val repositoryManager: RepositoryManager = RepositoryManager.instance(contentView.context)

    private var titleText: TextView? = contentView.findViewById(ViewIds.snippet_title)

    private val teaserText: TextView? = contentView.findViewById(ViewIds.text_teaser)

    private val regionText: TextView? = contentView.findViewById(ViewIds.text_region)

    private val tourStatsText: TextView? = contentView.findViewById(ViewIds.text_stats_tours)

    private val authorStatsText: TextView? = contentView.findViewById(ViewIds.text_stats_authors)

    private var followButton: StandardButton? = contentView.findViewById(ViewIds.follow_button)

    private var followingButton: StandardButton? = contentView.findViewById(ViewIds.following_button)

    private var listener: SnippetActionListener? = null

    override fun setTeaserMaxLines(teaserMaxLines: Int) {
        // Takes one line off the teaser when both the region and tour stats lines are visible, so
        // a request for 4 lines gives 3. It reads the current visibility, which handle sets for
        // the snippet being bound.
        val withKickers = teaserMaxLines - if (tourStatsText?.visibility == View.VISIBLE && regionText?.visibility == View.VISIBLE) 1 else 0
        teaserText?.maxLines = withKickers
    }

    override fun handle(organizationSnippet: OrganizationSnippet) {
        super.handle(organizationSnippet)

        val primaryRegion = organizationSnippet.getPrimaryRegion()
        if (primaryRegion?.title != null) {
            regionText?.apply {
                visibility = View.VISIBLE
                text = primaryRegion.title
            }
        } else {
            regionText?.visibility = View.GONE
        }

        // A null stats object and a zero count both hide the line. A positive count is formatted
        // through the plural resource, so the wording follows that count.
        if (organizationSnippet.getStats() != null && organizationSnippet.getStats().publishedToursCount > 0) {
            tourStatsText?.visibility = View.VISIBLE
            tourStatsText?.text = MessageBuilder.plural(mContext, R.plurals.tour_quantity, organizationSnippet.getStats().publishedToursCount).build()
        } else {
            tourStatsText?.visibility = View.GONE
        }
        if (organizationSnippet.getStats() != null && organizationSnippet.getStats().activeAuthorsCount > 0) {
            authorStatsText?.visibility = View.VISIBLE
            authorStatsText?.text = MessageBuilder.plural(mContext, R.plurals.author_quantity, organizationSnippet.getStats().activeAuthorsCount).build()
        } else {
            authorStatsText?.visibility = View.GONE
        }

        titleText?.text = organizationSnippet.getTitle()
        teaserText?.let { bindText(it, organizationSnippet.getTeaserText()) }

        // Longest of the three button labels, set on whichever button is hidden
        val items = listOf(
            mContext.getString(R.string.follow),
            mContext.getString(R.string.follow_back),
            mContext.getString(R.string.following)
        )
        // INVISIBLE views still take layout space. Giving the hidden button the longest label
        // therefore reserves room for whichever label is shown, and the row width stays the same
        // across states. If several labels tie, maxBy keeps the first.
        val biggest = items.maxBy { it.length }

        // Handle Follow/Unfollow buttons
        if (repositoryManager.socialFollowing.isFollowing(organizationSnippet)) {
            // Already following: the follow button is hidden and made non-clickable, and the
            // following button becomes the target that sends the unfollow event.
            followButton?.visibility = View.INVISIBLE
            followButton?.isClickable = false
            followButton?.text = biggest

            followingButton?.visibility = View.VISIBLE
            followingButton?.text = mContext.getString(R.string.following)
            followingButton?.isClickable = true
            followingButton?.setOnClickListener { onUnfollowClick(organizationSnippet, it) }

        } else {
            followButton?.visibility = View.VISIBLE
            followButton?.isClickable = true

            followingButton?.visibility = View.INVISIBLE
            followingButton?.text = biggest
            followingButton?.isClickable = false

            // A non-followed organization that already follows the user is offered follow_back
            // instead of follow.
            if (repositoryManager.socialFollowers.isFollower(organizationSnippet)) {
                followButton?.text = mContext.getString(R.string.follow_back)
            } else {
                followButton?.text = mContext.getString(R.string.follow)
            }
            // The click listener is set again on each bind, so a reused holder always acts on the
            // snippet it currently shows.
            followButton?.setOnClickListener { onFollowClick(organizationSnippet, it) }
        }

    }

    /**
     * The listener is kept in this class too, because the click handlers below read it directly.
     */
    override fun setListener(listener: SnippetActionListener?) {
        super.setListener(listener)
        this.listener = listener
    }

    /**
     * Without a listener set, the click does nothing.
     */
    private fun onUnfollowClick(snippet: OrganizationSnippet, view: View?) {
        listener?.onSnippetAction(snippet, ListConfig.SocialEvent.SOCIAL_UNFOLLOW)
    }

    private fun onFollowClick(snippet: OrganizationSnippet, view: View?) {
        listener?.onSnippetAction(snippet, ListConfig.SocialEvent.SOCIAL_FOLLOW)
    }

    override fun accepts(snippet: OoiSnippet): Boolean {
        return false
    }
}
