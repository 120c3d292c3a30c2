/*
 * Builds the lower part of the my page by appending rows to the widget: a bind with a user adds a
 * community header and three icon rows, then requests the purchases count and, in its callback,
 * may append an account block. itemCount records how many rows this view has appended. A later
 * bind with a null user uses it to strip exactly that many rows from the end, and while it is
 * non-zero a bind with a user adds nothing. resetState runs at construction and zeroes the count
 * without touching existing children.
 */
package com.zendelix.showcase.community.mypage.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.pagewidget.PageWidget
import formatting.OoiFormatter
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.AnalyticsTracker
import navigation.MyPageListener
import navigation.MyPageSection
import navigation.PageDestination
import purchase.PurchaseManager

class MyPageLowerAdditionalButtonsView(context: Context?, attributeSet: AttributeSet?) :
    PageWidget(context, attributeSet), MyPageSection {

    private var listener: MyPageListener? = null
    /**
     * Counts headers and items appended by this view. It serves both as the number of trailing
     * children to remove and as the "already built" flag checked in bind.
     */
    private var itemCount = 0

    init {
        resetState()
    }

    /**
     * Payments and PRO benefits show when purchasing is enabled or the user is pro. Purchases
     * shows when the count is above zero, and a null count counts as 0. Example: purchasing off,
     * non-pro user, count 2 appends header, Purchases and Options, so itemCount rises by 3.
     */
    private fun onPurchasesCountLoaded(user: User, count: Int?) {
        val isPaymentsEnabled = PurchaseManager.isEnabled(context) ||
                (user.membership?.isProUser == true)
        val isPurchasesEnabled = (count ?: 0) > 0

        // With neither condition the whole account block is skipped, including Options.
        if (!isPaymentsEnabled && !isPurchasesEnabled) {
            return
        }

        addHeader(
            R.string.community_myAccount,
            withTopMargin = true,
            withBottomMargin = true
        )
        itemCount++

        if (isPaymentsEnabled) {
            addItem(R.string.community_myPayments)
                .setOnClickListener { onPaymentsClick(it) }
            itemCount++
        }

        if (isPurchasesEnabled) {
            addItem(R.string.community_purchases)
                .setOnClickListener { onPurchasesClick(it) }
            itemCount++
        }

        // Options is appended whenever the block is shown, so it sits between Purchases and PRO
        // benefits.
        addItem(R.string.options).setOnClickListener { onOptionsClick(it) }
        itemCount++

        if (isPaymentsEnabled) {
            // Shares the Payments condition, so these two rows appear or disappear together.
            addItem(R.string.pro_benefits).setOnClickListener { onProBenefitsClick(it) }
            itemCount++
        }
    }

    private fun onPaymentsClick(view: View) {
        AnalyticsTracker.trackScreenName("payments")

        listener?.onDestinationSelected(PageDestination.OPEN_MEMBERSHIP_PAGE)
    }

    private fun onPurchasesClick(view: View) {
        AnalyticsTracker.trackScreenName("purchases")

        listener?.onDestinationSelected(PageDestination.OPEN_PURCHASES)
    }

    private fun onContributionsClick(view: View) {
        AnalyticsTracker.trackScreenName("contributions")

        listener?.onDestinationSelected(PageDestination.OPEN_COMMENTS)
    }

    private fun onGroupsClick(view: View) {
        AnalyticsTracker.trackScreenName("groups")

        listener?.onDestinationSelected(PageDestination.OPEN_SOCIAL_GROUPS)
    }

    private fun onTeamActivitiesClick(view: View) {
        AnalyticsTracker.trackScreenName("joint_trips")

        listener?.onDestinationSelected(PageDestination.OPEN_TEAM_ACTIVITIES)
    }

    /**
     * Unlike the community and purchase rows, Options and PRO benefits record no screen name.
     */
    private fun onOptionsClick(view: View) {
        listener?.onDestinationSelected(PageDestination.OPEN_ACCOUNT_OPTIONS_PAGE)
    }

    private fun onProBenefitsClick(view: View) {
        listener?.onDestinationSelected(PageDestination.OPEN_PRO_BENEFITS)
    }

    /**
     * Only zeroes the counter. Any rows already present stay, and the next bind with a user
     * appends a fresh set after them.
     */
    fun resetState() {
        visibility = View.VISIBLE
        itemCount = 0
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        user: User?,
        syncStatus: SyncStatus
    ) {
        // A null user removes the counted rows from the end. With header plus 3 community items
        // and header, Payments, Options, PRO benefits from the callback, itemCount is 8 and the
        // last 8 children go. The loop also stops once no children remain.
        if (user == null) {
            while (itemCount > 0 && childCount > 0) {
                removeViewAt(childCount - 1)
                itemCount--
            }

            // The loop can end with itemCount still positive if children ran out first. Zeroing it
            // lets the next bind with a user rebuild the rows.
            itemCount = 0

            return
        }

        // A non-zero count means the rows were already built, so repeated binds with the same or
        // another user add no duplicates.
        if (itemCount != 0) return

        addHeader(
            R.string.community,
            withTopMargin = true,
            withBottomMargin = true
        )
        itemCount++

        addItemWithIcon(R.string.contributions, com.zendelix.zugspitzregion.R.drawable.ic_comment_24dp)
            .setOnClickListener { onContributionsClick(it) }
        itemCount++

        addItemWithIcon(R.string.groups, com.zendelix.zugspitzregion.R.drawable.ic_social_groups_24dp)
            .setOnClickListener { onGroupsClick(it) }
        itemCount++

        addItemWithIcon(R.string.community_teamActivities, com.zendelix.zugspitzregion.R.drawable.ic_teamactivity)
            .setOnClickListener { onTeamActivitiesClick(it) }
        // Four rows exist at this point. The account block comes only through the asynchronous
        // count callback, which appends it after these rows and raises itemCount further.
        itemCount++

        RepositoryManager.instance(context.applicationContext)
            .purchases
            .countRequest
            .async { result -> onPurchasesCountLoaded(user, result) }
    }

    /**
     * Nothing here depends on the for-you data.
     */
    override fun bindForYou(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        forYouAnswer: ForYouAnswer?
    ) {

    }

    /**
     * With a null listener, clicks still record their screen names but navigate nowhere.
     */
    override fun setListener(listener: MyPageListener?) {
        this.listener = listener
    }
}
