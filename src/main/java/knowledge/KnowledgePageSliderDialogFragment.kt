/*
 * Shows a full-screen dialog that pages through a list of knowledge page configs in a ViewPager
 * and handles whatever each page asks for. The configs travel through the arguments bundle from
 * newInstance, are read in onCreate and are handed to the pager adapter in onCreateView. Pages
 * report back through the KnowledgePageFragment.Listener callbacks, and most actions end by
 * dismissing the dialog. Login actions instead store a request state in the view model, and the
 * user observer set up in onActivityCreated dismisses the dialog once a user appears while that
 * request is active. The selected page index is kept in saved state so recreation restores it.
 */
package knowledge

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.UriIntentFactory
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.settings.PreferenceStore
import app.ui.OoiDetailFragment
import app.menu.NavItemType
import app.menu.OoiNavigator
import app.viewmodel.KnowledgePageViewModel
import app.viewmodel.KnowledgePageViewModel.RequestState
import navigation.PageDestination
import device.HuaweiSettings
import errors.FragmentErrorUtils
import dialogs.AppDialogFragment
import kotlinx.coroutines.launch

class KnowledgePageSliderDialogFragment : AppDialogFragment(), KnowledgePageFragment.Listener {
    companion object {

        @JvmStatic
        fun newInstance(knowledgePageConfigs: List<KnowledgePageFragment.Config>): KnowledgePageSliderDialogFragment {
            // The list is copied into an ArrayList because putParcelableArrayList takes one; the
            // key must match the one read back in onCreate.
            val arguments = Bundle().apply {
                putParcelableArrayList(
                    "knowledge_page_configs",
                    ArrayList<KnowledgePageFragment.Config>(knowledgePageConfigs)
                )
            }
            return KnowledgePageSliderDialogFragment().apply {
                setArguments(arguments)
            }
        }
    }

    /**
     * Host callbacks: onOpenFeature is fired for both OPEN_FEATURE and OPEN_LIST, and
     * onCloseDialog only from onClose.
     */
    interface Listener {

        fun onOpenFeature(fragment: KnowledgePageSliderDialogFragment)

        fun onCloseDialog(fragment: KnowledgePageSliderDialogFragment)
    }

    var viewPager: ViewPager? = null

    private var tabLayout: TabLayout? = null

    private var currentPage: Int = 0

    private var pagerAdapter: KnowledgePagerAdapter? = null

    private lateinit var viewModel: KnowledgePageViewModel

    private lateinit var knowledgePageConfigs: List<KnowledgePageFragment.Config>

    @BaseFragment.SaveState
    var listener: Listener? = null

    /**
     * Does nothing once the fragment is detached or its state is saved, so neither the redirect
     * nor the dismissal happens then; when redirecting, the COMMUNITY item is opened before the
     * dialog goes away.
     */
    fun dismissSafely(redirectToMyPage: Boolean) {
        if (!isDetached && !isStateSaved) {
            if (redirectToMyPage) {
                navigationDelegate.openNavItem(NavItemType.COMMUNITY)
            }

            dismissAllowingStateLoss()
        }
    }

    override fun onAction(fragment: KnowledgePageFragment, action: KnowledgePageFragment.Action) {
        // Defaults to true so every branch ends in dismiss() below, except the two login branches
        // that clear it and leave dismissal to the login result.
        var dismiss = true

        when (action) {
            KnowledgePageFragment.Action.OPEN_LINK, KnowledgePageFragment.Action.OPEN_SURVEY -> {
                // The survey is marked as shown before the URL is read, so it is marked even when
                // no URL is present.
                if (action == KnowledgePageFragment.Action.OPEN_SURVEY) {
                    val preferenceStore = PreferenceStore(requireContext())
                    preferenceStore.markShown("survey_dialog")
                }
                // Returning here also skips the final dismiss, so the dialog stays open when the
                // page has no URL.
                val uri = fragment.config.actionExtras?.getString("url") ?: return
                val intent = UriIntentFactory.createUrlIntent(requireContext(), uri, null)
                startActivity(intent)
            }
            KnowledgePageFragment.Action.OPEN_OOI -> {
                val ooiId = fragment.config.actionExtras?.getString("ooi_id") ?: return
                // A missing or differently typed "ooi_type" becomes null through the safe cast and
                // is passed on as such.
                val ooiType = fragment.config.actionExtras?.getSerializable("ooi_type") as? OoiType
                navigationDelegate.showFragment(OoiDetailFragment.newInstanceForId(ooiId, ooiType), null)
            }
            KnowledgePageFragment.Action.OPEN_TOUR_PLANNER -> {
                OoiNavigator.openRoutePlannerFromFragment(fragment)
            }
            KnowledgePageFragment.Action.LOGIN -> {
                // If the user is already logged in, the dialog closes without redirect; otherwise
                // REQUESTED is recorded so the user observer can close it after the login dialog
                // succeeds.
                FragmentErrorUtils.withLoginResult(this) { loggedIn ->
                    if (loggedIn) {
                        dismissSafely(false)
                    } else {
                        viewModel.requestState = RequestState.REQUESTED
                        OoiNavigator.showLoginOrRegistrationDialog(this, true, null)
                    }
                }
                // Keeps the dialog open while the login flow runs.
                dismiss = false
            }
            KnowledgePageFragment.Action.LOGIN_WITH_REDIRECT -> {
                FragmentErrorUtils.withLoginResult(this) { loggedIn ->
                    if (loggedIn) {
                        dismissSafely(true)
                    } else {
                        // REQUESTED_WITH_REDIRECT makes the observer later call
                        // dismissSafely(true), which opens the COMMUNITY item.
                        viewModel.requestState = RequestState.REQUESTED_WITH_REDIRECT
                        OoiNavigator.showLoginOrRegistrationDialog(this, false, null)
                    }
                }
                dismiss = false
            }
            KnowledgePageFragment.Action.OPEN_PLANS -> {
                val delegate = navigationDelegate
                PageDestination.openPlanList(delegate, requireContext())
            }
            KnowledgePageFragment.Action.OPEN_HUAWEI_SETTINGS -> {
                // When no intent is returned nothing is started, but the dialog is still dismissed
                // below.
                HuaweiSettings.intentFor(requireContext())?.let {
                    try {
                        startActivity(it)
                    } catch (e: SecurityException) {
                        Toast.makeText(
                            requireContext(),
                            com.zendelix.navigation.R.string.unknown_error,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            KnowledgePageFragment.Action.OPEN_FEATURE -> {
                listener?.onOpenFeature(this)
            }
            KnowledgePageFragment.Action.BECOME_PRO -> {
                OoiNavigator.showHelpDialog(this)
            }
            KnowledgePageFragment.Action.OPEN_LIST -> {
                listener?.onOpenFeature(this)
            }
            KnowledgePageFragment.Action.MAP_LOCK -> {
                // Turns the map lock preference on, using the key string from resources.
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean(
                        requireContext().getString(com.zendelix.navigation.R.string.preference_key_app_general_map_lock),
                        true
                    )
                    .apply()
            }
            KnowledgePageFragment.Action.DISMISS -> {
                // Routed through onClose so the listener is told before the dialog is dismissed.
                onClose(fragment)
            }
            KnowledgePageFragment.Action.CLOSE -> {
                dismiss()
            }
        }

        if (dismiss) {
            dismiss()
        }
    }

    override fun onOpenPage(fragment: KnowledgePageFragment, ooiId: String) {
        navigationDelegate.showFragment(
            OoiDetailFragment.newInstanceForId(ooiId, OoiType.KNOWLEDGE_PAGE),
            null
        )
    }

    /**
     * Advances one page; it has no effect when the pager view has not been created.
     */
    override fun onNextStep(fragment: KnowledgePageFragment) {
        viewPager?.let {
            it.currentItem = it.currentItem + 1
        }
    }

    /**
     * Same guard as dismissSafely: when detached or after state is saved, neither the listener nor
     * the dismissal runs.
     */
    override fun onClose(fragment: KnowledgePageFragment) {
        if (!isDetached && !isStateSaved) {
            listener?.onCloseDialog(this)
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.getUser().observe(this) { user ->
            // Only dismiss dialog when the user becomes available while the login request was active
            val requestState = viewModel.requestState
            // The request state is read once per emission, so the value captured here decides
            // whether to redirect even if it changes later.
            if (requestState != RequestState.NONE && user != null) {
                lifecycleScope.launch {
                    // Dismissal waits until the fragment is resumed, because state may be saved
                    // while the login UI is on top, and dismissSafely would then do nothing.
                    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        dismissSafely(requestState == RequestState.REQUESTED_WITH_REDIRECT)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the dialog view is created for the style and theme to apply.
        setStyle(STYLE_NO_FRAME, com.zendelix.zugspitzregion.R.style.AppTheme_Dialog_FullscreenTransparent)

        viewModel = ViewModelProvider(this).get(KnowledgePageViewModel::class.java)

        // Missing arguments give an empty list, so the pager shows zero pages.
        knowledgePageConfigs = arguments
            ?.getParcelableArrayList<KnowledgePageFragment.Config>("knowledge_page_configs")
            ?.toList() ?: emptyList()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AnalyticsTracker.trackFragmentView(null, this)
        val rootView = inflater.inflate(
            com.zendelix.zugspitzregion.R.layout.fragment_knowledge_page_slider,
            container,
            false
        )

        viewPager = rootView.findViewById(com.zendelix.zugspitzregion.R.id.knowledge_page_view_pager)

        pagerAdapter = KnowledgePagerAdapter(
            childFragmentManager,
            knowledgePageConfigs
        )

        // The dot indicator is wired only for two or more pages; with one page tabLayout stays
        // null.
        if (knowledgePageConfigs.size > 1) {
            tabLayout = rootView.findViewById(com.zendelix.zugspitzregion.R.id.knowledge_page_view_pager_dots)
            tabLayout?.setupWithViewPager(viewPager, true)
        }

        viewPager?.adapter = pagerAdapter
        // Keeps up to 10 pages on each side of the current one alive, so pages scrolled past keep
        // their state.
        viewPager?.offscreenPageLimit = 10

        // The saved page is restored only on recreation and only after the adapter is set, so the
        // index refers to existing pages.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("current_page", 0)
            viewPager?.currentItem = currentPage
        }

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            // Tracked so onSaveInstanceState can store the page the user is on.
            override fun onPageSelected(position: Int) {
                currentPage = position
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })

        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("current_page", currentPage)
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed state;
     * the others stay started.
     */
    class KnowledgePagerAdapter(fm: FragmentManager, val knowledgePages: List<KnowledgePageFragment.Config>) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            // Every page but the last gets flags 0 and the last gets 8; for 3 configs, positions 0
            // and 1 get 0 and position 2 gets 8.
            val flags = if (position < knowledgePages.size - 1) {
                0
            } else {
                8
            }
            return KnowledgePageFragment.Factory.newInstance(knowledgePages[position], flags)
        }

        /**
         * Equals the config count, so getItem is only asked for indices in range.
         */
        override fun getCount(): Int {
            return knowledgePages.size
        }
    }
}
