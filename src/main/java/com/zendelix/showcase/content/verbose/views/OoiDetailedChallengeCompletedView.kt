/*
 * Shows a completion message and an optional claim button for a challenge, but only when the
 * challenge counts as available and the challenges feature flag is on. bind passes this view to
 * detailed.apply as an OoiDetailedAction. Only handle(challenge) has a body among the handle
 * overloads here, so every other object type leaves the view as initView left it, which is hidden.
 * A claim tap checks OPEN_CHALLENGES_REWARDS availability again for that challenge and only then
 * asks the listener from setActionListener to run it.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.challenges.ChallengeUtils
import formatting.OoiFormatter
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
import com.zendelix.zugspitzregion.R
import knowledge.MetaActionListener
import knowledge.OoiAction
import detail.DetailBindable
import utils.applyText

class OoiDetailedChallengeCompletedView(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), DetailBindable, OoiDetailedAction {

    /**
     * Set by setActionListener, and a claim tap while it is still null does nothing.
     */
    private var listener: MetaActionListener? = null

    /**
     * These three are assigned in initView, which the init block runs during construction, so they
     * are set before any bind or handle call can read them.
     */
    private lateinit var completedLayout: LinearLayout
    private lateinit var completionText: TextView
    private lateinit var claimButton: StandardButton

    init {
        initView(context)
    }

    /**
     * The availability check runs at tap time on the challenge captured when the click listener
     * was attached. If the check fails, the tap is dropped and the listener is never told.
     */
    private fun onClaimClicked(
        challenge: Challenge,
        @Suppress("UNUSED_PARAMETER")
        v: View
    ) {

        if (OoiAction.OPEN_CHALLENGES_REWARDS.isAvailableFor(context, challenge)) {
            listener?.requestAction(OoiAction.OPEN_CHALLENGES_REWARDS)
        }

    }

    private fun initView(context: Context) {
        inflate(context, R.layout.ooi_details_module_challenge_completed, this)

        completedLayout = findViewById(R.id.challenge_completed)
        completionText = findViewById(R.id.completion_text)
        claimButton = findViewById(R.id.claim_btn)

        // Stays hidden unless a challenge passes both checks in handle(challenge).
        visibility = GONE

    }

    /**
     * Both conditions must hold: ChallengeUtils.isAvailable for this challenge and the
     * challenges__enabled boolean from the navigation module's resources. If either fails, the
     * method changes nothing, so no child view or visibility is touched.
     */
    override fun handle(challenge: Challenge) {
        val challengeUtils = ChallengeUtils(context)

        if (challengeUtils.isAvailable(challenge) &&
            resources.getBoolean(com.zendelix.navigation.R.bool.challenges__enabled)
        ) {

            // The safe call on texts treats a challenge with no texts object the same as one with
            // no onCompletionText, and in both cases the text row is hidden.
            if (challenge.texts?.onCompletionText != null) {
                completionText.applyText(challenge.texts.onCompletionText)
            } else {
                completionText.visibility = GONE
            }

            // The button needs both a label and a URL. For example, a label with a null URL hides
            // the button. The URL itself is never read here; the tap only checks action
            // availability.
            if (challenge.prizeButtonText != null && challenge.prizeButtonUrl != null) {
                claimButton.text = challenge.prizeButtonText
                claimButton.setOnClickListener { v -> onClaimClicked(challenge, v) }
            } else {
                claimButton.visibility = GONE
            }

            // The whole module is revealed only after the text row and the button have been
            // configured or hidden.
            this.visibility = VISIBLE
        }
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        detailed: OoiDetailed
    ) {
        // Dispatch is visitor style: this view is passed as the OoiDetailedAction, and
        // detailed.apply decides which handle overload runs.
        detailed.apply(this)
    }

    override fun setActionListener(listener: MetaActionListener) {
        this.listener = listener
    }

    /**
     * The remaining overloads are empty, so these object types leave the view untouched.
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

    override fun handle(hut: Hut) {
    }

    override fun handle(tour: Tour) {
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
     * override for it too, or it no longer compiles.
     */
    override fun handle(customPage: CustomPage) {
    }
}
