/*
 * Builds a "my contents" list: a header and six fixed buttons for tracks, plans, tours, POIs,
 * images and conditions. Each button shows a count loaded asynchronously from the repositories and
 * opens a destination through the listener when tapped. bind appends up to two extra buttons,
 * facilities and downloads, once a user is present, and removes them again when the user is null.
 * addedCount records how many of those extra buttons sit at the end of the children. That lets
 * bind skip re-adding them on later updates and strip exactly those views from the end. All count
 * labels go through setButtonCount, which shows a null count as zero.
 */
package com.zendelix.showcase.community.mypage.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import messages.MessageBuilder
import app.pagewidget.PageWidget
import formatting.OoiFormatter
import navigation.MyPageListener as DestinationListener
import navigation.MyPageSection
import navigation.PageDestination
import account.hasDownloadAccess
import extensions.permissionsFor
import offline.OfflineContentHelper
import purchase.PurchaseManager
import com.zendelix.framework.views.SelectionButton
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.AnalyticsTracker.trackScreenName

class MyPageLibraryAdditionalButtonsView(context: Context?,
        attrs: AttributeSet?
) : PageWidget(context, attrs), MyPageSection {
    private var listener: DestinationListener? = null
    /**
     * Number of user-dependent buttons appended by bind; they always follow the fixed buttons
     * created in addButtons, so they are the last children.
     */
    private var addedCount = 0

    init {
        addButtons()
    }

    private fun addButtons() {
        val rm = RepositoryManager.instance(context)

        visibility = View.VISIBLE
        addHeader(R.string.community_myContents, withTopMargin = false, withBottomMargin = true)

        // Each fixed button gets its click target now and its count later, when the repository
        // request delivers it to the matching update method.
        addButton(R.string.community_myTracks, com.zendelix.zugspitzregion.R.drawable.ic_menu_record_selected_24dp).also { button ->
            button.setOnClickListener { v -> onTracksClick(v) }
            rm.tracks
                .countRequest
                .async { count -> updateTracksCount(button, count) }
        }

        addButton(R.string.myPlans, com.zendelix.zugspitzregion.R.drawable.ic_tourplanner_24dp).also { button ->
            button.setOnClickListener { v -> onPlansClick(v) }
            // Plans and tours split the tours by the PLAN label: this query counts tours that have
            // it, and the next one counts tours without it.
            rm.tours
                .loadTourCount(ToursRepositoryQuery
                    .builder()
                    .havingLabel(Label.PLAN)
                    .build())
                .async { count -> updatePlansCount(button, count) }
        }

        addButton(R.string.myTours, com.zendelix.zugspitzregion.R.drawable.ic_tour_uni_24dp).also { button ->
            button.setOnClickListener { v -> onRoutesClick(v) }
            rm.tours
                .loadTourCount(ToursRepositoryQuery
                    .builder()
                    .notHavingLabel(Label.PLAN)
                    .build())
                .async { count -> updateToursCount(button, count) }
        }

        addButton(R.string.community_myPois, com.zendelix.zugspitzregion.R.drawable.ic_marker_alt_24dp).also { button ->
            button.setOnClickListener { v -> onPoisClick(v) }
            rm.pois
                .countRequest
                .async { count -> updatePoisCount(button, count) }
        }

        addButton(R.string.community_myImages, com.zendelix.zugspitzregion.R.drawable.ic_image_24dp).also { button ->
            button.setOnClickListener { v -> onImagesClick(v) }
            rm.images
                .countRequest
                .async { count -> updateImagesCount(button, count) }
        }

        addButton(R.string.currentConditions, com.zendelix.zugspitzregion.R.drawable.ic_current_condition_24dp).also { button ->
            button.setOnClickListener { v -> onConditionsClick(v) }
            rm.conditions
                .countRequest
                .async { count -> updateConditionsCount(button, count) }
        }
    }

    override fun bind(oa: OAX,
            glideRequests: GlideRequests,
            formatter: OoiFormatter,
            user: User?,
            syncStatus: SyncStatus) {
        if (user != null) {
            // If nothing qualified on an earlier bind, addedCount is still 0 and the checks run
            // again. Once a button has been added, later binds with a user keep the current set
            // until a null user clears it, so changed permissions or flags are not picked up
            // before then.
            if (addedCount == 0) {
                // Ensure the additional buttons are not added multiple times, in case of updates

                if (resources.getBoolean(R.bool.dms__enabled)) {
                    // The facilities button needs both the DMS resource flag and the user's
                    // CREATE_OF permission for the facility type.
                    val permissions = user.permissionsFor(OoiType.FACILITY)
                    if (permissions.contains(Permission.CREATE_OF)) {
                        addButton(R.string.my_facility, com.zendelix.zugspitzregion.R.drawable.ic_guidepost_24dp)
                            .also { button ->
                                button.setOnClickListener { v -> onFacilitiesClick(v) }

                                RepositoryManager.instance(button.context)
                                    .facilities
                                    .countRequest
                                    .async { count -> updateFacilitiesCount(button, count) }
                            }
                        addedCount++
                    }
                }

                // && binds tighter than ||, so this reads: downloads unlocked by purchase, or the
                // user has download access, or the destination-app and offline flags are both
                // enabled.
                if (PurchaseManager.isDownloadUnlocked(context)
                    || user.hasDownloadAccess
                    || resources.getBoolean(R.bool.destination_app__enabled) && resources.getBoolean(R.bool.offline__enabled)
                ) {
                    addButton(R.string.my_downloads, com.zendelix.zugspitzregion.R.drawable.ic_download_24dp)
                        .also { button ->
                            button.setOnClickListener { v -> onDownloadsClick(v) }

                            // The downloads count is read directly here, not through an
                            // asynchronous repository request like the other buttons.
                            setButtonCount(button, OfflineContentHelper.countDownloads(button.context))
                        }
                    addedCount++
                }
            }

        } else {
            // Need to remove the additional buttons again

            while (addedCount > 0 && childCount > 0) {
                // Removes from the end, relying on the extra buttons being the last children; the
                // loop also stops if the layout runs out of children first.
                removeViewAt(childCount - 1)
                addedCount--
            }
            // Forces the counter to zero even when the loop ended on childCount, so the next bind
            // with a user evaluates and adds the buttons afresh.
            addedCount = 0
        }
    }

    private fun onPoisClick(v: View) {
        trackScreenName("pois")
        listener?.onDestinationSelected(PageDestination.OPEN_POIS)
    }

    private fun onImagesClick(v: View) {
        trackScreenName("images")
        listener?.onDestinationSelected(PageDestination.OPEN_IMAGES)
    }

    private fun onConditionsClick(v: View) {
        trackScreenName("conditions")
        listener?.onDestinationSelected(PageDestination.OPEN_CONDITIONS)
    }

    private fun onTracksClick(v: View) {
        trackScreenName("tracks")
        listener?.onDestinationSelected(PageDestination.OPEN_TRACKS)
    }

    private fun onPlansClick(v: View) {
        trackScreenName("plans")
        listener?.onDestinationSelected(PageDestination.OPEN_PLANS)
    }

    private fun onRoutesClick(v: View) {
        trackScreenName("routes")
        listener?.onDestinationSelected(PageDestination.OPEN_ROUTES)
    }

    private fun onFacilitiesClick(v: View) {
        trackScreenName("facilities")
        listener?.onDestinationSelected(PageDestination.OPEN_FACILITY_LOCATIONS)
    }

    private fun onDownloadsClick(v: View) {
        trackScreenName("offline_content")
        listener?.onDestinationSelected(PageDestination.OPEN_DOWNLOADS)
    }

    override fun bindForYou(oa: OAX,
            glideRequests: GlideRequests,
            formatter: OoiFormatter,
            answer: ForYouAnswer?) {
        // No-op
    }

    override fun setListener(listener: DestinationListener?) {
        this.listener = listener
    }

    private fun updatePoisCount(button: SelectionButton, count: Int?) {
        setButtonCount(button, count)
    }

    private fun updateImagesCount(button: SelectionButton, count: Int?) {
        setButtonCount(button, count)
    }

    private fun updateConditionsCount(button: SelectionButton, count: Int?) {
        setButtonCount(button, count)
    }

    private fun updateTracksCount(button: SelectionButton, count: Int?) {
        setButtonCount(button, count)
    }

    private fun updatePlansCount(button: SelectionButton, count: Int?) {
        setButtonCount(button, count)
    }

    private fun updateToursCount(button: SelectionButton, count: Int?) {
        setButtonCount(button, count)
    }

    private fun updateFacilitiesCount(button: SelectionButton, count: Int?) {
        setButtonCount(button, count)
    }

    /**
     * A null count displays as "0" with the zero plural form of entry_quantity; for example, 3
     * shows "3" with the plural form for 3.
     */
    private fun setButtonCount(button: SelectionButton, count: Int?) {
        button.setCountText(count?.toString() ?: "0",
            MessageBuilder.plural(button.context, R.plurals.entry_quantity, count ?: 0).build())
    }
}
