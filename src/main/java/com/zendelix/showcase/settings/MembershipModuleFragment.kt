/*
 * Shows the user's membership in a settings module and rebinds the whole layout each time the
 * observed user changes. bindMembershipUser picks at most one header subscription among the active
 * or cancelled Pro and Pro Plus subscriptions, fills the badge, header, upgrade and edit button
 * from it, and inflates one row for each other listed subscription. bindCancelButton chooses the
 * cancel path by store platform: Google Play opens the Play subscriptions page, App Store
 * subscriptions get a dialog naming the buy place, and web, voucher, unknown or missing platforms
 * get a web dialog. Without a header subscription, the header shows the membership title and
 * either business-level info or a Pro teaser.
 */
package com.zendelix.showcase.settings

import messages.MessageBuilder
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.Subscription
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.skyline.R as SkylineR
import com.zendelix.zugspitzregion.R as AppR
import binding.ViewBinding
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import logging.AppLogger
import dialogs.AlertDialogFragment
import utils.MembershipUtils
import app.menu.OoiNavigator
import app.viewmodel.UserViewModel
import billing.ProductId
import purchase.PurchaseManager

class MembershipModuleFragment : ModuleFragment() {

    /**
     * Set in onCreateView. onViewCreated captures it as non-null for the observer.
     */
    private var binding: ViewBinding? = null
    private var loadingState: LoadingStateView? = null

    private fun openPlayStoreSubscriptions(view: View) {
        // Opens the Play Store subscriptions page with ACTION_VIEW, leaving the cancellation to
        // the store.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")))
    }

    /**
     * Used for App Store subscriptions. The message names subscription.buyPlace, and the dialog is
     * tagged with the AlertDialogFragment class name.
     */
    private fun showCancelSubscriptionDialog(subscription: Subscription, view: View) {
        showDialog(
            AlertDialogFragment.builder()
                    .message(MessageBuilder.create(requireContext(), R.string.alert_quit_sub_text).withArgument(subscription.buyPlace).build())
                    .positiveButton(getString(R.string.ok))
                    .build(),
            AlertDialogFragment::class.java.name
        )
    }

    /**
     * Used for Braintree, voucher, unknown or missing platforms. The message names
     * buyPlaceDisplayName instead of buyPlace.
     */
    private fun showCancelSubscriptionWebDialog(subscription: Subscription, view: View) {
        showDialog(
            AlertDialogFragment.builder()
                    .message(MessageBuilder.create(requireContext(), R.string.alert_quit_sub_text_web).withArgument(subscription.buyPlaceDisplayName).build())
                    .positiveButton(getString(R.string.ok))
                    .build(),
            AlertDialogFragment::class.java.name
        )
    }

    private fun bindMembershipUser(binding: ViewBinding, user: User?) {
        // A null user leaves the views as they were last bound.
        user ?: return

        // Payment dates are parsed with the UTC pattern below and shown in the device locale's
        // medium date style.
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        // The pattern expects a literal 'Z' suffix, which marks UTC, so the date is read in UTC.
        val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }

        val moduleBadge = binding.findView<ImageView>(AppR.id.membership_module_badge)
        val moduleHeader = binding.findView<TextView>(AppR.id.membership_module_header)
        val moduleHeaderText = binding.findView<TextView>(AppR.id.membership_module_header_text)
        val buttonUpgrade = binding.findView<StandardButton>(AppR.id.membership_module_upgrade_button)
        val buttonEdit = binding.findView<StandardButton>(AppR.id.membership_module_edit_button)
        val additionalAbos = binding.findView<LinearLayout>(AppR.id.membership_module_additional_abos)

        // These are reset on every bind because the observer can fire repeatedly and later steps
        // hide them again; the rows of the previous bind are removed.
        moduleBadge.visibility = View.VISIBLE
        buttonUpgrade.visibility = View.VISIBLE
        buttonEdit.visibility = View.VISIBLE
        additionalAbos.visibility = View.VISIBLE
        additionalAbos.removeAllViews()

        // The impression is recorded on every bind, so once for each user emission.
        AnalyticsTracker.trackImpression(AnalyticsTracker.ImpressionSource.SETTINGS)

        // The listener is set every time. It opens the help page whatever text the button shows.
        buttonUpgrade.setOnClickListener { openUpgradeDialog(it) }

        // hasAbo becomes true only when a header subscription is found. hasAdditionalAbos becomes
        // true when at least one row is inflated.
        var hasAbo = false
        var hasAdditionalAbos = false
        var subscriptionActive: Subscription? = null
        val additionalSubscriptions = ArrayList<Subscription>()
        // Product ids already placed in additionalSubscriptions, used to list each product only
        // once.
        val productIds = ArrayList<String>()

        // The header subscription is picked among the active or cancelled Pro / Pro Plus subscriptions
        // matching the membership (the greater product id wins); all others are listed as additional abos.
        for (subscription in user.membership?.subscriptions ?: listOf()) {
            // Duplicates of the header product are dropped.
            if (subscription.payedContentId == subscriptionActive?.payedContentId) continue

            // True for a Pro Plus product when the membership is Pro Plus, or for a Pro product
            // when it is Pro. No other product id can ever become the header.
            val matchesMembership =
                (user.membership?.let { MembershipUtils.isProPlusUser(it) } == true &&
                    subscription.payedContentId == ProductId.PRO_PLUS.id()) ||
                    (user.membership?.isProUser == true &&
                        subscription.payedContentId == ProductId.PRO.id())

            // Only the first subscription per product id is listed, so duplicates of listed
            // products are dropped unless one can still become the first header subscription.
            if (productIds.contains(subscription.payedContentId) &&
                !(subscriptionActive == null && matchesMembership &&
                    (subscription.status == Subscription.Status.ACTIVE || subscription.status == Subscription.Status.CANCELLED))) continue

            // For example, with matching active subscriptions A and then B: A becomes the header
            // first. If B's id compares greater, B replaces it and A moves to the list; otherwise
            // B is listed. Ids equal to the header were already skipped above.
            if (matchesMembership &&
                (subscription.status == Subscription.Status.ACTIVE || subscription.status == Subscription.Status.CANCELLED)) {
                val current = subscriptionActive
                if (current != null) {
                    // Because ids are compared with <=, the matching subscription whose id
                    // compares greatest ends up as the header.
                    if (subscription.payedContentId <= current.payedContentId) {
                        additionalSubscriptions += subscription
                        productIds.add(subscription.payedContentId)
                        continue
                    }
                    // The header that was displaced becomes an additional row, and its id is
                    // recorded so that later duplicates are dropped.
                    additionalSubscriptions += current
                    productIds.add(current.payedContentId)
                }
                subscriptionActive = subscription
                continue
            }

            // Non-matching products and subscriptions in any other status are always listed as
            // rows.
            additionalSubscriptions += subscription
            productIds.add(subscription.payedContentId)
        }

        if (subscriptionActive != null) {
            hasAbo = true
            // Only the exact Pro id gets the Pro badge and the upgrade-to-Pro-Plus text. Since
            // matching allows just the two ids, the else branch is the Pro Plus header, which
            // hides the upgrade button.
            if (ProductId.PRO.id() == subscriptionActive.payedContentId) {
                moduleBadge.setImageResource(AppR.drawable.ic_pro200)
                buttonUpgrade.setText(R.string.payments_upgradeProPlus)

                moduleHeader.text = MessageBuilder.create(requireContext(), R.string.payment_membership_status)
                        .withResArg(R.string.yourSubscription)
                        .withResArg(R.string.landingpage_pro_box2_title)
                        .build()
            } else {
                moduleBadge.setImageResource(AppR.drawable.ic_proplus200)
                buttonUpgrade.visibility = View.GONE

                moduleHeader.text = MessageBuilder.create(requireContext(), R.string.payment_membership_status)
                        .withResArg(R.string.yourSubscription)
                        .withResArg(R.string.landingpage_pro_box3_title)
                        .build()
            }

            // Without a membership title, the composed status header is replaced with the plain
            // "your subscription" text.
            if (user.membership?.title == null) {
                moduleHeader.text = this.resources.getString(R.string.yourSubscription)
            }

            // The edit button opens the platform's cancel path for the header subscription. It is
            // hidden just below if that subscription is already cancelled.
            bindCancelButton(buttonEdit, subscriptionActive)

            moduleHeaderText.visibility = View.GONE
            if (subscriptionActive.status == Subscription.Status.CANCELLED) {
                buttonEdit.visibility = View.GONE
            }
        }

        for (subscription in additionalSubscriptions) {
            // Each row is inflated with attachToRoot false and then added explicitly, so the
            // container's layout params apply.
            val abo = this.layoutInflater.inflate(AppR.layout.view_membership_abo, additionalAbos, false)
            additionalAbos.addView(abo)
            hasAdditionalAbos = true

            val aboDate = abo.findViewById<TextView>(AppR.id.abo_date)
            val aboOrder = abo.findViewById<TextView>(AppR.id.abo_order)
            val aboSubscription = abo.findViewById<TextView>(AppR.id.abo_subscription)
            val aboState = abo.findViewById<TextView>(AppR.id.abo_state)
            val aboPrice = abo.findViewById<TextView>(AppR.id.abo_price)
            val aboBoughtIn = abo.findViewById<TextView>(AppR.id.abo_bought_in)

            // Parsing throws on a null value or one that does not match the pattern. The exception
            // is caught, and the date view then keeps its layout default.
            val date = try { isoFormat.parse(subscription.paymentDate) } catch (e: Exception) { null }
            if (date != null) {
                aboDate.text = dateFormat.format(date)
            }
            aboOrder.text = subscription.orderId
            aboSubscription.text = subscription.payedContentTitle

            val cancelButton = abo.findViewById<StandardButton>(AppR.id.abo_cancel)
            // The when yields true for known states and false otherwise. The takeIf hides the
            // cancel button only for false, that is, for unknown states. Active rows get a cancel
            // handler, while cancelled or terminated rows hide the button in their own branch.
            when (subscription.status) {
                Subscription.Status.ACTIVE -> {
                    aboState.setText(R.string.active)
                    bindCancelButton(cancelButton, subscription)
                    true
                }
                Subscription.Status.CANCELLED, Subscription.Status.TERMINATED -> {
                    aboState.setText(R.string.teamActivity_canceled)
                    cancelButton.visibility = View.GONE
                    true
                }
                else -> {
                    aboState.setText(SkylineR.string.unknown)
                    AppLogger.warn(MembershipModuleFragment::class.java.name, "Invalid subscription state!")
                    false
                }
            }.takeIf { !it }?.let { cancelButton.visibility = View.GONE }

            // A missing price info or price text shows the hyphen placeholder.
            if (subscription.priceInfo?.priceText != null) {
                aboPrice.text = subscription.priceInfo.priceText
            } else {
                aboPrice.text = this.resources.getString(R.string.no_value_hyphen)
            }

            // A null or empty display name is shown as "unknown".
            if (subscription.buyPlaceDisplayName == null || subscription.buyPlaceDisplayName.isEmpty()) {
                aboBoughtIn.text = this.resources.getString(SkylineR.string.unknown)
            } else {
                aboBoughtIn.text = subscription.buyPlaceDisplayName
            }
        }

        // With no header subscription, the badge and edit button are hidden and the info text is
        // shown instead.
        if (!hasAbo) {
            moduleBadge.visibility = View.GONE
            buttonEdit.visibility = View.GONE
            moduleHeaderText.visibility = View.VISIBLE

            // businessLevel is parsed as an integer, and null or non-numeric values count as 0.
            // For example, "2" shows the CMS Pro info and hides upgrade, while "abc" becomes 0 and
            // shows the Pro teaser.
            if ((user.membership?.businessLevel?.toIntOrNull() ?: 0) != 0) {
                moduleHeaderText.setText(R.string.payments_cmsPro_info)
                buttonUpgrade.visibility = View.GONE
            } else {
                moduleHeaderText.setText(R.string.teaser_pro_title)
                // A Pro user with no active or cancelled matching subscription still gets no
                // upgrade button.
                buttonUpgrade.visibility = if (user.membership?.isProUser == true) View.GONE else View.VISIBLE
                buttonUpgrade.text = this.resources.getString(R.string.button_upgrade_pro)
            }

            if (user.membership?.title != null) {
                // The title is inserted into the status text after the "your membership" label.
                moduleHeader.text = MessageBuilder.create(requireContext(), R.string.payment_membership_status)
                        .withResArg(R.string.yourMembership)
                        .withArgument(user.membership.title)
                        .build()
            } else {
                moduleHeader.text = this.resources.getString(R.string.yourMembership)
            }
        }

        if (!hasAdditionalAbos) {
            // The container is hidden when no rows were inflated; it was made visible again at the
            // start of the bind.
            additionalAbos.visibility = View.GONE
        }

        // Set last, so it applies whatever text the button ended with. It is set even when the
        // button is hidden.
        buttonUpgrade.isEnabled = PurchaseManager.isEnabled(requireContext())
    }

    private fun openUpgradeDialog(view: View) {
        // Records the click before navigating to the help page.
        AnalyticsTracker.trackClick(AnalyticsTracker.ImpressionSource.SETTINGS)
        OoiNavigator.showHelpPage(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = ViewBinding.inflate(AppR.layout.fragment_membership_module, inflater, container)
        binding = layout
        // Inflate may yield null, so the toolbar and root are read with safe calls, and a null
        // binding gives a null view.
        setupToolbar(layout?.findView<Toolbar>(AppR.id.toolbar))

        loadingState = binding?.findView<LoadingStateView>(AppR.id.loading_state)
        val view = binding?.root
        setupRootView(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a binding, no observer is registered and the module stays unbound.
        val binding = binding ?: return

        // Every user emission rebinds the whole module through bindMembershipUser.
        UserViewModel.get(this).observe(lifecycleOwner()) { user ->
            bindMembershipUser(binding, user)
        }
    }

    fun bindCancelButton(button: StandardButton, subscription: Subscription) {
        // Platforms not named here leave the button's current listener unchanged.
        when (subscription.platform) {
            Subscription.Platform.GOOGLE_PLAY_BILLING -> {
                button.setOnClickListener { openPlayStoreSubscriptions(it) }
            }
            Subscription.Platform.APPLE_STORE -> {
                button.setOnClickListener { showCancelSubscriptionDialog(subscription, it) }
            }
            Subscription.Platform.BRAIN_TREE, Subscription.Platform.VOUCHER, Subscription.Platform.UNKNOWN, null -> {
                button.setOnClickListener { showCancelSubscriptionWebDialog(subscription, it) }
            }
            else -> {}
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): MembershipModuleFragment {
            // The title string resource is passed in the arguments under "module_title_id".
            val args = Bundle()
            args.putInt("module_title_id", R.string.yourMembership)

            val fragment = MembershipModuleFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
