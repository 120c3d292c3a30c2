/*
 * Shows one row of up to six circular shortcut buttons on the my page; tapping one tracks an
 * analytics event and passes a destination to the listener. Whether a button may appear is kept in
 * hiddenIds. Resource flags fill it at inflation, two asynchronous repository counts update it,
 * and so does bindForYou. Each of those changes ends in updateButtonWidths, which gives every
 * child one common width and shows, in layout order, only the non-hidden buttons that fit across
 * the screen. Code that hides or shows a button must change hiddenIds and then call
 * updateButtonWidths, because that method overwrites visibility set anywhere else.
 */
package com.zendelix.showcase.community.mypage.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import formatting.OoiFormatter
import ec.DimensionUtils.convertDimension
import navigation.MyPageListener as DestinationListener
import navigation.MyPageSection
import navigation.PageDestination
import extensions.childViews
import com.zendelix.showcase.AnalyticsTracker.trackEventName
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.zugspitzregion.R
import kotlin.math.floor

/**
 * Row of circular buttons on the my page.
 */
class MyPageCircularButtonsView : ConstraintLayout, MyPageSection {
    /**
     * Contains the buttons
     */
    private var firstRow: LinearLayout? = null
    /**
     * The first button, hidden by default
     */
    private var firstItem: View? = null

    /**
     * Receives the chosen destination; while it is null, clicks are still tracked but lead
     * nowhere.
     */
    private var listener: DestinationListener? = null

    /**
     * Ids of row children that must stay GONE however much room is left. The visibility written
     * next to each add or remove here is replaced as soon as updateButtonWidths runs.
     */
    private val hiddenIds = mutableSetOf<Int>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        inflate(context, R.layout.view_my_page_circular_buttons, this)

        hiddenIds.clear()

        firstRow = findViewById(R.id.circular_buttons_first_row)

        firstItem = findViewById(R.id.circular_buttons_first_item)
        firstItem?.setOnClickListener { onForYouClick(it) }
        // Starts hidden; only bindForYou with a non-null answer removes it from the set.
        hiddenIds.add(firstItem!!.id)

        findViewById<View>(R.id.circular_buttons_second_item)
            .also { secondItem ->
                secondItem.visibility =
                    if (secondItem.resources.getBoolean(com.zendelix.navigation.R.bool.challenges__enabled)) {
                        // Challenges, and groups below, depend only on fixed boolean resources, so
                        // their hidden state is decided once here.
                        hiddenIds.remove(secondItem.id)
                        View.VISIBLE
                    } else {
                        hiddenIds.add(secondItem.id)
                        View.GONE
                    }
                secondItem.setOnClickListener { onChallengesClick(it) }
            }

        findViewById<View>(R.id.circular_buttons_third_item)
            .setOnClickListener { onBasketsClick(it) }

        // The comments and images buttons are not put into hiddenIds here, so the first
        // updateButtonWidths may show them. The count callbacks later keep them only when the
        // count is above zero.
        findViewById<View>(R.id.circular_buttons_fourth_item)
            .also { fourthItem ->
                RepositoryManager.instance(fourthItem.context)
                    .comments
                    .countRequest
                    .async { count -> updateCommentsVisibility(fourthItem, count) }
            }

        findViewById<View>(R.id.circular_buttons_fifth_item)
            .also { fifthItem ->
                fifthItem.visibility = if (fifthItem.resources.getBoolean(com.zendelix.navigation.R.bool.social_groups__enabled)) {
                    hiddenIds.remove(fifthItem.id)
                    View.VISIBLE
                } else {
                    hiddenIds.add(fifthItem.id)
                    View.GONE
                }
                fifthItem.setOnClickListener { onGroupsClick(it) }
            }

        findViewById<View>(R.id.circular_buttons_sixth_item)
            .also { sixthItem ->
                RepositoryManager.instance(sixthItem.context)
                    .images
                    .countRequest
                    .async { count -> updateImagesVisibility(sixthItem, count) }
            }

        // Applies the initial hiddenIds; the asynchronous counts may arrive afterwards and call
        // this again.
        updateButtonWidths()
    }

    override fun bind(oa: OAX,
            glideRequests: GlideRequests,
            formatter: OoiFormatter,
            user: User?,
            syncStatus: SyncStatus) {
        // No-op
    }

    override fun bindForYou(oa: OAX,
            glideRequests: GlideRequests,
            formatter: OoiFormatter,
            answer: ForYouAnswer?) {

        // A non-null answer reveals the first button and a null one hides it, so repeated binds
        // can toggle it both ways.
        if (answer != null) {
            firstItem?.visibility = View.VISIBLE
            firstItem?.id?.let { hiddenIds.remove(it) }
        } else {
            firstItem?.visibility = View.GONE
            hiddenIds.add(firstItem!!.id)
        }

        updateButtonWidths()
    }

    override fun setListener(listener: DestinationListener?) {
        this.listener = listener
    }

    private fun onForYouClick(v: View) {
        trackEventName("for_you")
        listener?.onDestinationSelected(PageDestination.OPEN_FOR_YOU)
    }

    private fun onChallengesClick(v: View) {
        trackEventName("challenges")
        listener?.onDestinationSelected(PageDestination.OPEN_CHALLENGES)
    }

    private fun onBasketsClick(v: View) {
        trackEventName("starred_collections")
        listener?.onDestinationSelected(PageDestination.OPEN_BASKETS)
    }

    private fun onContributionsClick(v: View) {
        trackEventName("contributions")
        listener?.onDestinationSelected(PageDestination.SCROLL_TO_CONTRIBUTIONS)
    }

    private fun onImagesClick(v: View) {
        trackEventName("images")
        listener?.onDestinationSelected(PageDestination.OPEN_IMAGES)
    }

    private fun onGroupsClick(v: View) {
        trackEventName("groups")
        listener?.onDestinationSelected(PageDestination.OPEN_SOCIAL_GROUPS)
    }

    private fun updateCommentsVisibility(v: View, count: Int?) {
        if (count != null && count > 0) {
            hiddenIds.remove(v.id)
            v.visibility = View.VISIBLE
            // The click listener is attached only on a positive count; a zero or null count hides
            // the button without one.
            v.setOnClickListener { onContributionsClick(it) }
        } else {
            hiddenIds.add(v.id)
            v.visibility = View.GONE
        }

        updateButtonWidths()
    }

    private fun updateImagesVisibility(v: View, count: Int?) {
        if (count != null && count > 0) {
            hiddenIds.remove(v.id)
            v.visibility = View.VISIBLE
            v.setOnClickListener { onImagesClick(it) }
        } else {
            hiddenIds.add(v.id)
            v.visibility = View.GONE
        }

        updateButtonWidths()
    }

    /**
     * Make all buttons equal size. Buttons not fitting any more into row are hidden.
     */
    fun updateButtonWidths() {
        // Uses the full display width rather than this view's measured width, so the result does
        // not depend on layout having happened.
        val screenWidth = resources.displayMetrics.widthPixels.toFloat()
        val margins = 2 * convertDimension(context, resources.getDimension(R.dimen.circular_buttons_margin))

        // Every button gets the largest minimumWidth among the row's children;
        // circular_buttons_min_width is used only when firstRow is null.
        val buttonWidth = (firstRow?.childViews?.maxOf { v -> v.minimumWidth.toFloat() }
            ?: convertDimension(context, resources.getDimension(R.dimen.circular_buttons_min_width)))
            .toInt()

        // Example: a 1080 px display, 32 px of margins and 200 px buttons give floor(1048 / 200) =
        // 5, so at most five buttons show.
        val buttonCount = floor((screenWidth - margins).toDouble() / buttonWidth)

        firstRow?.childViews?.apply {
            var visibleCount = 0
            forEach { button ->
                button.layoutParams = button.layoutParams.also { lp ->
                    lp.width = buttonWidth
                }

                // Slots are used only by buttons actually shown. With five slots and the first
                // item hidden, the second to sixth can all appear; with none hidden, the sixth
                // goes GONE.
                button.visibility = if ((visibleCount < buttonCount) && !hiddenIds.contains(button.id)) {
                    visibleCount++
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }
}
