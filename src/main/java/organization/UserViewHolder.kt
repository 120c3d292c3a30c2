/*
 * Binds a user profile row: region, published tour count, title, teaser, and a pair of
 * follow/following buttons. The button state comes from three RepositoryManager lookups: local
 * user, already following, and is a follower. Clicks are reported through the listener stored in
 * setListener, as SOCIAL_FOLLOW or SOCIAL_UNFOLLOW events. setTeaserMaxLines reads visibilities
 * that handle sets, so it reflects the current snippet only when called after handle. accepts
 * always returns false.
 */
package organization

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.zugspitzregion.R
import messages.MessageBuilder
import fe.ListConfig
import fe.SnippetActionListener

/**
 * User specific ViewHolder
 */
class UserViewHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {

    val regionText: TextView? = contentView.findViewById(R.id.text_region)
    val statsText: TextView? = contentView.findViewById(R.id.text_stats)
    val teaserText: TextView? = contentView.findViewById(R.id.text_teaser)
    var titleText: TextView? = contentView.findViewById(R.id.snippet_title)
    var followButton: StandardButton? = contentView.findViewById(R.id.follow_button)
    var followingButton: StandardButton? = contentView.findViewById(R.id.following_button)

    /**
     * Looked up once per holder from the content view's context and reused on every bind.
     */
    private val repositoryManager = RepositoryManager.instance(contentView.context)
    /**
     * Stays null until setListener is called; clicks before then report nothing.
     */
    private var listener: SnippetActionListener? = null

    override fun setTeaserMaxLines(teaserMaxLines: Int) {
        var maxLines = teaserMaxLines

        // One teaser line is given up only when both stats and region are visible. For example, a
        // cap of 3 becomes 2; if either one is hidden, it stays 3.
        if (statsText?.visibility == View.VISIBLE && regionText?.visibility == View.VISIBLE) {
            maxLines--
        }
        teaserText?.maxLines = maxLines
    }

    override fun handle(userSnippet: UserSnippet) {
        super.handle(userSnippet)

        // A missing region or a region without a title hides the line rather than showing an empty
        // one.
        if (userSnippet.primaryRegion == null || userSnippet.primaryRegion.title == null) {
            regionText?.visibility = View.GONE
        } else {
            regionText?.visibility = View.VISIBLE
            regionText?.text = userSnippet.primaryRegion.title
        }

        // A missing stats object or a count of zero or less hides the line. A count of 5 is passed
        // to the plural tour_quantity resource.
        if (userSnippet.stats == null || userSnippet.stats.publishedToursCount <= 0) {
            statsText?.visibility = View.GONE
        } else {
            statsText?.visibility = View.VISIBLE
            statsText?.text = MessageBuilder.plural(mContext, com.zendelix.navigation.R.plurals.tour_quantity, userSnippet.stats.publishedToursCount).build()
        }

        titleText?.text = userSnippet.title
        // If the teaser view is absent, setTextOrHide is not called at all.
        teaserText?.let {
            setTextOrHide(it, userSnippet.getTeaserText())
        }

        // When this boolean resource is true, both buttons are removed from layout and no click
        // listeners are attached.
        if (mContext.resources.getBoolean(com.zendelix.navigation.R.bool.hide_following_feature)) {
            followButton?.visibility = View.GONE
            followingButton?.visibility = View.GONE
        } else {
            // Longest of the three button texts, set on the invisible button
            val widestButtonText = listOf(
                    mContext.getString(com.zendelix.navigation.R.string.follow),
                    mContext.getString(com.zendelix.navigation.R.string.follow_back),
                    mContext.getString(com.zendelix.navigation.R.string.following)
            ).maxBy { it.length }

            // For the local user's own profile both buttons are invisible and not clickable.
            // INVISIBLE, unlike GONE, still takes up layout space, so the row keeps the same width
            // as in the other two states.
            if (repositoryManager.userProfile.isLocalUser(userSnippet.id)) {
                followButton?.visibility = View.INVISIBLE
                followButton?.isClickable = false
                followingButton?.visibility = View.INVISIBLE
                followingButton?.text = widestButtonText
                followingButton?.isClickable = false
            } else if (repositoryManager.socialFollowing.isFollowing(userSnippet)) {
                followButton?.visibility = View.INVISIBLE
                followButton?.isClickable = false
                followButton?.text = widestButtonText
                followingButton?.visibility = View.VISIBLE
                followingButton?.text = mContext.getString(com.zendelix.navigation.R.string.following)
                followingButton?.isClickable = true
                // The lambda passes this holder, whose listener is read at click time rather than
                // at bind time.
                followingButton?.setOnClickListener { onUnfollowClick(this, userSnippet, it) }
            } else {
                // Not following: only the follow button shows and is clickable, with the invisible
                // following button holding the reserved width.
                followButton?.visibility = View.VISIBLE
                followButton?.isClickable = true
                followingButton?.visibility = View.INVISIBLE
                followingButton?.text = widestButtonText
                followingButton?.isClickable = false

                // If this user already follows the local user, the visible button reads "follow
                // back" instead of "follow".
                if (repositoryManager.socialFollowers.isFollower(userSnippet)) {
                    followButton?.text = mContext.getString(com.zendelix.navigation.R.string.follow_back)
                } else {
                    followButton?.text = mContext.getString(com.zendelix.navigation.R.string.follow)
                }

                followButton?.setOnClickListener { onOneFollowClick(this, userSnippet, it) }
            }
        }
    }

    /**
     * The base class is still informed, and a local copy is kept so the click handlers below can
     * reach the listener.
     */
    override fun setListener(listener: SnippetActionListener?) {
        super.setListener(listener)
        this.listener = listener
    }

    override fun accepts(snippet: OoiSnippet): Boolean {
        return false
    }

    /**
     * Sends SOCIAL_UNFOLLOW for the bound snippet, or nothing if no listener is set.
     */
    private fun onUnfollowClick(holder: UserViewHolder, snippet: UserSnippet, view: View) {
        holder.listener?.onSnippetAction(snippet, ListConfig.SocialEvent.SOCIAL_UNFOLLOW)
    }

    /**
     * Sends SOCIAL_FOLLOW for the bound snippet, or nothing if no listener is set.
     */
    private fun onOneFollowClick(holder: UserViewHolder, snippet: UserSnippet, view: View) {
        holder.listener?.onSnippetAction(snippet, ListConfig.SocialEvent.SOCIAL_FOLLOW)
    }
}
