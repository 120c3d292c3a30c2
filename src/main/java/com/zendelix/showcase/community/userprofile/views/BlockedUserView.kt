/*
 * Shows a notice on a user profile when the shown user is in the socialBlocking list or in the
 * socialBlockers list, and stays hidden otherwise. The layout is inflated once at construction,
 * and the view starts hidden outside the layout editor. Each bind call reads both lists from the
 * RepositoryManager singleton and picks which message, if any, to show. A UserActionListener can
 * be attached and receives OPEN_SOURCE from onClick.
 */
package com.zendelix.showcase.community.userprofile.views

import messages.MessageBuilder
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.community.userprofile.UserActionHost
import app.community.userprofile.UserActionListener
import app.community.userprofile.UserProfileAction
import formatting.OoiFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.zugspitzregion.R
import com.zendelix.navigation.R.string as NavigationStrings
import utils.MembershipUtils

class BlockedUserView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
        LinearLayout(context, attrs), UserActionHost, View.OnClickListener {

    private var listener: UserActionListener? = null

    private lateinit var iconBlocked: ImageView
    private lateinit var titleBlocked: TextView
    private lateinit var textBlocked: TextView

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {

        LinearLayout.inflate(context, R.layout.user_profile_blocked_user_view, this)

        iconBlocked = findViewById(R.id.icon_blocked)
        titleBlocked = findViewById(R.id.title_blocked)
        textBlocked = findViewById(R.id.text_blocked)

        // isInEditMode is true only in the layout preview, so the preview shows the content. At
        // runtime the view stays GONE until bind finds a blocking relation.
        if (!isInEditMode) {
            visibility = View.GONE
        }
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, user: User?) {

        // A null user counts as neither blocked nor blocking, so it falls through to the last
        // branch and hides the view.
        val userIsBlocked = user?.let { RepositoryManager.instance(context).socialBlocking.isBlocking(it) } ?: false
        val isBlockedByUser = user?.let { RepositoryManager.instance(context).socialBlockers.isBlocker(it) } ?: false

        // The socialBlocking check wins: if the user is in both lists, only the blocked title and
        // explanation are shown.
        if (userIsBlocked) {
            visibility = View.VISIBLE
            titleBlocked.visibility = View.VISIBLE
            // The display name is formatted into the title string. The empty fallback only applies
            // to a null user, which cannot reach this branch.
            titleBlocked.text = MessageBuilder.create(context, NavigationStrings.user_blocked_text).withArgument(user?.let { MembershipUtils.displayName(it) } ?: "").build()
            textBlocked.setText(NavigationStrings.user_blocked_explanation)

        } else if (isBlockedByUser) {
            visibility = View.VISIBLE
            // The title is hidden here because it may still hold the text and visibility from an
            // earlier bind of a blocked user.
            titleBlocked.visibility = View.GONE
            textBlocked.setText(NavigationStrings.user_they_blocked_us_text)
        } else {
            visibility = View.GONE
        }
    }

    /**
     * Any click reports OPEN_SOURCE to the listener set last. Nothing happens while that listener
     * is null.
     */
    override fun onClick(view: View) {
        listener?.onActionSelected(UserProfileAction.OPEN_SOURCE)
    }

    override fun setActionListener(listener: UserActionListener?) {
        this.listener = listener
    }
}
