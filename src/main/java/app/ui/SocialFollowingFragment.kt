/*
 * Shows a user's followers and following lists as two carousels sharing one container, switched by
 * a two-tab bar, above a horizontal carousel of social user recommendations. onCreateView reuses
 * each child fragment by tag or builds it. For the local user it builds a repository query, and
 * for anyone else a related query on the given id. It then restores the selected tab. Tab
 * callbacks go through selectTab, which shows one list and hides the other. Pull-to-refresh
 * requests a sync of both social repositories, and the spinner follows community sync status
 * between the register call in onResume and the unregister call in onPause.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.RecyclerView
import binding.ViewBinding
import com.google.android.material.tabs.TabLayout
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.api.sync.query.SocialFollowersRepositoryQuery
import com.zendelix.sdk.api.sync.query.SocialFollowingRepositoryQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment as ToolbarFragment
import com.zendelix.zugspitzregion.R
import app.pagewidget.EmptyState
import fe.CarouselFragment
import fe.ListConfig
import app.menu.OoiNavigator
import requests.UserRecommendationsRequest
import utils.FragmentUtils
import datasource.RelatedQueryDataSource
import datasource.RepositoryQueryDataSource
import ui.ListViewFragment as OoiListModule

/**
 * Implements three listener interfaces: the sync listener is registered only while resumed, and
 * the two selection callbacks open navigation for the tapped carousel or snippet.
 */
class SocialFollowingFragment : ToolbarFragment(), RepositoryManager.SyncStatusListener, CarouselFragment.FragmentSelectedListener, ListConfig.SnippetSelectionListener {

    private var tabLayout: TabLayout? = null
    /**
     * Kept so selectTab can toggle visibility; filled either from the fragment manager after
     * recreation or from the newly built fragment.
     */
    private var followingFragment: BaseFragment? = null
    private var followersFragment: BaseFragment? = null
    /**
     * Null until a tab is selected in this instance; once set it takes priority over saved state
     * and arguments in onCreateView, so a view rebuilt for the same instance keeps its tab.
     */
    private var currentTabIndex: Int? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An id argument that is missing, empty or only whitespace makes creation fail at once;
        // both newInstance overloads store the id under this key.
        if (arguments?.getString("ooi_id", null).isNullOrBlank()) {
            throw IllegalArgumentException("Must not be started without id argument")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val viewBinding = ViewBinding.inflate(R.layout.fragment_social_following_module, inflater, container)

        setupToolbar(viewBinding.view(R.id.toolbar))

        val socialUserId = arguments?.getString("ooi_id")
            ?: throw IllegalArgumentException("Must not be started without id argument")

        // After recreation the fragment manager has already restored the child, so finding it by
        // tag keeps a second copy from being added.
        followersFragment =
            childFragmentManager.findFragmentByTag(FollowerFragmentTag) as? CarouselFragment

        if (followersFragment == null && FragmentUtils.canAttach(this)) {
            val carouselFragmentListConfig = ListConfig.builder()
                .setEmptyState(
                    EmptyState.builder()
                        .message(getString(com.zendelix.navigation.R.string.followers_none))
                        .image(R.drawable.default_empty)
                        .build()
                )

            val repositoryManager = RepositoryManager.instance(requireContext())
            // For the local user the followers list comes from the synced repository; for any
            // other id it is a related query of type FOLLOWERS on that id.
            if (repositoryManager.userProfile.isLocalUser(socialUserId)) {
                carouselFragmentListConfig.setDataSource(RepositoryQueryDataSource(
                    SocialFollowersRepositoryQuery
                        .builder()
                        .build()
                ))
            } else {
                carouselFragmentListConfig.setDataSource(RelatedQueryDataSource(
                    RelatedQuery
                        .builder()
                        .id(socialUserId)
                        .type(RelatedQuery.Type.FOLLOWERS)
                        .build()
                ))
            }

            val newFragment = CarouselFragment.builder()
                .limit(50)
                .showMoreButton((arguments?.getInt(OOI_FOLLOWERS_COUNT, 0) ?: 0) > 50)
                .listArguments(carouselFragmentListConfig)
                .build()

            // Both lists are added to the same container; selectTab later decides which one is
            // visible.
            childFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, newFragment, FollowerFragmentTag)
                .commit()

            followersFragment = newFragment
        }

        // Same lookup-or-build steps as for followers, using the following query types, the
        // following count and the following empty-state text.
        followingFragment =
            childFragmentManager.findFragmentByTag(FollowingFragmentTag) as? CarouselFragment

        if (followingFragment == null && FragmentUtils.canAttach(this)) {
            val carouselFragmentListConfig = ListConfig.builder()
                .setEmptyState(
                    EmptyState.builder()
                        .message(getString(com.zendelix.navigation.R.string.following_none))
                        .image(R.drawable.default_empty)
                        .build()
                )

            val repositoryManager = RepositoryManager.instance(requireContext())
            if (repositoryManager.userProfile.isLocalUser(socialUserId)) {
                carouselFragmentListConfig.setDataSource(RepositoryQueryDataSource(
                    SocialFollowingRepositoryQuery
                        .builder()
                        .build()
                ))
            } else {
                carouselFragmentListConfig.setDataSource(RelatedQueryDataSource(
                    RelatedQuery
                        .builder()
                        .id(socialUserId)
                        .type(RelatedQuery.Type.FOLLOWING)
                        .build()
                ))
            }

            val newFragment = CarouselFragment.builder()
                .limit(50)
                .showMoreButton((arguments?.getInt(OOI_FOLLOWING_COUNT, 0) ?: 0) > 50)
                .listArguments(carouselFragmentListConfig)
                .build()

            childFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, newFragment, FollowingFragmentTag)
                .commit()

            followingFragment = newFragment
        }

        // Recommendations

        val recommendationsFragment =
            childFragmentManager.findFragmentByTag(RecommendationFragmentTag) as? CarouselFragment

        // The carousel hides itself when it has no items, scrolls horizontally, loads ten items
        // per page and has no more button.
        if (recommendationsFragment == null && FragmentUtils.canAttach(this)) {
            val recommendationsFragmentBuilder = CarouselFragment.builder()
                .showMoreButton(false)
                .showHeader(true)
                .title(getString(com.zendelix.navigation.R.string.userRecommendations))
                .hideIfEmpty(true)
            val carouselFragmentListConfig = ListConfig.builder()
                .setPageSize(10)
                .setOrientation(RecyclerView.HORIZONTAL)

            val userRecommendationsRequest = UserRecommendationsRequest(
                UserRecommendationsQuery
                    .builder()
                    .type(UserRecommendationsQuery.Type.SOCIAL)
                    .build()
            )
            userRecommendationsRequest.setRefreshable(true)

            val fragment =
                recommendationsFragmentBuilder.listArguments(carouselFragmentListConfig.setDataSource(userRecommendationsRequest))
                    .build()
            childFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container_recommendations, fragment, RecommendationFragmentTag)
                .commit()
        }

        swipeRefreshLayout = viewBinding.view(R.id.swipe_refresh_layout)

        swipeRefreshLayout?.setDistanceToTriggerSync(600)
        swipeRefreshLayout?.isEnabled = true
        // The pull only requests a sync; the spinner is then switched on and off by
        // onStatusChanged.
        swipeRefreshLayout?.setOnRefreshListener { refreshSocialData() }

        tabLayout = viewBinding.view(R.id.tab_layout)
        // Followers is added first and following second, so their positions are 0 and 1, matching
        // tabIndexForTag.
        tabLayout?.newTab()?.setText(com.zendelix.navigation.R.string.followers)?.setTag(FollowerFragmentTag)?.let { tabLayout?.addTab(it) }
        tabLayout?.newTab()?.setText(com.zendelix.navigation.R.string.following)?.setTag(FollowingFragmentTag)?.let { tabLayout?.addTab(it) }

        // The listener is attached after the tabs are added, so TabLayout's automatic selection of
        // the first added tab does not reach it.
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                selectTab(tab.tag)
                currentTabIndex = tabLayout?.selectedTabPosition ?: currentTabIndex
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Needed because restoring index 0 selects a tab that is already selected, which
            // arrives here as a reselection; without this the initial show/hide would not run.
            override fun onTabReselected(tab: TabLayout.Tab) {
                selectTab(tab.tag)
            }
        })

        // Resolution order: this instance's last selection, then a non-negative saved index, then
        // the argument, defaulting to 0. For example, with no selection yet, no saved state and an
        // argument of 1, the following tab opens.
        var tabIndex = currentTabIndex

        if (tabIndex == null && savedInstanceState != null) {
            tabIndex = savedInstanceState.getInt(STATE_TAB_INDEX, -1)
                .takeIf { it >= 0 }
        }

        if (tabIndex == null) {
            tabIndex = arguments?.getInt(CURRENT_TAB_INDEX, 0) ?: 0
        }

        // An index without a tab makes getTabAt return null, and then nothing is selected.
        tabLayout?.getTabAt(tabIndex)?.select()

        setupRootView(viewBinding.view(R.id.fragment_container))
        return viewBinding.rootView()
    }

    /**
     * Opens the tapped carousel as a full list in list mode, titled with the selected tab's text,
     * or null when no tab is selected.
     */
    override fun onFragmentSelected(fragment: CarouselFragment) {
        OoiNavigator.showNavigationList(
            this, fragment,
            arrayOf(OoiListModule.ListViewMode.LIST),
            1,
            tabLayout?.selectedTabPosition?.let { tabLayout?.getTabAt(it)?.text?.toString() })
    }

    override fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet) {
        OoiNavigator.openSnippetFromFragment(fragment, snippet)
    }

    override fun onResume() {
        super.onResume()

        RepositoryManager.instance(requireContext())
            .registerSyncStatusListener(this)

        // Applies the current community status at once, because changes made while paused were not
        // delivered to this listener.
        val authority = SyncAuthority.COMMUNITY
        RepositoryManager.instance(requireContext()).getSyncStatus(authority)
            .let { syncStatus -> onStatusChanged(authority, syncStatus) }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors the registration in onResume, so status callbacks reach the fragment only while
        // it is resumed.
        RepositoryManager.instance(requireContext())
            .unregisterSyncStatusListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A tab that was never selected in this instance is saved as 0.
        outState.putInt(STATE_TAB_INDEX, currentTabIndex ?: 0)
        super.onSaveInstanceState(outState)
    }

    private fun refreshSocialData() {
        // Requests both social repositories in one call, the same pair that onStatusChanged checks
        // for.
        RepositoryManager.instance(requireContext())
            .requestSync(
                Repository.Type.SOCIAL_FOLLOWING,
                Repository.Type.SOCIAL_FOLLOWERS
            )
    }

    override fun onStatusChanged(authority: SyncAuthority, syncStatus: SyncStatus) {
        if (authority != SyncAuthority.COMMUNITY) return

        // The spinner shows only while a running sync includes both repositories; a running sync
        // of SOCIAL_FOLLOWING alone leaves it off.
        swipeRefreshLayout?.isRefreshing =
            syncStatus.isRunning && syncStatus.queriedRepositories.containsAll(
                listOf(
                    Repository.Type.SOCIAL_FOLLOWERS,
                    Repository.Type.SOCIAL_FOLLOWING
                )
            )
    }

    private fun selectTab(tag: Any?) {
        // Returns before any transaction when FragmentUtils.canAttach rejects this fragment.
        if (!FragmentUtils.canAttach(this)) {
            return
        }

        // If either list was never created, no transaction is made, and both lists keep their
        // current visibility.
        val followersFragment = followersFragment ?: return
        val followingFragment = followingFragment ?: return

        // Any tag other than the followers tag, including null, shows the following list.
        if (tag == FollowerFragmentTag) {
            childFragmentManager.beginTransaction().show(followersFragment).hide(followingFragment).commit()
        } else {
            childFragmentManager.beginTransaction().show(followingFragment).hide(followersFragment).commit()
        }
    }

    companion object {

        private const val CURRENT_TAB_INDEX = "current_tab_index"
        private const val OOI_FOLLOWERS_COUNT = "followers_count"
        private const val OOI_FOLLOWING_COUNT = "following_count"
        private const val STATE_TAB_INDEX = "current_tab_index"
        private const val FollowerFragmentTag = "followers_fragment"
        private const val FollowingFragmentTag = "following_fragment"
        private const val RecommendationFragmentTag = "recommendations_fragment"

        /**
         * Maps a tab tag to its position; an unknown or null tag falls back to the followers tab
         * at 0.
         */
        fun tabIndexForTag(tabTag: String?): Int = when (tabTag) {
            FollowingFragmentTag -> 1
            FollowerFragmentTag -> 0
            else -> 0
        }

        @JvmStatic
        fun newInstance(userSnippet: UserSnippet, preselectedTabTag: String): SocialFollowingFragment {
            val bundle = Bundle()
            bundle.putString("ooi_id", userSnippet.id)
            bundle.putString("module_title", userSnippet.title)
            bundle.putInt(OOI_FOLLOWERS_COUNT, userSnippet.stats?.followersCount ?: 0)
            bundle.putInt(OOI_FOLLOWING_COUNT, userSnippet.stats?.followingCount ?: 0)
            bundle.putInt(CURRENT_TAB_INDEX, tabIndexForTag(preselectedTabTag))

            return SocialFollowingFragment().apply {
                arguments = bundle
            }
        }

        /**
         * The same for a user's whole profile.
         */
        @JvmStatic
        fun newInstance(user: User, preselectedTabTag: String): SocialFollowingFragment {
            // Fills the same argument keys as the snippet overload, so both overloads start the
            // fragment the same way.
            val bundle = Bundle()
            bundle.putString("ooi_id", user.id)
            bundle.putString("module_title", user.title)
            bundle.putInt(OOI_FOLLOWERS_COUNT, user.stats?.followersCount ?: 0)
            bundle.putInt(OOI_FOLLOWING_COUNT, user.stats?.followingCount ?: 0)
            bundle.putInt(CURRENT_TAB_INDEX, tabIndexForTag(preselectedTabTag))

            return SocialFollowingFragment().apply {
                arguments = bundle
            }
        }
    }

}
