/*
 * A button that sets itself up from a detailed object and, when clicked, asks a listener to
 * perform a leave or cancel action. bind passes the button to detailed.apply as an
 * OoiDetailedAction, and the handle overloads are its entry points, one per object type. Only the
 * SocialGroup and TeamActivity overloads do anything: each checks whether an OoiAction is
 * available, then sets the label, the visibility and a click handler. A click forwards the chosen
 * action to the listener stored by setActionListener, so the listener must be set before clicks
 * have any effect.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import formatting.OoiFormatter
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.AccessibilityReport
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.CrossCountrySkiRun
import com.zendelix.sdk.objects.ooi.verbose.CustomPage
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Event
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.objects.ooi.verbose.Guide
import com.zendelix.sdk.objects.ooi.verbose.Hut
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage
import com.zendelix.sdk.objects.ooi.verbose.LandingPage
import com.zendelix.sdk.objects.ooi.verbose.Literature
import com.zendelix.sdk.objects.ooi.verbose.Lodging
import com.zendelix.sdk.objects.ooi.verbose.MountainLift
import com.zendelix.sdk.objects.ooi.verbose.Offer
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedAction
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.sdk.objects.ooi.verbose.Region
import com.zendelix.sdk.objects.ooi.verbose.SkiResort
import com.zendelix.sdk.objects.ooi.verbose.SkiRun
import com.zendelix.sdk.objects.ooi.verbose.SledgingTrack
import com.zendelix.sdk.objects.ooi.verbose.SnowShoeingTrack
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import com.zendelix.sdk.objects.ooi.verbose.Story
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.ooi.verbose.Webcam
import com.zendelix.sdk.objects.ooi.verbose.WinterHikingTrack
import com.zendelix.showcase.framework.views.StandardButton
import knowledge.MetaActionListener
import knowledge.OoiAction
import detail.DetailBindable

/**
 * Standard button to leave social group or team activity.
 */
class OoiDetailedLeaveButtonView(context: Context, attrs: AttributeSet) :
    StandardButton(context, attrs), DetailBindable, OoiDetailedAction {

    /**
     * Stays null until setActionListener is called; the click handlers read it with a safe call,
     * so clicks before that are silently dropped.
     */
    private var listener: MetaActionListener? = null

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        detailed: OoiDetailed
    ) {
        // The oa, glideRequests and formatter arguments are not used; only the detailed object
        // matters, and the button itself is handed over as the action.
        detailed.apply(this)
    }

    /**
     * This and the other empty overloads leave text, visibility and click listener untouched, so
     * for these types the button keeps whatever state the layout or an earlier bind gave it.
     */
    override fun handle(user: User) {
    }

    override fun handle(document: Document) {
    }

    override fun handle(image: Image) {
    }

    override fun handle(comment: Comment) {
    }

    override fun handle(sledgingTrack: SledgingTrack) {
    }

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {
    }

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {
    }

    override fun handle(skiRun: SkiRun) {
    }

    override fun handle(skiResort: SkiResort) {
    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {
    }

    override fun handle(track: Track) {
    }

    override fun handle(facility: Facility) {
    }

    override fun handle(mountainLift: MountainLift) {
    }

    override fun handle(hut: Hut) {
    }

    override fun handle(gastronomy: Gastronomy) {
    }

    override fun handle(lodging: Lodging) {
    }

    override fun handle(poi: Poi) {
    }

    override fun handle(organization: Organization) {
    }

    override fun handle(event: Event) {
    }

    override fun handle(task: Task) {
    }

    override fun handle(story: Story) {
    }

    override fun handle(offer: Offer) {
    }

    override fun handle(tour: Tour) {
    }

    override fun handle(condition: Condition) {
    }

    override fun handle(customPage: CustomPage) {
    }

    override fun handle(accessibilityReport: AccessibilityReport) {
    }

    override fun handle(avalancheReport: AvalancheReport) {
    }

    override fun handle(webcam: Webcam) {
    }

    override fun handle(challenge: Challenge) {
    }

    override fun handle(landingPage: LandingPage) {
    }

    override fun handle(guide: Guide) {
    }

    override fun handle(region: Region) {
    }

    override fun handle(basket: Basket) {
    }

    override fun handle(literature: Literature) {
    }

    override fun handle(knowledgePage: KnowledgePage) {
    }

    /**
     * Runs again on every bind, so label, visibility and listener are re-derived from the group's
     * current state each time.
     */
    override fun handle(socialGroup: SocialGroup) {
        // When leaving is unavailable (he left the group), an earlier bind's button is hidden.
        if (OoiAction.LEAVE_SOCIAL_GROUP.isAvailableFor(context, socialGroup)) {
            text = context.getString(R.string.socialGroup_quit)
            visibility = View.VISIBLE
            // setOnClickListener replaces any earlier listener, so a reused button never fires an
            // action chosen for a previous object.
            setOnClickListener { view: View -> onLeaveSocialGroupClick(this, view) }
        } else {
            visibility = View.GONE
        }
    }

    override fun handle(teamActivity: TeamActivity) {
        // Leaving is checked first: if both leaving and requesting cancellation are available, the
        // button shows the leave label and requests LEAVE_TEAM_ACTIVITY, and the cancel branch is
        // not reached.
        if (OoiAction.LEAVE_TEAM_ACTIVITY.isAvailableFor(context, teamActivity)) {
            text = context.getString(R.string.teamActivityLeaveTrip)
            visibility = View.VISIBLE
            setOnClickListener { view: View -> onLeaveTeamActivityClick(this, view) }
        } else if (OoiAction.REQUEST_CANCEL_TEAM_ACTIVITY.isAvailableFor(context, teamActivity)) {
            text = context.getString(R.string.teamActivity_cancelTour)
            visibility = View.VISIBLE
            setOnClickListener { view: View -> onCancelTeamActivityClick(this, view) }
        } else {
            // Hidden when neither action is available, so a stale label or handler from an earlier
            // bind cannot stay visible.
            visibility = View.GONE
        }
    }

    /**
     * A later call replaces the earlier listener; there is no way to clear it back to null.
     */
    override fun setActionListener(listener: MetaActionListener) {
        this.listener = listener
    }

    /**
     * The handlers take the button explicitly because the lambdas pass this, the bound button,
     * alongside the clicked View, which they ignore.
     */
    companion object {
        /**
         * Handle clicks. Will notify the [MetaActionListener].
         *
         * @param view The leave button view
         */
        private fun onLeaveSocialGroupClick(view: OoiDetailedLeaveButtonView, @Suppress("UNUSED_PARAMETER") unused: View) {
            // The safe call means a click with no listener does nothing and throws nothing.
            view.listener?.requestAction(OoiAction.LEAVE_SOCIAL_GROUP)
        }

        private fun onLeaveTeamActivityClick(view: OoiDetailedLeaveButtonView, @Suppress("UNUSED_PARAMETER") unused: View) {
            // Same path as the social group handler, but it requests LEAVE_TEAM_ACTIVITY.
            view.listener?.requestAction(OoiAction.LEAVE_TEAM_ACTIVITY)
        }

        private fun onCancelTeamActivityClick(view: OoiDetailedLeaveButtonView, @Suppress("UNUSED_PARAMETER") unused: View) {
            // Requests REQUEST_CANCEL_TEAM_ACTIVITY; it is wired up only when leaving was
            // unavailable at bind time.
            view.listener?.requestAction(OoiAction.REQUEST_CANCEL_TEAM_ACTIVITY)
        }
    }
}
