/*
 * Shows a lodging's price text in a detail screen and hides itself for every other kind of object.
 * bind hands the detailed object this view as its OoiDetailedAction, so the work is done by
 * whichever handle overload apply calls back, and only those overloads set visibility. The layout
 * is inflated once in the constructor, which caches the two text views that handle(lodging) later
 * writes to. Visibility carries over between bind calls, so each overload sets it explicitly.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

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
import com.zendelix.zugspitzregion.R

import knowledge.MetaActionListener

import detail.DetailBindable

import content.OoiUtils

class PriceView : ConstraintLayout, DetailBindable, OoiDetailedAction {
    /**
     * Nullable because they are assigned in inflateLayout, which runs inside the constructor body
     * after the ConstraintLayout superclass has been built.
     */
    var fromText: TextView? = null
    var priceText: TextView? = null
    private var listener: MetaActionListener? = null

    /**
     * The only constructor takes an AttributeSet, matching the signature the layout inflater uses
     * when this view is declared in XML.
     */
    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context, attrs)
    }

    fun inflateLayout(context: Context, attrs: AttributeSet?) {
        // Attaches the children of view_price to this layout, so the findViewById lookups below
        // search within them; calling this a second time would add another copy of those children.
        inflate(context, R.layout.view_price, this)
        fromText = findViewById(R.id.from_price)
        priceText = findViewById(R.id.price)
    }

    /**
     * Does nothing when detailed is null, leaving whatever visibility the previous bind set; oa,
     * glideRequests and ooiFormatter are not read here.
     */
    override fun bind(oa: OAX?, glideRequests: GlideRequests?, ooiFormatter: OoiFormatter?, detailed: OoiDetailed?) {
        detailed?.apply(this)
    }

    override fun setActionListener(listener: MetaActionListener?) {
        this.listener = listener
    }

    /**
     * Every overload except handle(lodging) just hides the view, so no price row appears for
     * tours, events, huts or any other listed type.
     */
    override fun handle(tour: Tour) {
        visibility = GONE
    }

    override fun handle(track: Track) {
        visibility = GONE
    }

    override fun handle(poi: Poi) {
        visibility = GONE
    }

    override fun handle(gastronomy: Gastronomy) {
        visibility = GONE
    }

    override fun handle(webcam: Webcam) {
        visibility = GONE
    }

    override fun handle(region: Region) {
        visibility = GONE
    }

    override fun handle(avalancheReport: AvalancheReport) {
        visibility = GONE
    }

    override fun handle(accessibilityReport: AccessibilityReport) {
        visibility = GONE
    }

    override fun handle(comment: Comment) {
        visibility = GONE
    }

    override fun handle(condition: Condition) {
        visibility = GONE
    }

    override fun handle(event: Event) {
        visibility = GONE
    }

    override fun handle(lodging: Lodging) {
        // The OoiUtils.shouldShowPrice check runs first, so a lodging it rejects stays hidden even
        // when its priceInfo carries text.
        if (!OoiUtils.shouldShowPrice(lodging)) {
            visibility = GONE
            return
        }

        // With no price info or no price text the view is hidden.
        val priceInfo = lodging.priceInfo ?: run {
            visibility = GONE
            return
        }
        // Only null is rejected: an empty priceText string passes this check and the view is shown
        // with blank price text.
        if (priceInfo.priceText == null) {
            visibility = GONE
            return
        }

        // Only priceText is filled; fromText keeps whatever the layout gives it.
        priceText?.text = priceInfo.priceText
        // Set explicitly because the same view may have been hidden by an earlier bind of another
        // object or of a lodging without a price.
        visibility = VISIBLE
    }

    override fun handle(offer: Offer) {
        visibility = GONE
    }

    override fun handle(story: Story) {
        visibility = GONE
    }

    override fun handle(skiResort: SkiResort) {
        visibility = GONE
    }

    override fun handle(literature: Literature) {
        visibility = GONE
    }

    override fun handle(basket: Basket) {
        visibility = GONE
    }

    override fun handle(hut: Hut) {
        visibility = GONE
    }

    override fun handle(user: User) {
        visibility = GONE
    }

    override fun handle(guide: Guide) {
        visibility = GONE
    }

    override fun handle(customPage: CustomPage) {
        visibility = GONE
    }

    override fun handle(landingPage: LandingPage) {
        visibility = GONE
    }

    override fun handle(knowledgePage: KnowledgePage) {
        visibility = GONE
    }

    override fun handle(organization: Organization) {
        visibility = GONE
    }

    override fun handle(facility: Facility) {
        visibility = GONE
    }

    override fun handle(task: Task) {
        visibility = GONE
    }

    override fun handle(image: Image) {
        visibility = GONE
    }

    override fun handle(document: Document) {
        visibility = GONE
    }

    override fun handle(challenge: Challenge) {
        visibility = GONE
    }

    override fun handle(socialGroup: SocialGroup) {
        visibility = GONE
    }

    override fun handle(teamActivity: TeamActivity) {
        visibility = GONE
    }

    override fun handle(mountainLift: MountainLift) {
        visibility = GONE
    }

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {
        visibility = GONE
    }

    override fun handle(skiRun: SkiRun) {
        visibility = GONE
    }

    override fun handle(sledgingTrack: SledgingTrack) {
        visibility = GONE
    }

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {
        visibility = GONE
    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {
        visibility = GONE
    }
}
