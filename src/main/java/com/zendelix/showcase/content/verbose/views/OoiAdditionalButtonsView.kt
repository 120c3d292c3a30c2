/*
 * Builds the row of extra action buttons on the detail screen for an OoiDetailed object. bind
 * clears the layout and passes itself to the object's apply, which calls back the handle overload
 * for that object's runtime type, and that overload adds the buttons the type supports. Every
 * button goes through addButton, which drops actions whose isAvailableFor check fails and routes
 * clicks to the listener from setActionListener. After dispatch, bind shows the layout only if at
 * least one SelectionButton child exists, so types whose handler adds nothing leave it hidden.
 */
package com.zendelix.showcase.content.verbose.views

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StringRes
import detail.DetailBindable
import com.zendelix.framework.views.SelectionButton
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Label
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
import formatting.OoiFormatter
import knowledge.MetaActionListener
import knowledge.OoiAction
import layouts.SelectionButtonsLayout
import users.CurrentUserLiveData
import utils.MembershipUtils
import utils.ViewUtils

/**
 * Serves both as the detail binder that bind is called on and as the per-type handler that apply
 * calls back into, so button creation always happens inside a bind call.
 */
class OoiAdditionalButtonsView(
    context: Context, attrs: AttributeSet?
) : SelectionButtonsLayout(context, attrs), DetailBindable,
    OoiDetailedAction {
    /**
     * Read only when a button is clicked, so it may be set before or after bind; while it is null,
     * clicks do nothing.
     */
    private var listener: MetaActionListener? = null

    override fun bind(oax: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        // Clearing first makes each bind start from an empty layout, so binding a different object
        // does not keep buttons from the previous one.
        removeAllViews()
        // Runs before the visibility check below, so that check sees exactly the buttons created
        // for this object.
        detailed.apply(this)

        // Hide if no buttons were created
        visibility = if (ViewUtils.childViews(this).any { it is SelectionButton }) View.VISIBLE else GONE
    }

    /**
     * Replaces any earlier listener; buttons that already exist use the new one, because their
     * click lambda reads the field at click time.
     */
    override fun setActionListener(listener: MetaActionListener) {
        this@OoiAdditionalButtonsView.listener = listener
    }

    /**
     * Every button passes through here. The action itself decides through isAvailableFor whether
     * it applies to this object in this context, so the handlers can list actions unconditionally
     * and let unavailable ones drop out without creating a button.
     */
    private fun addButton(text: String, action: OoiAction, detailed: OoiDetailed) {
        // Add an entry if the action is available
        if (action.isAvailableFor(context, detailed)) {
            // The lambda captures this call's action, so each button requests its own action and
            // not one shared with other buttons.
            createButton(text).setOnClickListener { listener?.requestAction(action) }
        }
    }

    /**
     * The label is resolved from the view's context before delegating, so it follows that
     * context's resources and locale.
     */
    private fun addButtonForResource(@StringRes textResId: Int, action: OoiAction, detailed: OoiDetailed) {
        addButton(context.getString(textResId), action, detailed)
    }

    private fun addInfoHeader(detailed: OoiDetailed) {
    }

    /**
     * Used by stories, events, ski resorts, offers, conditions and literature, and in each of them
     * it is the last button added.
     */
    private fun addRelatedContentButton(detailed: OoiDetailed) {
        addButtonForResource(R.string.related_content, OoiAction.OPEN_OOIS, detailed)
    }

    /**
     * Adds nothing, so bind leaves the layout hidden for users; every other empty handler in this
     * class has the same effect.
     */
    override fun handle(user: User) {
    }

    override fun handle(document: Document) {
    }

    /**
     * A tour with the PLAN label gets no buttons, and bind hides it as well since no button
     * exists. Any other tour gets the elevation profile button under the premium rules below, then
     * a fixed list of buttons, each still filtered by isAvailableFor.
     */
    override fun handle(tour: Tour) {
        when {
            tour.hasLabel(Label.PLAN) -> visibility = GONE
            else -> {
                removeButtonsFrom(childCount)

                // The membership is read from the current value of the user LiveData without
                // observing it, so a later membership change only takes effect on the next bind. A
                // null user value or a null membership counts as not premium.
                val myMembership = CurrentUserLiveData.getInstance(context.applicationContext as Application).value?.membership
                val isPremiumMember = (myMembership != null) && MembershipUtils.isPremium(myMembership)
                // Missing meta or premium data counts as no access, because a null compared with
                // true is false.
                val hasPremiumAccess = tour.meta?.premium?.isUserAccess == true
                // Cases: premium member with any tour gets the button; non-member with a tour
                // lacking PREMIUM gets it; non-member with a PREMIUM tour and isUserAccess true
                // gets it; non-member with a PREMIUM tour and access false or missing gets no
                // button.
                if (!isPremiumMember && tour.hasLabel(Label.PREMIUM)) {
                    // Without a premium membership, the button only shows with access to the premium content
                    if (hasPremiumAccess) {
                        addButtonForResource(
                            R.string.elevation_profile_and_way_types,
                            OoiAction.EXTENDED_ELEVATION_PROFILE,
                            tour
                        )
                    }
                } else {
                    addButtonForResource(R.string.elevation_profile_and_way_types, OoiAction.EXTENDED_ELEVATION_PROFILE, tour)
                }
                // The order of these calls is the order in which the buttons are created.
                addButtonForResource(R.string.description, OoiAction.OPEN_DESCRIPTION, tour)
                addButtonForResource(R.string.details, OoiAction.OPEN_DETAILS, tour)
                addButtonForResource(R.string.directions, OoiAction.OPEN_ROADBOOK, tour)
                addButtonForResource(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, tour)
                addButtonForResource(R.string.restStop, OoiAction.OPEN_REST_STOPS, tour)
                addButtonForResource(R.string.literature, OoiAction.OPEN_LITERATURE, tour)

                addButtonForResource(R.string.currentInfos, OoiAction.OPEN_CURRENT_INFORMATION, tour)
                addButtonForResource(R.string.stages, OoiAction.OPEN_STAGES, tour)
                // OPEN_STAGES and OPEN_PART_OF_STAGES share the stages label, so when both are
                // available the user sees two buttons with the same text.
                addButtonForResource(R.string.stages, OoiAction.OPEN_PART_OF_STAGES, tour)
                addButtonForResource(R.string.statistics, OoiAction.OPEN_STATISTICS, tour)
                addButtonForResource(R.string.accessibility, OoiAction.OPEN_ACCESSIBILITY_REPORT, tour)
            }
        }
    }

    /**
     * Tracks offer only the current information button.
     */
    override fun handle(track: Track) {
        removeButtonsFrom(childCount)
        addButtonForResource(R.string.currentInfos, OoiAction.OPEN_CURRENT_INFORMATION, track)
    }

    override fun handle(story: Story) {
        removeButtonsFrom(childCount)
        addRelatedContentButton(story)
    }

    override fun handle(guide: Guide) {
        //noop
    }

    /**
     * Events offer details, getting there, all dates and related content, in that order.
     */
    override fun handle(event: Event) {
        removeButtonsFrom(childCount)
        addButtonForResource(R.string.details, OoiAction.OPEN_DETAILS, event)
        addButtonForResource(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, event)
        addButtonForResource(R.string.allDates, OoiAction.OPEN_ALL_DATES, event)
        addRelatedContentButton(event)
    }

    override fun handle(sledgingTrack: SledgingTrack) {
        // The coordinates label comes from the skyline module's string resources, not from the
        // navigation R used elsewhere, while the action still opens the getting-there module. Ski
        // runs, snowshoe tracks, lifts, cross-country runs and winter hiking tracks add the same
        // single button.
        addButtonForResource(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, sledgingTrack)
    }

    override fun handle(skiRUn: SkiRun) {
        addButtonForResource(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, skiRUn)
    }

    /**
     * Ski resorts use their own actions for current information and rest stops rather than the
     * generic ones tours use, and send OPEN_DETAILS under the ski resort label.
     */
    override fun handle(skiResort: SkiResort) {
        removeButtonsFrom(childCount)

        addButtonForResource(R.string.currentInfos, OoiAction.OPEN_SKI_RESORT_CURRENT_INFORMATION, skiResort)
        addButtonForResource(R.string.theSkiresort, OoiAction.OPEN_DETAILS, skiResort)
        addButtonForResource(R.string.skipasses, OoiAction.OPEN_SKIPASSES, skiResort)
        addButtonForResource(R.string.skiresort_reststops, OoiAction.OPEN_SKI_RESORT_REST_STOPS, skiResort)
        addButtonForResource(R.string.lodgings, OoiAction.OPEN_SKI_LODGINGS, skiResort)
        addButtonForResource(R.string.accessibility, OoiAction.OPEN_ACCESSIBILITY_REPORT, skiResort)
        addButtonForResource(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, skiResort)
        addButtonForResource(R.string.contact, OoiAction.OPEN_CONTACT, skiResort)
        addRelatedContentButton(skiResort)
    }

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {
        addButtonForResource(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, snowShoeingTrack)
    }

    override fun handle(mountainLift: MountainLift) {
        addButtonForResource(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, mountainLift)
    }

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {
        addButtonForResource(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, crossCountrySkiRun)
    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {
        addButtonForResource(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, winterHikingTrack)
    }

    /**
     * Images and webcams add the same three buttons in the same order: contact, details,
     * coordinates.
     */
    override fun handle(image: Image) {
        removeButtonsFrom(childCount)

        addButtonForResource(R.string.contact, OoiAction.OPEN_CONTACT, image)
        addButtonForResource(R.string.details, OoiAction.OPEN_DETAILS, image)
        addButtonForResource(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, image)
    }

    override fun handle(landingPage: LandingPage) {
        //noop
    }

    /**
     * Gastronomy and POIs add the same seven actions with the same labels in the same order.
     */
    override fun handle(gastronomy: Gastronomy) {
        removeButtonsFrom(childCount)

        addInfoHeader(gastronomy)
        addButtonForResource(R.string.businessHours, OoiAction.OPEN_OPENING_HOURS, gastronomy)
        addButtonForResource(R.string.description, OoiAction.OPEN_CLASSIFIED_POI_DESCRIPTION, gastronomy)
        // OPEN_DETAILS carries the hotel-features label for gastronomy, huts, POIs, lodgings and
        // facilities alike.
        addButtonForResource(R.string.poi_HotelFeatures, OoiAction.OPEN_DETAILS, gastronomy)
        addButtonForResource(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, gastronomy)
        addButtonForResource(R.string.poi_tourRecommendations, OoiAction.OPEN_TOUR_RECOMMENDATIONS, gastronomy)
        addButtonForResource(R.string.accessibility, OoiAction.OPEN_ACCESSIBILITY_REPORT, gastronomy)
        addButtonForResource(R.string.poi_nearbySuggestions, OoiAction.OPEN_POI_RECOMMENDATIONS, gastronomy)
    }

    /**
     * Huts label OPEN_TOUR_RECOMMENDATIONS as nearby tours instead of tour recommendations, and
     * add transit and access tour buttons that no other type here offers.
     */
    override fun handle(hut: Hut) {
        removeButtonsFrom(childCount)

        addInfoHeader(hut)
        addButtonForResource(R.string.businessHours, OoiAction.OPEN_OPENING_HOURS, hut)
        addButtonForResource(R.string.description, OoiAction.OPEN_CLASSIFIED_POI_DESCRIPTION, hut)
        addButtonForResource(R.string.poi_HotelFeatures, OoiAction.OPEN_DETAILS, hut)
        addButtonForResource(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, hut)
        addButtonForResource(R.string.nearbyTours, OoiAction.OPEN_TOUR_RECOMMENDATIONS, hut)
        addButtonForResource(R.string.transitionsToFurtherHuts, OoiAction.OPEN_TRANSIT_TOURS, hut)
        addButtonForResource(R.string.access_tours_section_title, OoiAction.OPEN_ACCESS_TOURS, hut)
        addButtonForResource(R.string.accessibility, OoiAction.OPEN_ACCESSIBILITY_REPORT, hut)
        addButtonForResource(R.string.poi_nearbySuggestions, OoiAction.OPEN_POI_RECOMMENDATIONS, hut)
    }

    override fun handle(poi: Poi) {
        removeButtonsFrom(childCount)

        addInfoHeader(poi)
        addButtonForResource(R.string.businessHours, OoiAction.OPEN_OPENING_HOURS, poi)
        addButtonForResource(R.string.description, OoiAction.OPEN_CLASSIFIED_POI_DESCRIPTION, poi)
        addButtonForResource(R.string.poi_HotelFeatures, OoiAction.OPEN_DETAILS, poi)
        addButtonForResource(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, poi)
        addButtonForResource(R.string.poi_tourRecommendations, OoiAction.OPEN_TOUR_RECOMMENDATIONS, poi)
        addButtonForResource(R.string.accessibility, OoiAction.OPEN_ACCESSIBILITY_REPORT, poi)
        addButtonForResource(R.string.poi_nearbySuggestions, OoiAction.OPEN_POI_RECOMMENDATIONS, poi)
    }

    /**
     * Lodgings offer no tour recommendations, unlike gastronomy, huts and POIs.
     */
    override fun handle(lodging: Lodging) {
        removeButtonsFrom(childCount)

        addInfoHeader(lodging)
        addButtonForResource(R.string.businessHours, OoiAction.OPEN_OPENING_HOURS, lodging)
        addButtonForResource(R.string.description, OoiAction.OPEN_CLASSIFIED_POI_DESCRIPTION, lodging)
        addButtonForResource(R.string.poi_HotelFeatures, OoiAction.OPEN_DETAILS, lodging)
        addButtonForResource(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, lodging)
        addButtonForResource(R.string.accessibility, OoiAction.OPEN_ACCESSIBILITY_REPORT, lodging)
        addButtonForResource(R.string.poi_nearbySuggestions, OoiAction.OPEN_POI_RECOMMENDATIONS, lodging)
    }

    /**
     * Facilities offer no opening hours or accessibility button and add documents, tasks and
     * signpost buttons, which appear only for this type.
     */
    override fun handle(facility: Facility) {
        removeButtonsFrom(childCount)

        addInfoHeader(facility)
        addButtonForResource(R.string.description, OoiAction.OPEN_CLASSIFIED_POI_DESCRIPTION, facility)
        addButtonForResource(R.string.poi_HotelFeatures, OoiAction.OPEN_DETAILS, facility)
        addButtonForResource(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, facility)
        addButtonForResource(R.string.document, OoiAction.OPEN_FACILITY_DOCUMENTS, facility)
        addButtonForResource(R.string.tasks_and_inspections, OoiAction.OPEN_TASKS, facility)
        addButtonForResource(R.string.signpost, OoiAction.OPEN_SIGNPOST_DETAILS, facility)
        addButtonForResource(R.string.poi_nearbySuggestions, OoiAction.OPEN_POI_RECOMMENDATIONS, facility)
    }

    /**
     * Offers add details, getting there and related content, the same set events have without all
     * dates.
     */
    override fun handle(offer: Offer) {
        removeButtonsFrom(childCount)

        addButtonForResource(R.string.details, OoiAction.OPEN_DETAILS, offer)
        addButtonForResource(R.string.gettingThere, OoiAction.OPEN_GETTING_THERE_MODULE, offer)
        addRelatedContentButton(offer)
    }

    // MARK: - Social

    override fun handle(task: Task) {
        //noop
    }

    override fun handle(comment: Comment) {
        //noop
    }

    override fun handle(teamActivity: TeamActivity) {
        //noop
    }

    override fun handle(socialGroup: SocialGroup) {
        //noop
    }

    override fun handle(basket: Basket) {
        //noop
    }

    /**
     * Regions offer only the literature button.
     */
    override fun handle(region: Region) {
        removeButtonsFrom(childCount)
        addButtonForResource(R.string.literature, OoiAction.OPEN_LITERATURE, region)
    }

    /**
     * Each button requires the matching count in organization.stats to be above zero before
     * isAvailableFor is even consulted. Example: 12 published tours and 0 published lists make the
     * tours button possible, but the lists button is never created. With every count at zero
     * nothing is added, and bind hides the layout.
     */
    override fun handle(organization: Organization) {
        removeButtonsFrom(childCount)

        organization.stats.run {
            if (publishedToursCount > 0) {
                addButtonForResource(R.string.tours, OoiAction.OPEN_ORGANIZATION_TOURS, organization)
            }

            if (publishedListsCount > 0) {
                addButtonForResource(R.string.lists, OoiAction.OPEN_ORGANIZATION_LISTS, organization)
            }

            if (activeAuthorsCount > 0) {
                addButtonForResource(R.string.authors, OoiAction.OPEN_AUTHORS, organization)
            }

            if (publishedConditionsCount > 0) {
                addButtonForResource(R.string.currentConditions, OoiAction.OPEN_ORGANIZATION_CONDITIONS, organization)
            }

            if (publishedLodgingsCount > 0) {
                addButtonForResource(R.string.lodgings, OoiAction.OPEN_LODGINGS, organization)
            }

            if (publishedHutsCount > 0) {
                addButtonForResource(R.string.huts, OoiAction.OPEN_HUTS, organization)
            }

            if (publishedPoisCount > 0) {
                addButtonForResource(R.string.sights, OoiAction.OPEN_POIS, organization)
            }
        }
    }

    override fun handle(knowledgePage: KnowledgePage) {
        //noop
    }

    override fun handle(customPage: CustomPage) {
        //noop
    }

    /**
     * Conditions add risks, weather, coordinates and related content; the coordinates label again
     * comes from the skyline resources.
     */
    override fun handle(condition: Condition) {
        removeButtonsFrom(childCount)
        addButtonForResource(R.string.currentRisks, OoiAction.OPEN_CURRENT_RISKS, condition)
        addButtonForResource(R.string.current_weather, OoiAction.OPEN_CURRENT_WEATHER, condition)
        addButtonForResource(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, condition)
        addRelatedContentButton(condition)
    }

    override fun handle(webcam: Webcam) {
        removeButtonsFrom(childCount)
        addButtonForResource(R.string.contact, OoiAction.OPEN_CONTACT, webcam)
        addButtonForResource(R.string.details, OoiAction.OPEN_DETAILS, webcam)
        addButtonForResource(com.zendelix.skyline.R.string.coordinates, OoiAction.OPEN_GETTING_THERE_MODULE, webcam)
    }

    override fun handle(literature: Literature) {
        removeButtonsFrom(childCount)
        addRelatedContentButton(literature)
    }

    /**
     * Rules, prizes and terms buttons appear only when their text exists, and the questions button
     * only when allowUserComments is true. Details, rules, prizes and terms all send OPEN_DETAILS,
     * so the listener receives the same action from all four, and they differ only in label.
     */
    override fun handle(challenge: Challenge) {
        removeButtonsFrom(childCount)
        addButtonForResource(R.string.description, OoiAction.OPEN_DESCRIPTION, challenge)
        addButtonForResource(R.string.details, OoiAction.OPEN_DETAILS, challenge)
        // run on the nullable text serves only as a null check; the text value itself is not used.
        challenge.texts?.rules?.run {
            addButtonForResource(R.string.rules, OoiAction.OPEN_DETAILS, challenge)
        }
        challenge.texts?.prizes?.run {
            addButtonForResource(R.string.challenges_prizes, OoiAction.OPEN_DETAILS, challenge)
        }
        if (challenge.allowUserComments()) {
            addButtonForResource(R.string.contribution_questions, OoiAction.OPEN_QUESTIONS, challenge)
        }
        challenge.texts?.terms?.run {
            addButtonForResource(R.string.challenge_challengeTerms, OoiAction.OPEN_DETAILS, challenge)
        }
    }

    override fun handle(accessibilityReport: AccessibilityReport) {
        //noop
    }

    override fun handle(avalancheReport: AvalancheReport) {
        //noop
    }

}
