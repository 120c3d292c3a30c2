/*
 * Shows a PRO membership promotion banner over a fixed background, hidden from construction. bind
 * hides it when purchasing is disabled, the dms__enabled flag is on, or the user has an active
 * membership. Otherwise it shows PRO+ text for pro users or the PRO teaser for everyone else, and
 * logs a displayed impression. Tracking picks its source from the listener's exact class, so
 * setListener must run before bind for impressions to be logged.
 */
package com.zendelix.showcase.community.mypage.views

import com.zendelix.showcase.map.MapFragment
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.MyPageFragment
import formatting.OoiFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.zugspitzregion.R
import navigation.MyPageListener
import navigation.MyPageSection
import navigation.PageDestination
import utils.MembershipUtils
import purchase.PurchaseManager

class ProMembershipUpgradeView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
    MyPageSection {

    private var proImage: ImageView? = null
    private var advantageView: TextView? = null
    private var upgradeButton: TextView? = null
    private var listener: MyPageListener? = null

    init {
        initViews(context)
    }

    private fun onUpgradeClick(view: View) {
        // Matches exact classes only: a null listener or any other class, subclasses included,
        // logs nothing but still navigates.
        when (listener?.javaClass) {
            MapFragment::class.java -> {
                AnalyticsTracker.trackImpression(AnalyticsTracker.ImpressionSource.MAP_LAYER_BANNER)
            }

            MyPageFragment::class.java -> {
                AnalyticsTracker.trackImpression(AnalyticsTracker.ImpressionSource.MY_PAGE)
            }
        }

        listener?.onDestinationSelected(PageDestination.OPEN_PRO_LANDING)
    }

    fun initViews(context: Context) {
        inflate(context, R.layout.view_my_page_pro_membership_upgrade, this)

        proImage = findViewById(R.id.pro_image)
        // SRC_ATOP paints white over the image's opaque pixels, keeping its shape and
        // transparency.
        proImage?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        advantageView = findViewById(R.id.advantage_view)
        upgradeButton = findViewById(R.id.button_upgrade)

        setBackgroundResource(R.drawable.pro_visual)

        visibility = View.GONE

        // From Android Q, forced dark mode is disabled so the banner background and white tint
        // keep their colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isForceDarkAllowed = false
        }
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, user: User?, syncStatus: SyncStatus) {
        // Both a disabled purchase manager and an enabled dms flag hide the banner before any user
        // check.
        if (!PurchaseManager.isEnabled(context) || resources.getBoolean(com.zendelix.navigation.R.bool.dms__enabled)) {
            visibility = View.GONE
            return
        }

        // The click listener is set even when the membership check below then hides the banner.
        setOnClickListener { onUpgradeClick(it) }

        val membership = user?.membership
        if (membership != null && MembershipUtils.hasActiveMembership(membership)) {
            visibility = View.GONE
            return
        }

        // A null membership counts as non-pro, so logged-out users get the teaser path.
        val proUser = membership?.isProUser ?: false
        if (proUser) {
            proImage?.setImageDrawable(context.getDrawable(R.drawable.ic_proplus200))
            advantageView?.setText(com.zendelix.navigation.R.string.pro_plus_advantage_message)
            visibility = View.VISIBLE
            upgradeButton?.setText(com.zendelix.navigation.R.string.button_label_moreinfo)

            // A displayed impression is logged on every bind that shows the banner, so repeated
            // binds log repeatedly.
            when (listener?.javaClass) {
                MapFragment::class.java -> {
                    AnalyticsTracker.trackImpressionDisplayed(AnalyticsTracker.ImpressionSource.MAP_LAYER_BANNER)
                }

                MyPageFragment::class.java -> {
                    AnalyticsTracker.trackImpressionDisplayed(AnalyticsTracker.ImpressionSource.MY_PAGE)
                }
            }
            return
        }

        // non-pro user
        proImage?.setImageDrawable(context.getDrawable(R.drawable.ic_pro200))
        // Non-pro users see the PRO teaser title with the same "more info" button.
        advantageView?.setText(com.zendelix.navigation.R.string.teaser_pro_title)
        visibility = View.VISIBLE
        upgradeButton?.setText(com.zendelix.navigation.R.string.button_label_moreinfo)

        when (listener?.javaClass) {
            MapFragment::class.java -> {
                AnalyticsTracker.trackImpressionDisplayed(AnalyticsTracker.ImpressionSource.MAP_LAYER_BANNER)
            }

            MyPageFragment::class.java -> {
                AnalyticsTracker.trackImpressionDisplayed(AnalyticsTracker.ImpressionSource.MY_PAGE)
            }
        }
    }

    override fun bindForYou(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, forYouAnswer: ForYouAnswer?) {
        // NOP
    }

    override fun setListener(listener: MyPageListener?) {
        this.listener = listener
    }
}
