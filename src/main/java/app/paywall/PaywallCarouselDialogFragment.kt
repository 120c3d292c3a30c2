/*
 * Shows a subscription paywall as a dialog: a ViewPager of carousel panels above a bottom sheet
 * with up to two purchase buttons, a compare link and footer links. onActivityCreated observes the
 * view model's user/carousel pair. A null carousel goes to an error handler; otherwise
 * showCarousel fills the pager, binds the buttons and starts an auto-paging coroutine that any
 * touch on an overlay view cancels. Page scroll callbacks set the sheet's peek height by blending
 * per-panel heights from calculatePanelHeight, and fade the tab dots on phones. Button clicks run
 * through onSubscriptionSelected, which prompts for login, starts a purchase or subscription
 * change on the activity-scoped BillingViewModel, or explains where an existing subscription must
 * be changed. The handler and both view models are set in onCreate, so every later callback
 * depends on it having run.
 */
package app.paywall

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.ActionBar
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.deeplink.BillingViewModel
import billing.ProductId
import app.billing.ProductType
import dialogs.AlertDialogFragment
import dialogs.BaseDialogFragment
import ec.DimensionUtils
import errors.FragmentErrorUtils
import utils.FragmentUtils
import app.menu.OoiNavigator
import messages.MessageBuilder as StringTemplate
import util.DeviceUtils
import app.viewmodel.UserCarouselViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.zendelix.sdk.objects.Carousel
import com.zendelix.sdk.objects.CarouselButton
import com.zendelix.sdk.objects.CarouselFooterLinks
import com.zendelix.sdk.objects.ooi.Subscription
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.ConnectivityUtils
import com.zendelix.showcase.UriIntentFactory
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.zugspitzregion.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Carousel Dialog
 */
class PaywallCarouselDialogFragment : BaseDialogFragment(),
    ViewPager.OnPageChangeListener,
    AlertDialogFragment.ResultListener {

    /**
     * Switches between busy, idle and erroneous; its reload action refreshes the view model, and
     * the new result arrives through the observer in onActivityCreated.
     */
    private var progressView: LoadingStateView? = null
    private var bottomSheetView: LinearLayout? = null
    /**
     * Built from bottomSheetView in onCreateView; onPanelSlide sets its peek height on every page
     * scroll.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    /**
     * Overlay whose touch listener stops the auto-paging coroutine the first time the user touches
     * it.
     */
    private var touchInterceptView: View? = null

    private lateinit var viewModel: UserCarouselViewModel
    private lateinit var billingViewModel: BillingViewModel

    private var pagerAdapter: PanelPagerAdapter? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null

    /**
     * Also serves as the height reference: its measured height becomes panelHeight once it has
     * been laid out.
     */
    private var highlightedButton: StandardButton? = null
    private var secondaryButton: StandardButton? = null
    private var compareLink: TextView? = null
    private var footerTitle: TextView? = null
    private var footerDesc: TextView? = null
    private var footerLinksContainer: LinearLayout? = null
    private var waitingState: LinearLayout? = null

    private var toolbar: Toolbar? = null

    /**
     * Current tab-dot fade; kept so a new fade can cancel it before starting, so two animators
     * never write alpha at the same time.
     */
    private var fadeAnimator: Animator? = null
    /**
     * Last fade direction, DIRECTION_SHOW or DIRECTION_HIDE, or 0 before the first scroll; it
     * stops the same fade from being restarted on every scroll callback.
     */
    private var scrollDirection: Int = 0

    /**
     * Stays -1 until highlightedButton has been laid out, then holds its measured height;
     * calculatePanelHeight adds it once or twice.
     */
    private var panelHeight = -1
    /**
     * Coroutine that pages through the panels; cancelled on touch and in onDestroy.
     */
    private var animationJob: Job? = null
    /**
     * Main-looper handler for the delayed dot repositioning; its pending callbacks are cleared in
     * onDestroy.
     */
    private lateinit var handler: Handler

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Emits a pair of user and carousel, and either may be null; every emission rebinds the
        // whole dialog.
        viewModel.loadCarouselUser().observe(lifecycleOwner()) { pair ->
            val carousel = pair?.second
            val user = pair?.first
            if (carousel == null) {
                // The callback reports whether the user already holds the highest membership,
                // which decides between an informational alert and an error state.
                FragmentErrorUtils.handleCarouselUnavailable(this) { isAlreadyPro ->
                    if (isAlreadyPro) {
                        // The host's current fragment is looked up before dismiss so the alert can
                        // still be shown after this dialog is gone.
                        val baseFragment: BaseFragment? = (activity as? BaseFragment.Navigator)?.getCurrentFragment()
                        dismiss()
                        baseFragment?.showDialog(
                            AlertDialogFragment.builder()
                                .message(getString(R.string.membership_alreadyProPlus))
                                .positiveButton(getString(R.string.ok))
                                .build(), null
                        )
                    } else {
                        // Offline, the progress view moves to its error state, which exposes the
                        // reload action; when the network is up, nothing more happens here.
                        if (!ConnectivityUtils.isNetworkAvailable(context)) {
                            progressView?.setState(LoadingStateView.State.ERRONEOUS)
                        }
                    }
                }
            } else {
                showCarousel(user, carousel)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Screen width feeds calculatePanelHeight, so a configuration change must recompute the
        // peek height.
        updateBottomSheetHeight()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler(Looper.getMainLooper())
        // Fragment-scoped, so the loaded carousel survives configuration changes but not this
        // fragment.
        viewModel = ViewModelProvider(this).get(UserCarouselViewModel::class.java)
        // Activity-scoped so that the purchase flow it launches can outlive this dialog, which
        // dismisses itself right after launching.
        billingViewModel = ViewModelProvider(requireActivity()).get(BillingViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_paywall_carousel, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        DeviceUtils.setToolbar(this, toolbar)

        bottomSheetView = view.findViewById(R.id.bottomSheetView)
        // BottomSheetBehavior.from throws unless the view is a CoordinatorLayout child with a
        // bottom sheet behavior, so the layout has to provide one.
        bottomSheetView?.let { bottomSheetBehavior = BottomSheetBehavior.from(it) }
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Keeps the tab dots anchored above the sheet while it moves.
                updateCompareLinkY()
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {}
        })

        touchInterceptView = view.findViewById(R.id.touchintercept)

        highlightedButton = view.findViewById(R.id.highlightedButton)
        secondaryButton = view.findViewById(R.id.secondaryButton)
        footerTitle = view.findViewById(R.id.footerTitle)
        footerDesc = view.findViewById(R.id.footerDesc)
        footerLinksContainer = view.findViewById(R.id.footerLinksContainer)
        waitingState = view.findViewById(R.id.waiting_state)
        progressView = view.findViewById(R.id.progressView)
        progressView?.setOnReloadClickListener { onReloadClicked(it) }

        compareLink = view.findViewById(R.id.compareLink)
        val text = getString(R.string.paywall_compare_products)
        val span = SpannableString(text)
        // Underlines the whole label; the link stays hidden until bindCarousel finds a following
        // panel.
        span.setSpan(UnderlineSpan(), 0, text.length, 0)
        compareLink?.text = span
        compareLink?.setOnClickListener { onCompareClicked(it) }
        compareLink?.visibility = View.GONE

        viewPager = view.findViewById(R.id.view_pager)
        // Keeps one page on each side of the current one alive.
        viewPager?.offscreenPageLimit = 1
        pagerAdapter = PanelPagerAdapter(requireContext())
        viewPager?.addOnPageChangeListener(this)

        tabLayout = view.findViewById(R.id.tabDots)
        // With autoRefresh true, the dots are rebuilt whenever the pager's adapter changes, which
        // happens only in showCarousel.
        tabLayout?.setupWithViewPager(viewPager, true)

        viewPager?.addOnPageChangeListener(this)

        // Places the dots once before any data or scroll events arrive.
        updateCompareLinkY()

        // Shows the waiting state until the first carousel emission.
        setLoading(true)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending delayed updateCompareLinkY so it cannot run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        // The paging coroutine runs in its own scope, not one tied to the fragment, so it must be
        // cancelled here by hand.
        animationJob?.cancel()
    }

    override fun onPause() {
        super.onPause()
        activity?.let {
            // Releases the portrait lock set in onResume; tablets are never locked.
            if (DeviceUtils.isTablet(it).not()) {
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            if (DeviceUtils.isTablet(it).not()) {
                // Phones keep this screen in portrait, following the sensor, only while it is
                // resumed.
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Heights depend on laid-out views, so the work is deferred through doOnLayout.
        updateBottomSheetHeight()
    }

    // Pages through all panels every 6 seconds until the user touches the pager
    @SuppressLint("ClickableViewAccessibility")
    private fun initAnimation() {
        // The panel count is read once at launch. With three panels: panel 0 is shown at once,
        // panel 1 after 6 s, panel 2 after 12 s, and the loop ends 6 s later without wrapping.
        animationJob = CoroutineScope(Dispatchers.Main).launch {
            val count = pagerAdapter?.count ?: 0
            for (i in 0 until count) {
                if (activity != null) {
                    // cancel() only marks the job; the loop actually stops at the following delay,
                    // which throws the cancellation.
                    if (activity?.isFinishing == true || isDetached) {
                        cancel()
                    }
                } else {
                    cancel()
                }
                viewPager?.setCurrentItem(i, true)
                delay(6000)
            }
        }

        animationJob?.start()

        // Registered only after a carousel is shown, so touches before that cannot affect paging.
        touchInterceptView?.setOnTouchListener { view, motionEvent ->
            onInterceptTouch(
                view,
                motionEvent
            )
        }
    }

    /**
     * Returns false so the listener never consumes the event.
     */
    private fun onInterceptTouch(v: View, event: MotionEvent): Boolean {
        animationJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        return false
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // The peek height follows the swipe on every device; only the dot fade below is limited to
        // phones.
        onPanelSlide(position, positionOffset)

        val activity = requireActivity()
        if (DeviceUtils.isTablet(activity)) {
            return
        }

        tabLayout?.let {
            val previousAnimator = fadeAnimator
            val previousDirection = scrollDirection
            // An offset of 0 means the pager has settled. Settling on page 0 falls through to the
            // fade-in branch, so the dots stay visible on the first page.
            if (positionOffset == 0f && position > 0) {
                // Page is not scrolling, fade out the dots
                if (previousDirection == DIRECTION_HIDE) {
                    // Settle callbacks repeat; an already-started fade-out is not restarted.
                    return
                }
                scrollDirection = DIRECTION_HIDE

                if (it.alpha == 0f) {
                    return
                }

                fadeAnimator = AnimatorSet()

                val animation = ObjectAnimator.ofFloat(it, "alpha", 1f, 0f)
                animation.duration = TRANSITION_DURATION
                // Dots stay visible for 800 ms after settling, then fade out over
                // TRANSITION_DURATION.
                animation.startDelay = 800

                // A fade-in that was interrupted is finished first. At alpha 0.4 it runs (1 − 0.4)
                // × 300 = 180 ms up to 1, then the delayed 300 ms fade-out follows.
                if (it.alpha != 1f && previousDirection == DIRECTION_SHOW) {

                    // Start the fade in animation from the current alpha position
                    val startAlpha = it.alpha
                    val animation2 = ObjectAnimator.ofFloat(it, "alpha", startAlpha, 1f)
                    animation2.duration = ((1 - startAlpha) * TRANSITION_DURATION).toLong()

                    (fadeAnimator as AnimatorSet).playSequentially(animation2, animation)
                } else {
                    (fadeAnimator as AnimatorSet).playSequentially(animation)
                }
            } else if (previousDirection != DIRECTION_SHOW) {
                // Page is scrolling, fade in the dots
                scrollDirection = DIRECTION_SHOW

                // Cancelling here stops a pending fade-out that may still be in its 800 ms delay.
                if (it.alpha == 1f) {
                    // nothing to do here, we are already in stable state
                    previousAnimator?.cancel()
                    return
                }

                fadeAnimator = ObjectAnimator.ofFloat(it, "alpha", it.alpha, 1f)
                fadeAnimator?.duration = TRANSITION_DURATION
            } else {
                // Still scrolling while already fading in: the running fade-in continues
                // untouched.
                return
            }
            previousAnimator?.cancel()

            fadeAnimator?.start()
        }
    }

    override fun onPageSelected(page: Int) {
        // Rebinding refreshes the compare link, which depends on the current page; nothing happens
        // if no pair has been emitted yet.
        viewModel.loadCarouselUser().value?.let { pair ->
            bindCarousel(pair.first, pair.second)
        }
        pagerAdapter?.onPanelSelected(page)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    private fun onPanelSlide(viewPagerPosition: Int, slideOffset: Float): Int {
        val currentHeight = calculatePanelHeight(viewPagerPosition)
        // When settled, the next panel is not measured, so the last page never asks for an index
        // past the end.
        val nextHeight = if (slideOffset == 0f) currentHeight else calculatePanelHeight(viewPagerPosition + 1)
        // Linear blend of the two panel heights by swipe progress. With currentHeight = 600,
        // nextHeight = 400 and slideOffset 0.25 the peek height is 600 * 0.75 + 400 * 0.25 = 550.
        val targetPeekHeight = (currentHeight * (1 - slideOffset) + nextHeight * slideOffset).toInt()
        bottomSheetBehavior?.setPeekHeight(targetPeekHeight)

        updateCompareLinkY()
        // Runs once more 30 ms later so the dots pick up the sheet's Y after the new peek height
        // has been applied.
        handler.postDelayed({ updateCompareLinkY() }, 30L)
        return targetPeekHeight
    }

    fun updateBottomSheetHeight() {
        bottomSheetView ?: return
        // doOnLayout runs at once if the button is already laid out, otherwise after its next
        // layout, so panelHeight is never read as an unmeasured 0.
        highlightedButton?.doOnLayout { view ->
            panelHeight = view.measuredHeight
            // Applies the settled height of the current page now that panelHeight is known.
            viewPager?.let { onPanelSlide(it.currentItem, 0f) }
            updatePanelHeights()
        }
    }

    private fun updatePanelHeights() {
        pagerAdapter?.let { adapter ->
            for (position in 0..adapter.count - 1) {
                val height = calculatePanelHeight(position)
                pagerAdapter?.setPanelHeight(position, height)
            }
        }
    }

    private fun onReloadClicked(view: View) {
        // Shows the busy state right away; the refreshed pair reaches showCarousel through the
        // existing observer.
        setLoading(true)
        viewModel.refresh()
    }

    private fun onLinkClicked(
        button: Button,
        buttonLink: CarouselFooterLinks,
        view: View
    ) {
        // A URL that yields no intent is ignored without feedback.
        UriIntentFactory.createIntent(button.context, buttonLink.url)?.let {
            startActivity(it)
        }
    }

    private fun onCompareClicked(v: View) {
        pagerAdapter?.let {
            // Jumps to the last panel, which is where hasNextPanel stops reporting a following
            // page.
            viewPager?.setCurrentItem(it.count - 1, true)
        }
    }

    override fun onDialogResult(dialog: AlertDialogFragment, which: Int) {
        // Only the login prompts carry this tag; results from other dialogs are ignored.
        if ("ask_to_login_dialog" == dialog.tag) {
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                OoiNavigator.showLoginOrRegistrationDialog(this)
            }
        }
    }

    fun updateCompareLinkY() {
        // Returns early once detached, because requireContext below would throw.
        context ?: return
        bottomSheetView?.let { bottomSheetView ->
            val newY =
                bottomSheetView.getY()
            // Keeps the dots 40 dp above the top edge of the sheet.
            tabLayout?.y = (newY - DimensionUtils.dpToPxFloat(requireContext(), 40f))
        }
    }

    private fun showCarousel(user: User?, carousel: Carousel) {
        if (FragmentUtils.isAlive(this).not()) return

        setLoading(false)

        // The extra panel is requested when there is no user or the user is not PRO. For example,
        // a logged-out user has user == null, so showProPanel is true.
        val showProPanel = user?.membership?.isProUser != true
        pagerAdapter?.setPanels(carousel.panels, showProPanel)

        // The adapter is attached only after its panels are set, so the dots are built from the
        // final page count.
        viewPager?.adapter = pagerAdapter
        pagerAdapter?.onPanelSelected(0)

        toolbar?.title = carousel.title

        bottomSheetView?.visibility = View.VISIBLE

        bindCarousel(user, carousel)

        // Paging starts only once data is on screen.
        initAnimation()
    }

    private fun setLoading(isLoading: Boolean) {
        waitingState?.visibility = if (isLoading) View.VISIBLE else View.GONE
        progressView?.setState(if (isLoading) LoadingStateView.State.BUSY else LoadingStateView.State.IDLE)
    }

    private fun bindCarousel(user: User?, carousel: Carousel) {
        if (!FragmentUtils.isAlive(this)) return

        val buttons = carousel.buttons
        // With no buttons the whole binding is skipped, footer included.
        if (buttons.isNullOrEmpty()) return

        val hasProMembership = user?.membership?.isProUser == true

        // Non-PRO users get the trial wording in createPriceSpan.
        val is_new_purchase = !hasProMembership
        val buttonsToShow: List<CarouselButton>
        if (hasProMembership) {
            // User is already a PRO user, if there are remaining PRO buttons filter them out
            val alLExceptPro = buttons.filter { it.subscription.id != ProductId.PRO.id() }
            buttonsToShow = alLExceptPro.take(2)

        } else {
            buttonsToShow = buttons.take(2)
        }

        // The secondary button is shown only when two buttons remain.
        secondaryButton?.isVisible = buttonsToShow.size > 1

        buttonsToShow.forEach { buttonObject ->

            val isHighlighted = buttonObject.isHighlighted || buttonsToShow.size == 1

            val button =
                if (isHighlighted) {
                    highlightedButton
                } else secondaryButton

            // The label is set only when the billing status emits; an unknown product id leaves
            // the text as it was but still styles the button and attaches the click.
            ProductId.typeOf(buttonObject.subscription.id)?.let { productType ->
                billingViewModel.getPurchaseStatus(
                    productType.sku(requireContext()),
                    productType.skuDetails(
                        requireContext()
                    )
                ).observe(lifecycleOwner()) {
                    val string = createPriceSpan(
                        buttonObject.subscription.title,
                        buttonObject.buttonText,
                        it.price,
                        is_new_purchase
                    )
                    button?.text = string
                }
            }

            button?.setOnClickListener { onProductButtonClicked(user, buttonObject, it) }
            styleButton(button, buttonObject, isHighlighted)
        }

        // Shown only while the extra panel exists and the pager is not on the last page.
        viewPager?.let {
            compareLink?.visibility =
                if (hasNextPanel(it.currentItem)) View.VISIBLE else View.GONE
        }

        val footer = carousel.footer

        footerTitle?.text = footer.title
        footerDesc?.text = footer.description
        // bindCarousel runs on every page selection, so the links are cleared first to avoid
        // duplicates.
        footerLinksContainer?.removeAllViews()
        for (buttonLink in footer.footerLinks) {
            // Starts from the small button style and then overrides background, colour, size, case
            // and padding.
            val button = AppCompatButton(
                requireContext(), null,
                android.R.style.Widget_Button_Small
            )

            val outValue = TypedValue()
            // Resolving with resolveRefs true yields a resource id for the theme's touch feedback
            // background.
            requireContext().theme.resolveAttribute(
                android.R.attr.selectableItemBackground,
                outValue,
                true
            )
            button.setBackgroundResource(outValue.resourceId)

            button.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.accentBlue
                )
            )
            button.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, button.resources.getDimension(
                    R.dimen.text_small
                )
            )
            button.paintFlags = button.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            // ActionBar.LayoutParams inherits WRAP_CONTENT from ViewGroup.LayoutParams, so this is
            // the usual wrap value.
            val layoutParams = LinearLayout.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            button.layoutParams = layoutParams
            button.isAllCaps = false
            // Clears the style's minimum height so only the 4 dp padding surrounds the text.
            button.setMinHeight(0)
            button.setTypeface(null, Typeface.NORMAL)

            val padding = DimensionUtils.dpToPx(requireContext(), 4f)
            button.setPadding(padding, padding, padding, padding)

            button.text = buttonLink.title

            button.setOnClickListener { onLinkClicked(button, buttonLink, it) }

            footerLinksContainer?.addView(button)
        }
        // New button and footer contents change the measured heights, so the peek height is
        // recomputed.
        updateBottomSheetHeight()
    }

    /**
     * With price "9.99" and the year string "year", the price part becomes "9.99/year". For a new
     * purchase the title becomes "Pro 9.99/year" and the second line turns into the trial message.
     * Without a store price, the API button text is used instead.
     */
    private fun createPriceSpan(
        productName: String,
        buttonTextFromApi: String,
        priceFromStore: String?,
        showTrialPeriod: Boolean
    ): SpannableString {
        val year = "/" + getString(R.string.year)

        var title = productName
        var buttonTitle = priceFromStore?.let { it + year } ?: buttonTextFromApi

        if (showTrialPeriod) {
            title += " $buttonTitle"
            buttonTitle = StringTemplate.create(
                requireContext(), R.string
                    .paywall_proplus_trial_message
            ).withArgument(getString(R.string.paywall_button_trial_length_text)).build()
        }

        val string = SpannableString("$title\n$buttonTitle")
        // Both spans start at title.length, covering the newline and the second line at 90% in
        // normal style; the first line keeps the button's own style.
        string.setSpan(RelativeSizeSpan(.9f), title.length, string.length, 0)
        string.setSpan(StyleSpan(Typeface.NORMAL), title.length, string.length, 0)
        return string
    }

    private fun styleButton(
        button: StandardButton?,
        buttonObject: CarouselButton,
        isHighlighted: Boolean
    ) {
        if (button == null) return

        // Highlighted buttons get the dark icon and secondary ones the white icon; any product
        // other than PRO and PRO_PLUS gets none.
        val drawable =
            when (buttonObject.subscription.id) {
                ProductId.PRO_PLUS.id() -> ContextCompat.getDrawable(
                    requireContext(),
                    if (isHighlighted) R.drawable.ic_pro_plus_black_24dp else R.drawable.ic_pro_plus_white_24dp
                )
                ProductId.PRO.id() -> ContextCompat.getDrawable(
                    requireContext(),
                    if (isHighlighted) R.drawable.ic_pro_24dp else R.drawable.ic_pro_white_24dp
                )
                else -> {
                    null
                }
            }

        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

        val paddingStart = DimensionUtils.dpToPx(requireContext(), 20F)
        // The secondary button gets 30 dp of end padding and the highlighted one 20 dp.
        val paddingEnd =
            DimensionUtils.dpToPx(
                requireContext(),
                (if (isHighlighted.not()) 30F else 20F)
            )
        // Vertical padding is zeroed so the button's own height decides the layout.
        button.setPadding(paddingStart, 0, paddingEnd, 0)
        button.gravity = Gravity.CENTER
    }

    private fun onProductButtonClicked(
        user: User?,
        buttonObject: CarouselButton,
        view: View
    ) {
        onSubscriptionSelected(user, buttonObject.subscription.id)
    }

    private fun upgradeSubscription(
        user: User,
        product: ProductType,
        productOld: ProductType
    ) {
        // Picks the first PRO or PRO_PLUS subscription that is ACTIVE or CANCELLED; a null content
        // id becomes "" and never matches. If none matches, the click does nothing.
        val subscription = user.membership?.subscriptions?.firstOrNull { sub ->
            (sub.payedContentId ?: "") in listOf(ProductId.PRO_PLUS.id(), ProductId.PRO.id()) &&
                    listOf(
                        Subscription.Status.ACTIVE,
                        Subscription.Status.CANCELLED
                    )
                        .contains(sub.status)
        } ?: return

        // Only a Google Play subscription whose buyPlace equals this app's project id string can
        // be changed in place; every other case gets an explanatory dialog.
        if (subscription.platform == Subscription.Platform.GOOGLE_PLAY_BILLING && subscription.buyPlace == resources.getString(
                R.string.app__project_id
            )
        ) {

            val productId = product.productId() ?: return
            val activity = activity ?: return

            billingViewModel.launchSubscriptionChange(
                activity,
                product.sku(activity),
                productOld.sku(activity),
                product.skuDetails(activity), productId.id()
            )

            // Dismissed only after the change flow is launched; the activity-scoped view model
            // carries it on.
            dismiss()
        } else {

            // The message is chosen per platform, and the store's display name is filled into it.
            val message =
                when (subscription.platform) {
                    Subscription.Platform.GOOGLE_PLAY_BILLING -> R.string.alert_upgrade_sub_text_android

                    Subscription.Platform.APPLE_STORE -> R.string.alert_upgrade_sub_text_ios

                    else -> R.string.alert_upgrade_sub_text_web
                }

            // Tagged with the class name, so onDialogResult ignores its buttons.
            showDialog(
                AlertDialogFragment.builder()
                    .message(StringTemplate.create(requireContext(), message).withArgument(subscription.buyPlaceDisplayName).build())
                    .positiveButton(getString(R.string.ok))
                    .build(), AlertDialogFragment::class.java.name
            )
        }
    }

    private fun onSubscriptionSelected(
        user: User?,
        subscriptionId: String
    ) {
        // An unknown id or an unavailable product makes the click silent.
        val productType = ProductId.typeOf(subscriptionId) ?: return
        val context = requireContext()

        if (!productType.isAvailable(context)) return

        if (user == null) {
            // A logged-out user is asked to log in; the wording depends on whether PRO_PLUS was
            // chosen.
            showLoginPrompt(productType == ProductType.SUBSCRIPTION_PRO_PLUS)
        } else if (productType == ProductType.SUBSCRIPTION_PRO_PLUS) {
            if (user.membership?.isProUser == true) {
                // A PRO user choosing PRO_PLUS goes down the change path with PRO as the old
                // product; a non-PRO user buys directly.
                upgradeSubscription(user, productType, ProductType.SUBSCRIPTION_PRO)
            } else {
                purchase(productType)
            }
        } else if (productType == ProductType.SUBSCRIPTION_PRO) {
            if (user.membership?.isProUser == true) {
                // The same path runs in reverse, with PRO_PLUS as the old product; any other
                // product type does nothing.
                upgradeSubscription(user, productType, ProductType.SUBSCRIPTION_PRO_PLUS)
            } else {
                purchase(productType)
            }
        }
    }

    fun hasNextPanel(currentPanel: Int): Boolean {
        val adapter = pagerAdapter ?: return false

        // With four pages and the extra panel shown, pages 0–2 return true and page 3 returns
        // false; without the extra panel it is always false.
        return adapter.isProPanelShown() && (adapter.count - 1) != currentPanel
    }

    fun calculatePanelHeight(position: Int): Int {
        // Returns 0 before the view exists.
        bottomSheetView ?: return 0

        // + Basis Abstand unterhalb des Content (32)
        var totalHeight = DimensionUtils.dpToPx(requireContext(), 32f)

        // + Footer Title (differs based on whether there is a next panel)
        footerTitle?.let {
            // Heights of 5 px or less count as not yet measured. totalHeight becomes the title
            // height, tripled while a later panel exists.
            totalHeight = if (it.measuredHeight > 5 && hasNextPanel(position)) {
                it.measuredHeight * 3
            } else {
                it.measuredHeight
            }
        }

        // + Compare Link
        compareLink?.let {
            if (it.measuredHeight > 5) {
                totalHeight += it.measuredHeight
            }
        }

        // + Button Area height
        val buttonHeight = when {
            // With two buttons the area counts panelHeight twice; with one, a 16 dp gap plus
            // panelHeight. For example, title 40 px with a next panel gives 120, compare link 30
            // gives 150, and two buttons of 100 give 350, plus 32 dp.
            secondaryButton?.visibility == View.VISIBLE -> {
                panelHeight
            }
            else -> {
                DimensionUtils.dpToPx(requireContext(), 16f)
            }
        }
        totalHeight += buttonHeight + panelHeight

        // + Abstand unterhalb Button (32)
        totalHeight += DimensionUtils.dpToPx(requireContext(), 32f)

        // Screens under 500 dp wide lose 32 dp and those from 500 to 539 dp lose 8 dp; at 540 dp
        // or wider the total is returned unchanged.
        totalHeight -= when {
            DimensionUtils.screenWidthDp(requireActivity()) < 500 -> DimensionUtils.dpToPx(requireContext(), 32f)
            DimensionUtils.screenWidthDp(requireActivity()) < 540 -> DimensionUtils.dpToPx(requireContext(), 8f)
            else -> return totalHeight
        }

        return totalHeight
    }

    private fun purchase(productType: ProductType) {
        // Without a product id or an attached activity nothing is launched and the dialog stays
        // open.
        val productId = productType.productId() ?: return
        val activity = activity ?: return

        billingViewModel.launchPurchase(
            activity,
            productType.sku(activity),
            productType.skuDetails(activity), productId.id()
        )
        // Dismisses at once; the purchase result is handled by the activity-scoped
        // BillingViewModel.
        dismiss()
    }

    /**
     * Both variants use the tag that onDialogResult checks, so OK leads to the login or
     * registration dialog.
     */
    private fun showLoginPrompt(isProPlus: Boolean) {
        if (isProPlus) {
            showDialog(
                AlertDialogFragment.builder()
                    .title(getString(R.string.purchase_proMemberPlus_none))
                    .message(getString(R.string.alert_login_pro_plus_text))
                    .positiveButton(getString(R.string.ok))
                    .negativeButton(getString(R.string.cancel))
                    .build(), "ask_to_login_dialog"
            )
        } else {
            showDialog(
                AlertDialogFragment.builder()
                    .title(getString(R.string.purchase_proMember_none))
                    .message(getString(R.string.alert_login_pro_text))
                    .positiveButton(getString(R.string.ok))
                    .negativeButton(getString(R.string.cancel))
                    .build(), "ask_to_login_dialog"
            )
        }
    }

    companion object {
        /**
         * Milliseconds used for the tab-dot fades.
         */
        private const val TRANSITION_DURATION = 300L

        /**
         * Values stored in scrollDirection.
         */
        private const val DIRECTION_SHOW = 1
        private const val DIRECTION_HIDE = -1
        /**
         * New instance of this dialog
         */
        @JvmStatic
        fun newInstance(): PaywallCarouselDialogFragment {
            // Stores three boolean flags as fragment arguments under fixed keys.
            val f = PaywallCarouselDialogFragment()
            val args = Bundle()
            args.putBoolean("start_expanded", true)
            args.putBoolean("full_width", true)
            args.putBoolean("lock_bottom_sheet", true)

            f.arguments = args
            return f
        }
    }
}
