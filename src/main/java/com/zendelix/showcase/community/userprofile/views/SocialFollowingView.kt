/*
 * Shows follower and following counts with a follow or following button on a user profile, and
 * only the button on an organization detail page. The user bind decides visibility from blocking,
 * a resource flag and whether the profile belongs to the local user. The OoiDetailed bind routes
 * users to the user bind and handles organizations itself. Counts start from the user's stats and
 * are then corrected: for the local user by asynchronous repository counts, otherwise by one when
 * the locally synced follow lists disagree with the flags on the user object. Taps go out through
 * three separately set listeners.
 */
package com.zendelix.showcase.community.userprofile.views

import messages.MessageBuilder
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.community.userprofile.UserActionHost
import app.community.userprofile.UserActionListener
import app.community.userprofile.UserProfileAction
import formatting.OoiFormatter
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.zugspitzregion.R.id as ViewIds
import knowledge.MetaActionListener
import knowledge.OoiAction
import detail.DetailBindable
import navigation.PageDestination
import navigation.MyPageSection as PageDestinationHost
import navigation.MyPageListener as PageDestinationListener

class SocialFollowingView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
        LinearLayout(context, attrs), UserActionHost, PageDestinationHost, DetailBindable {

    /**
     * Notified with a PageDestination when a count is tapped, alongside userListener.
     */
    private var openListener: PageDestinationListener? = null

    /**
     * Receives UserProfileAction values for count taps and for the follow and unfollow buttons on
     * user profiles.
     */
    private var userListener: UserActionListener? = null

    /**
     * Receives OoiAction values, used only by the organization follow buttons.
     */
    private var followListener: MetaActionListener? = null

    private lateinit var layoutFollowTexts: ViewGroup

    private lateinit var textFollowers: TextView

    private lateinit var textFollowing: TextView

    private lateinit var buttonFollow: StandardButton

    private lateinit var buttonIsFollowing: StandardButton

    init {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {

        inflate(context, com.zendelix.zugspitzregion.R.layout.social_following_view, this)

        layoutFollowTexts = findViewById(ViewIds.layout_follow_texts)
        textFollowers = findViewById(ViewIds.text_followers)
        textFollowing = findViewById(ViewIds.text_following)
        buttonFollow = findViewById(ViewIds.button_follow)
        buttonIsFollowing = findViewById(ViewIds.button_following)

        // Outside the layout preview the view stays GONE until a bind call decides otherwise.
        if (!isInEditMode) {
            visibility = View.GONE
        }
    }

    /**
     * The sync status is ignored; this overload only forwards to the four-argument user bind.
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, user: User?, syncStatus: SyncStatus) {
        bind(oa, glideRequests, formatter, user)
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, user: User?) {

        // Blocking in either direction hides the whole view, counts and buttons included.
        val isBlocked = user?.let { RepositoryManager.instance(context).socialBlocking.isBlocking(it) } ?: false
        val isBlockedByUser = user?.let { RepositoryManager.instance(context).socialBlockers.isBlocker(it) } ?: false

        if (isBlocked || isBlockedByUser) {
            visibility = View.GONE
            return
        }

        // The blocking lookups already treat null as not blocked, so a null user reaches this
        // check. Returning here also lets the compiler treat user as non-null below.
        if (user == null) {
            visibility = View.GONE
            return
        }

        // A boolean resource can switch the feature off, which hides the view for every user.
        if (context.resources.getBoolean(R.bool.hide_following_feature)) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE
        // Made visible again because the organization bind hides this layout, and the same view
        // may be rebound.
        layoutFollowTexts.visibility = View.VISIBLE

        // Missing stats count as zero. This value is also the base for the one-off corrections
        // further down.
        val followersCount = user.stats?.let { stats ->
            stats.followersCount
        } ?: 0
        textFollowers.text = MessageBuilder.plural(context,
                R.plurals.follower_quantity, followersCount)
                .build()

        // Both listeners are notified because the view can be hosted as a page section or as a
        // user action host, and either listener may be null.
        textFollowers.setOnClickListener {
            openListener?.onDestinationSelected(PageDestination.OPEN_FOLLOWERS)
            userListener?.onActionSelected(UserProfileAction.OPEN_FOLLOWERS)
        }

        val followingCount = user.stats?.let { stats ->
            stats.followingCount
        } ?: 0
        textFollowing.text = MessageBuilder.plural(context,
                R.plurals.following_quantity, followingCount)
                .build()

        textFollowing.setOnClickListener {
            openListener?.onDestinationSelected(PageDestination.OPEN_FOLLOWING)
            userListener?.onActionSelected(UserProfileAction.OPEN_FOLLOWING)
        }

        // The local user's own profile is checked first, so no follow button is ever shown on it.
        val repositoryManager = RepositoryManager.instance(context)
        when {
            repositoryManager.userProfile.isLocalUser(user.id) -> {
                buttonFollow.visibility = View.GONE
                buttonIsFollowing.visibility = View.GONE

                // The stats-based text set above stays until each request delivers a count; a null
                // result leaves it unchanged.
                repositoryManager.socialFollowers.countRequest().async { count ->
                    if (count != null) {
                        textFollowers.text = MessageBuilder.plural(context,
                                R.plurals.follower_quantity, count)
                                .build()
                    }
                }

                repositoryManager.socialFollowing.countRequest().async { count ->
                    if (count != null) {
                        textFollowing.text = MessageBuilder.plural(context,
                                R.plurals.following_quantity, count)
                                .build()
                    }
                }
            }
            // isFollowing reads the locally synced following list, which can disagree with the
            // flags delivered on the user object.
            repositoryManager.socialFollowing.isFollowing(user) -> {
                buttonFollow.visibility = View.GONE
                buttonIsFollowing.visibility = View.VISIBLE

                buttonIsFollowing.setText(R.string.following)
                buttonIsFollowing.setOnClickListener {
                    userListener?.onActionSelected(UserProfileAction.UNFOLLOW)
                }

                // Here the local list says we follow the user but the user object does not, so the
                // stats do not yet include us. With 10 followers, the text shows 11.
                if (!user.isFollowedByLoggedInUser) {
                    textFollowers.text = MessageBuilder.plural(context,
                            R.plurals.follower_quantity, followersCount + 1)
                            .build()
                }
            }
            else -> {
                buttonFollow.visibility = View.VISIBLE
                buttonIsFollowing.visibility = View.GONE

                // Offers "follow back" when the user is in the local followers list.
                buttonFollow.setText(
                    if (repositoryManager.socialFollowers.isFollower(user)) R.string.follow_back else R.string.follow)
                buttonFollow.setOnClickListener {
                    userListener?.onActionSelected(UserProfileAction.FOLLOW)
                }

                // The reverse case: the user object still counts us as a follower while the local
                // list does not, so 10 becomes 9.
                if (user.isFollowedByLoggedInUser) {
                    textFollowers.text = MessageBuilder.plural(context,
                            R.plurals.follower_quantity, followersCount - 1)
                            .build()
                }

                // Same correction for the following count. The user object says they follow us,
                // but the local followers list lacks them, so a following count of 5 is shown as
                // 4.
                if (user.isFollowsLoggedInUser && !repositoryManager.socialFollowers.isFollower(user)) {
                    textFollowing.text = MessageBuilder.plural(context,
                            R.plurals.following_quantity, followingCount - 1)
                            .build()
                }
            }
        }
    }

    /**
     * Sets the page destination listener. The two setActionListener overloads are separate and are
     * told apart by parameter type.
     */
    override fun setListener(listener: PageDestinationListener?) {
        this.openListener = listener
    }

    override fun setActionListener(listener: MetaActionListener?) {
        this.followListener = listener
    }

    /**
     * Entry point for detail pages. The type field picks the branch, so the cast to Organization
     * relies on that field matching the object's class.
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed?) {

        if (detailed?.type == OoiType.ORGANIZATION) {

            visibility = View.VISIBLE

            // Organizations get only the button, with no counts.
            layoutFollowTexts.visibility = View.GONE

            val organization = detailed as Organization
            val repositoryManager = RepositoryManager.instance(context)

            when {
                // Same following check as for users, but with no local-user branch or count
                // corrections. Actions go to followListener as OoiAction.
                repositoryManager.socialFollowing.isFollowing(organization) -> {
                    buttonFollow.visibility = View.GONE
                    buttonIsFollowing.visibility = View.VISIBLE

                    buttonIsFollowing.setText(R.string.following)
                    buttonIsFollowing.setOnClickListener {
                        followListener?.requestAction(OoiAction.UNFOLLOW)
                    }
                }
                else -> {
                    buttonFollow.visibility = View.VISIBLE
                    buttonIsFollowing.visibility = View.GONE

                    buttonFollow.setText(
                        if (repositoryManager.socialFollowers.isFollower(organization)) R.string.follow_back else R.string.follow)
                    buttonFollow.setOnClickListener {
                        followListener?.requestAction(OoiAction.FOLLOW)
                    }
                }
            }

        } else if (detailed?.type == OoiType.USER) {

            // as? yields null when a USER-typed object is not a User, and the user bind then hides
            // the view.
            bind(oa, glideRequests, formatter, detailed as? User)

        } else {

            // Any other type, or a null detailed object, hides the view.
            visibility = View.GONE
        }
    }

    override fun bindForYou(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, forYouAnswer: ForYouAnswer?) {
        // Nothing to bind for answers
    }

    override fun setActionListener(listener: UserActionListener?) {
        this.userListener = listener
    }
}
