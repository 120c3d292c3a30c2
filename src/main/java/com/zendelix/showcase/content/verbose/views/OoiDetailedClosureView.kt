/*
 * Shows a tappable closure notice for a tour that is closed and has at least one condition in its
 * community info. A tap asks the MetaActionListener to open current information. bind dispatches
 * through detailed.apply with this view as the OoiDetailedAction. handle(tour) is the only
 * overload with a body, so other object types leave the view hidden as initView left it.
 * handle(tour) sets both the visibility and the click listener in each branch, so binding a second
 * tour replaces the result of the first.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import formatting.OoiFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.OpenState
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
import com.zendelix.zugspitzregion.R
import knowledge.MetaActionListener
import knowledge.OoiAction
import detail.DetailBindable

class OoiDetailedClosureView(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), DetailBindable, OoiDetailedAction{

    private lateinit var closureMessageLayout: LinearLayout

    /**
     * Set through setActionListener, and a tap while it is null is ignored.
     */
    private var listener: MetaActionListener? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.ooi_details_module_closure_view, this)

        closureMessageLayout= findViewById(R.id.closure_message)

        // Hidden by default, and only handle(tour) can show it.
        visibility = GONE
    }

    /**
     * Both conditions must hold. A CLOSED tour with conditionCount 3 shows the notice. A CLOSED
     * tour with communityInfo null stays hidden. A tour that is not CLOSED stays hidden even with
     * conditionCount 5.
     */
    override fun handle(tour: Tour) {
        // The elvis operator turns a missing communityInfo or a null count into 0, which fails the
        // > 0 test.
        if(tour.openState == OpenState.CLOSED && (tour.communityInfo?.conditionCount ?: 0) > 0) {
            visibility = VISIBLE
            // The whole layout is the click target, not a child button.
            setOnClickListener{v -> onClosureClicked(v) }
        } else{
            visibility = GONE
            // Drops any handler attached by an earlier tour, so the hidden view keeps no callback
            // from a previous bind.
            setOnClickListener(null)
        }
    }

    /**
     * The tapped View is ignored, and the requested action depends neither on it nor on the tour.
     */
    private fun onClosureClicked(
        @Suppress("UNUSED_PARAMETER")
        v: View
    ) {
        // The request always names OPEN_CURRENT_INFORMATION, with no availability check here.
        listener?.requestAction(OoiAction.OPEN_CURRENT_INFORMATION)
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        detailed: OoiDetailed
    ) {
        // detailed.apply decides which handle overload of this view runs.
        detailed.apply(this)
    }

    override fun setActionListener(listener: MetaActionListener) {
        this.listener = listener
    }

    /**
     * The remaining overloads are empty, so these object types leave the view as it is.
     */
    override fun handle(story: Story) {
    }

    override fun handle(skiRun: SkiRun) {
    }

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {
    }

    override fun handle(skiResort: SkiResort) {
    }

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {
    }

    override fun handle(region: Region) {
    }

    override fun handle(image: Image) {
    }

    override fun handle(facility: Facility) {
    }

    override fun handle(document: Document) {
    }

    override fun handle(comment: Comment) {

    }

    override fun handle(challenge: Challenge) {
    }

    override fun handle(hut: Hut) {
    }

    override fun handle(track: Track) {
    }

    override fun handle(guide: Guide) {
    }

    override fun handle(user: User) {
    }

    override fun handle(poi: Poi) {
    }

    override fun handle(event: Event) {
    }

    override fun handle(basket: Basket) {
    }

    override fun handle(avalancheReport: AvalancheReport) {
    }

    override fun handle(accessibilityReport: AccessibilityReport) {
    }

    override fun handle(offer: Offer) {
    }

    override fun handle(condition: Condition) {
    }

    override fun handle(lodging: Lodging) {
    }

    override fun handle(gastronomy: Gastronomy) {
    }

    override fun handle(task: Task) {
    }

    override fun handle(teamActivity: TeamActivity) {
    }

    override fun handle(organization: Organization) {
    }

    override fun handle(socialGroup: SocialGroup) {
    }

    override fun handle(webcam: Webcam) {
    }

    override fun handle(mountainLift: MountainLift) {
    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {
    }

    override fun handle(sledgingTrack: SledgingTrack) {
    }

    override fun handle(literature: Literature) {
    }

    override fun handle(knowledgePage: KnowledgePage) {
    }

    override fun handle(landingPage: LandingPage) {
    }

    /**
     * If a new abstract handle is added to OoiDetailedAction, this concrete class needs an
     * override for it as well, or it no longer compiles.
     */
    override fun handle(customPage: CustomPage) {
    }
}
