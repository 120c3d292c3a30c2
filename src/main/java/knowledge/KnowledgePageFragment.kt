/*
 * Shows a knowledge page teaser as a card, driven by a parcelable Config passed in the fragment
 * arguments through newInstance. onCreate reads and checks the Config, onCreateView inflates the
 * layout, caches its views and shows a busy loading state, and onActivityCreated then binds
 * content. The content is either a snippet carried in the Config (only for the MANUAL page) or the
 * result observed from the view model's fetch. bindSnippet picks which of the custom action
 * button, Pro upsell button and login block appear, based on the Config action, the page labels,
 * purchase availability and the user's membership. Taps are reported to an injected Listener.
 */
package knowledge

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import androidx.core.view.doOnLayout
import androidx.core.view.doOnPreDraw
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModelProvider

import app.viewmodel.KnowledgePageViewModel

import com.zendelix.navigation.R.string
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.parcelable.ooi.KnowledgePageSnippetWrapper
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.zugspitzregion.R

import app.menu.OoiNavigator
import app.menu.OoiNavigator.HelpPage
import utils.MembershipUtils
import helper.findViewsWithType
import purchase.PurchaseManager
import util.DeviceUtils
import util.setMarkdown

class KnowledgePageFragment : BaseFragment() {

    /**
     * Actions the card can report through Listener.onAction; the custom action button sends the
     * Config action, and the login button always sends LOGIN.
     */
    enum class Action {
        OPEN_TOUR_PLANNER,
        LOGIN_WITH_REDIRECT,
        OPEN_PLANS,
        LOGIN,
        OPEN_HUAWEI_SETTINGS,
        BECOME_PRO,
        OPEN_FEATURE,
        OPEN_LINK,
        OPEN_SURVEY,
        OPEN_OOI,
        OPEN_LIST,
        MAP_LOCK,
        DISMISS,
        CLOSE;

        /**
         * Default button text for an action, used only when Config.actionLabel is null; the when
         * has no else, so a new constant does not compile until it gets a label here.
         */
        val labelResId: Int
            @StringRes
            get() {
                return when (this) {
                    BECOME_PRO -> string.purchase_proMember_none
                    OPEN_FEATURE -> R.string.start
                    OPEN_LINK, OPEN_OOI -> string.open
                    OPEN_SURVEY -> string.popup_survey_cta
                    OPEN_LIST -> string.showAll
                    CLOSE -> string.ok
                    LOGIN_WITH_REDIRECT, DISMISS -> string.close
                    LOGIN -> string.login
                    MAP_LOCK -> string.settings_maplock
                    OPEN_PLANS, OPEN_TOUR_PLANNER -> string.trynow
                    OPEN_HUAWEI_SETTINGS -> string.open_settings
                }
            }
    }

    /**
     * Describes which page to show and the optional action button; name is matched against
     * HelpPage values, and a blank name is rejected in onCreate.
     */
    class Config @JvmOverloads constructor(
        val name: String,
        val action: Action? = null,
        val actionLabel: String? = null,
        val actionExtras: Bundle? = null,
        val knowledgePageSnippet: KnowledgePageSnippet? = null
    ) : Parcelable {

        /**
         * Stores the HelpPage's value string as name, so later comparisons against
         * HelpPage.X.value match pages built either way.
         */
        @JvmOverloads
        constructor (
            name: HelpPage,
            action: Action? = null,
            actionLabel: String? = null,
            actionExtras: Bundle? = null,
            knowledgePageSnippet: KnowledgePageSnippet? = null
        ) : this(name.value, action, actionLabel, actionExtras, knowledgePageSnippet)

        /**
         * Reads the fields in exactly the order writeToParcel writes them; a null name becomes an
         * empty string, which onCreate then rejects as blank, and anything that is not an Action
         * becomes null.
         */
        constructor(parcel: Parcel) : this(
            name = parcel.readString() ?: "",
            action = parcel.readSerializable() as? Action,
            actionLabel = parcel.readString(),
            actionExtras = parcel.readBundle(Bundle::class.java.classLoader),
            knowledgePageSnippet = (parcel.readParcelable<Parcelable>(KnowledgePageSnippetWrapper::class.java.classLoader) as? KnowledgePageSnippetWrapper)?.value()
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeString(name)
                writeSerializable(action)
                writeString(actionLabel)
                writeBundle(actionExtras)
                // The snippet goes in wrapped because KnowledgePageSnippet is stored through
                // KnowledgePageSnippetWrapper, and the reading constructor unwraps it with
                // value().
                writeParcelable(KnowledgePageSnippetWrapper(knowledgePageSnippet), flags)
            }
        }

        /**
         * Named CREATOR so the Parcelable machinery can find it when getParcelable rebuilds the
         * Config in onCreate.
         */
        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel) = Config(parcel)

            override fun newArray(size: Int) = arrayOfNulls<Config>(size)
        }
    }

    /**
     * Created in onCreate, scoped to this fragment; supplies fetchKnowledgePage and reload.
     */
    private lateinit var knowledgePageViewModel: KnowledgePageViewModel

    /**
     * Assigned in onCreate from the arguments; reading it earlier throws because it is lateinit.
     */
    lateinit var config: Config

    /**
     * All view references are filled in onCreateView and stay null before that, so every access
     * uses ?. and does nothing without an inflated view.
     */
    private var rootView: View? = null
    private var loadingState: LoadingStateView? = null
    private var dialogContainer: CardView? = null
    private var contentContainer: LinearLayout? = null
    private var image: ImageView? = null
    private var titleText: TextView? = null
    private var teaserText: TextView? = null
    private var proActionButton: StandardButton? = null
    private var nextButton: StandardButton? = null
    private var customActionButton: StandardButton? = null
    private var buttonSpacer: View? = null
    private var loginBlock: View? = null

    /**
     * May stay null, in which case every tap handler in this fragment is a no-op.
     */
    @BaseFragment.Inject
    private var listener: Listener? = null

    // Pro section ----------------------------------------------------------------------------------------------------

    private fun dispatchMapAction() {
        // Records an impression and an impression event for the current page before the upsell
        // flow; for example name MY_MAP records MY_MAP, while any name not listed falls to
        // MAP_LAYER_PRO_FEATURE.
        when (config.name) {
            HelpPage.SAVE_OFFLINE.value -> {
                AnalyticsTracker.trackImpression(AnalyticsTracker.ImpressionSource.OFFLINE_DOWNLOAD)
                AnalyticsTracker.trackImpressionEvent(AnalyticsTracker.ImpressionSource.OFFLINE_DOWNLOAD)
            }

            HelpPage.MY_MAP.value -> {
                AnalyticsTracker.trackImpression(AnalyticsTracker.ImpressionSource.MY_MAP)
                AnalyticsTracker.trackImpressionEvent(AnalyticsTracker.ImpressionSource.MY_MAP)
            }

            HelpPage.CREATE_LIST.value -> {
                AnalyticsTracker.trackImpression(AnalyticsTracker.ImpressionSource.CREATE_LIST)
                AnalyticsTracker.trackImpressionEvent(AnalyticsTracker.ImpressionSource.CREATE_LIST)
            }

            // These pages record nothing.
            HelpPage.EXPLORERS_CHOICE.value,
            HelpPage.NAVIGATION_TUTORIAL_PAGE_1.value,
            HelpPage.NAVIGATION_TUTORIAL_PAGE_2.value,
            HelpPage.VERIFIED_PARTNER.value -> {
                // no action needed
            }

            else -> {
                AnalyticsTracker.trackImpression(AnalyticsTracker.ImpressionSource.MAP_LAYER_PRO_FEATURE)
                AnalyticsTracker.trackImpressionEvent(AnalyticsTracker.ImpressionSource.MAP_LAYER_PRO_FEATURE)
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
     */
    private fun setButtonVisible(
        button: StandardButton?,
        isVisible: Boolean
    ) {
        if (isVisible) {
            button?.visibility = View.VISIBLE
        } else {
            button?.visibility = View.GONE
        }
    }

    /**
     * Fills the card from a snippet; user is null when the caller has no user, which the Pro
     * branches treat as no membership and the login block treats as logged out.
     */
    private fun bindSnippet(
        knowledgePage: KnowledgePageSnippet,
        user: User? = null
    ) {

        image?.run {
            // On a tablet in portrait the image is hidden; this is the same condition under which
            // onCreateView drops the top padding.
            if (this@KnowledgePageFragment.requireContext().run { DeviceUtils.isTablet(this) && !DeviceUtils.isLandscape(this@KnowledgePageFragment.requireActivity()) }) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                // the image takes half of its width as height
                doOnLayout { view ->
                    view.updateLayoutParams<ViewGroup.LayoutParams> {
                        height = view.width / 2
                    }
                    view.doOnPreDraw {
                        view.updateLayoutParams<ViewGroup.LayoutParams> {
                            height = view.width / 2
                        }
                    }
                }
            }
        }
        titleText?.text = knowledgePage.teaserTitle
        titleText?.visibility = View.VISIBLE

        teaserText?.visibility = View.VISIBLE
        // setMarkdown is called on the nullable view directly, without ?.
        teaserText.setMarkdown(knowledgePage.teaserText)

        // The read-on button is only touched when the snippet has a page link; otherwise it keeps
        // its layout visibility, and a tap reports the snippet id.
        if (knowledgePage.providesPageLink()) {
            rootView?.findViewById<TextView>(R.id.knowledge_page_read_on_button)?.let { readOnButton ->
                readOnButton.visibility = View.VISIBLE
                readOnButton.setOnClickListener {
                    listener?.onOpenPage(this, knowledgePage.id)
                }
            }
        }

        val action = config.action
        // An explicit actionLabel wins; otherwise the action's default is used, e.g. OPEN_SURVEY
        // with no label gives popup_survey_cta; with neither, the result is null.
        val actionLabel = config.actionLabel ?: action?.let { getString(it.labelResId) }

        // newInstance always stores this value; without arguments the button is GONE.
        val nextButtonVisibility = arguments?.getInt(ARG_NEXT_BUTTON_VISIBILITY) ?: View.GONE
        nextButton?.visibility = nextButtonVisibility
        // The button is activated only while it is shown.
        nextButton?.isActivated = nextButtonVisibility == View.VISIBLE
        nextButton?.setOnClickListener {
            listener?.onNextStep(this)
        }

        // The custom button needs both a label and an action, and BECOME_PRO is excluded so it
        // falls through to the Pro upsell flow below; a label with a null action also falls
        // through.
        if (actionLabel != null && action != null && action != Action.BECOME_PRO) {
            loginBlock?.visibility = View.GONE
            proActionButton?.visibility = View.GONE

            customActionButton?.visibility = View.VISIBLE
            customActionButton?.isActivated = true
            setupButton(customActionButton, true, actionLabel) {
                listener?.onAction(this, action)
            }
        } else {
            // The upsell UI appears only when purchasing is enabled; otherwise both the Pro button
            // and the login block are hidden.
            val manager = PurchaseManager
            if (manager.isEnabled(requireContext())) {
                loginBlock?.visibility = View.VISIBLE

                proActionButton?.isActivated = true
                // Pages without the PRO label and not asking for BECOME_PRO show an upsell only if
                // labelled PRO_PLUS; any other page hides the Pro button.
                if (!knowledgePage.hasLabel(Label.PRO) && action != Action.BECOME_PRO) {
                    if (knowledgePage.hasLabel(Label.PRO_PLUS)) {
                        // this is a pro plus feature
                        val membership = user?.membership

                        // Upsell for Pro Plus
                        if (membership != null && MembershipUtils.isProPlusUser(membership)) {

                            // already a Pro Plus user
                            setupButton(
                                proActionButton,
                                false,
                                getString(string.pro_purchased),
                                R.drawable.ic_pro_checked_white_24dp
                            )
                        } else if (membership != null && membership.isProUser()) {

                            // Pro user, but not Pro Plus
                            setupButton(
                                proActionButton,
                                true,
                                getString(string.payments_upgradeProPlus),
                                R.drawable.ic_pro_plus_white_24dp
                            ) {
                                // Opening the help page for this fragment and recording the
                                // impression happen only on tap, not when the button is shown.
                                OoiNavigator.showHelpPage(this)
                                dispatchMapAction()
                            }
                        } else {

                            // no Pro user
                            setupButton(
                                proActionButton,
                                true,
                                getString(string.purchase_proMemberPlus_none),
                                R.drawable.ic_pro_plus_white_24dp
                            ) {
                                OoiNavigator.showHelpPage(this)
                                dispatchMapAction()
                            }
                        }
                    } else {
                        // Neither PRO nor PRO_PLUS, so there is nothing to sell.
                        setButtonVisible(proActionButton, false)
                    }
                } else {
                    // this is a Pro feature
                    val membership = user?.membership
                    // Reached for PRO pages and for BECOME_PRO; a Pro member sees a disabled
                    // button with a checked icon, and anyone else sees the purchase button.
                    if (membership != null && membership.isProUser()) {
                        // already Pro
                        setupButton(
                            proActionButton,
                            false,
                            getString(string.pro_purchased),
                            R.drawable.ic_pro_checked_white_24dp
                        )
                    } else {
                        // feature gated
                        setupButton(
                            proActionButton,
                            true,
                            getString(string.purchase_proMember_none),
                            R.drawable.ic_pro_white_24dp
                        ) {
                            OoiNavigator.showHelpPage(this)
                            dispatchMapAction()
                        }
                    }
                }

                // Overrides the VISIBLE set above: the login block shows only with no user and a
                // Pro-related page, e.g. user null with PRO_PLUS gives VISIBLE, while any non-null
                // user gives GONE.
                loginBlock?.visibility =
                    if (user == null && (knowledgePage.hasLabel(Label.PRO) || knowledgePage.hasLabel(Label.PRO_PLUS) || action == Action.BECOME_PRO)) View.VISIBLE else View.GONE
            } else {
                setButtonVisible(proActionButton, false)

                loginBlock?.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the button and sets its enabled state, text and start icon; icon 0 clears all compound
     * drawables.
     */
    private fun setupButton(
        button: StandardButton?,
        isEnabled: Boolean,
        buttonLabel: String,
        @DrawableRes buttonIcon: Int = 0,
        buttonAction: (() -> Unit)? = null
    ) {
        setButtonVisible(button, true)
        button?.isEnabled = isEnabled
        button?.text = buttonLabel

        if (buttonIcon != 0) {
            // The blank spacer on the end side balances the start icon.
            button?.setCompoundDrawablesWithIntrinsicBounds(
                buttonIcon,
                0,
                R.drawable.ic_blank_spacer_75,
                0
            )
        } else {
            button?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // Without an action the old click listener stays in place; the callers that pass none also
        // pass isEnabled false.
        buttonAction?.let { action ->
            button?.setOnClickListener { action() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the view model outlives a view rebuild within the same
        // fragment.
        knowledgePageViewModel = ViewModelProvider(this).get(KnowledgePageViewModel::class.java)

        // newInstance always supplies this; a fragment built any other way without it fails here.
        val config = arguments?.getParcelable<Config>(ARG_CONFIG)
        if (config == null) {
            throw IllegalArgumentException("Must not be started without config argument")
        }
        this.config = config

        // Also rejects the empty name produced when a parcel held no name string.
        if (this.config.name.isBlank()) {
            throw IllegalArgumentException("Must not be started with empty KnowledgePageName")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // A tap on the root area is reported as a close, like the close button.
        val rootView = inflater.inflate(R.layout.fragment_knowledge_page, container, false)
        rootView.setOnClickListener {
            listener?.onClose(this)
        }
        this.rootView = rootView

        // Only the top padding is cleared, moving the card to the top; the bottom padding is kept
        // as it was.
        if (requireContext().run { DeviceUtils.isTablet(this) && !DeviceUtils.isLandscape(this@KnowledgePageFragment.requireActivity()) }) {
            // Offset the card view to the top of the screen
            (rootView?.updatePadding(bottom = rootView?.paddingBottom ?: 0, top = 0))
        }

        loadingState = rootView?.findViewById(R.id.loading_state)
        // The card stays hidden and the loader busy until onActivityCreated binds data or shows
        // the error state.
        loadingState?.state = LoadingStateView.State.BUSY
        loadingState?.visibility = View.VISIBLE
        // Retry sets the state back to busy and asks the view model to load again.
        loadingState?.setOnReloadClickListener {
            loadingState?.state = LoadingStateView.State.BUSY
            knowledgePageViewModel.reload()
        }

        dialogContainer = rootView?.findViewById(R.id.knowledge_page_dialog_container)
        dialogContainer?.visibility = View.GONE

        rootView?.findViewById<View>(R.id.knowledge_page_close)?.setOnClickListener {
            listener?.onClose(this)
        }

        contentContainer = rootView?.findViewById(R.id.knowledge_page_content_container)

        image = rootView?.findViewById(R.id.knowledge_page_image)
        titleText = rootView?.findViewById(R.id.knowledge_page_title_text)
        teaserText = rootView?.findViewById(R.id.knowledge_page_teaser_text)
        proActionButton = rootView?.findViewById(R.id.knowledge_page_pro_action_button)
        nextButton = rootView?.findViewById(R.id.knowledge_page_next_button)
        customActionButton = rootView?.findViewById(R.id.knowledge_page_custom_action_button)
        buttonSpacer = rootView?.findViewById(R.id.knowledge_page_button_spacer)
        loginBlock = rootView?.findViewById(R.id.knowledge_page_login_block)

        // The login button always reports LOGIN, whatever the Config action is.
        rootView?.findViewById<View>(R.id.knowledge_page_login_button)?.setOnClickListener {
            listener?.onAction(this, Action.LOGIN)
        }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A snippet carried in the Config is used only for the MANUAL page, with no user; any
        // other name is fetched even if a snippet was supplied.
        if (config.knowledgePageSnippet != null && config.name == HelpPage.MANUAL.value) {
            loadingState?.state = LoadingStateView.State.IDLE
            dialogContainer?.visibility = View.VISIBLE
            config.knowledgePageSnippet?.let { bindSnippet(it) }
        } else {
            // Each emission is a pair of snippet and user; a null pair or a null snippet takes the
            // error branch.
            knowledgePageViewModel.fetchKnowledgePage(config.name).observe(lifecycleOwner()) { snippet ->
                val knowledgePage = snippet?.first
                if (knowledgePage != null) {
                    loadingState?.state = LoadingStateView.State.IDLE
                    dialogContainer?.visibility = View.VISIBLE
                    // May run again on a later emission, rebinding every button and visibility
                    // from scratch.
                    bindSnippet(knowledgePage, snippet.second)
                } else {
                    dialogContainer?.visibility = View.VISIBLE
                    // Hides every view in the content container and reuses the loading view as an
                    // error view, whose reload tap retries.
                    contentContainer?.findViewsWithType<View>()?.forEach {
                        it.visibility = View.GONE
                    }

                    loadingState?.visibility = View.VISIBLE
                    buttonSpacer?.visibility = View.VISIBLE
                    loginBlock?.visibility = View.GONE
                    setButtonVisible(proActionButton, false)
                    setButtonVisible(customActionButton, false)

                    loadingState?.state = LoadingStateView.State.ERRONEOUS_ICON
                }
            }
        }
    }

    // Fragment section -----------------------------------------------------------------------------------------------

    interface Listener {
        /**
         * Sent from the read-on button with the snippet id.
         */
        fun onOpenPage(fragment: KnowledgePageFragment, ooiId: String)
        /**
         * Sent from the next button, which shows only when the arguments ask for it.
         */
        fun onNextStep(fragment: KnowledgePageFragment)
        /**
         * Sent from the custom action button and from the login button.
         */
        fun onAction(fragment: KnowledgePageFragment, action: Action)
        /**
         * Sent from the close button and from a tap on the root view.
         */
        fun onClose(fragment: KnowledgePageFragment)
    }

    companion object Factory {

        private const val ARG_CONFIG = "config"
        private const val ARG_NEXT_BUTTON_VISIBILITY = "next_button_visibility"

        /**
         * The only way to supply both required arguments; nextButtonVisibility is a View
         * visibility constant, e.g. View.GONE to hide the next button.
         */
        @JvmStatic
        fun newInstance(
            config: Config,
            nextButtonVisibility: Int
        ): KnowledgePageFragment {
            return KnowledgePageFragment().apply {
                this.arguments = Bundle().apply {
                    putParcelable(ARG_CONFIG, config)
                    putInt(ARG_NEXT_BUTTON_VISIBILITY, nextButtonVisibility)
                }
            }
        }
    }
}
