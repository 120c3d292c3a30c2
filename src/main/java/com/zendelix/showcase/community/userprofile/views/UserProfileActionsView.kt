/*
 * Builds one equally wide button for each profile section the user may open. Every call to bind
 * clears the row and rebuilds it. The row stays empty when there is no profile or when either user
 * blocks the other. A click hands the section's action to the listener from setActionListener.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import app.community.userprofile.UserActionHost
import app.community.userprofile.UserActionListener
import app.community.userprofile.UserProfileAction
import formatting.OoiFormatter
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * The sections a profile offers, one button each: its lists, gallery, regions and completed
 * challenges, as far as [UserProfileAction.isAvailableFor] offers them. None while either side
 * blocks the other.
 */
class UserProfileActionsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), UserActionHost {

    /**
     * Read only when a button is clicked, so a listener set after bind still gets the clicks;
     * while null, clicks are dropped.
     */
    private var listener: UserActionListener? = null

    override fun bind(oax: OAX, glideRequests: GlideRequests, ooiFormatter: OoiFormatter, userProfile: User?) {
        // Clearing first keeps repeated binds from stacking buttons and leaves the row empty on
        // the early return.
        removeAllViews()
        val manager = RepositoryManager.instance(context)
        if (userProfile == null || manager.socialBlocking.isBlocking(userProfile) || manager.socialBlockers.isBlocker(userProfile)) return
        for ((action, title) in SECTIONS) {
            if (!action.isAvailableFor(context, userProfile)) continue
            // Zero width with weight 1 shares the row equally: with three sections offered, each
            // button takes a third.
            addView(Button(context).apply {
                text = context.getString(title)
                setOnClickListener { listener?.onActionSelected(action) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    override fun setActionListener(actionListener: UserActionListener?) {
        listener = actionListener
    }

    private companion object {
        /**
         * The order here is the order of the buttons, left to right.
         */
        val SECTIONS = listOf(
            UserProfileAction.OPEN_BASKETS to R.string.lists,
            UserProfileAction.OPEN_GALLERY to R.string.gallery,
            UserProfileAction.OPEN_FAVORITE_REGIONS to R.string.regions,
            UserProfileAction.OPEN_COMPLETED_CHALLENGES to R.string.challenges
        )
    }
}
