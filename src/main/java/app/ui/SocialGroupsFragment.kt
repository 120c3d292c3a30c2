/*
 * Shows social groups as child carousels in four fixed containers: groups the user belongs to,
 * groups the user manages, recommended groups and all groups. onCreate gets the view model and
 * subscribes to its three live lists, and each emission rebuilds the matching carousel and swaps
 * it into its container under a fixed tag. Pull-to-refresh only asks the view model to reload, and
 * the spinner is cleared later by the show methods. Taps on entries and on More are passed to
 * OoiNavigator.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R as AppR
import app.auth.ifAuthenticated
import binding.ViewBinding as ViewBinderFactory
import fe.CarouselFragment
import fe.ListConfig
import app.menu.OoiNavigator
import app.social.SocialGroupMembership
import ec.DimensionUtils
import app.viewmodel.SocialGroupsViewModel
import ui.ListViewFragment as ResultsFragment

class SocialGroupsFragment : ModuleFragment(), ListConfig.SnippetSelectionListener,
    CarouselFragment.CarouselListener {

    /**
     * Assigned in onCreate; the refresh listener set up in onCreateView depends on it already
     * being set.
     */
    lateinit var viewModel: SocialGroupsViewModel

    /**
     * This is set only in onCreateView, but the observers are registered earlier in onCreate, so
     * the show methods reach it through safe calls that do nothing while it is null.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(SocialGroupsViewModel::class.java)
        // My groups feeds two sections, managed and non-managed, while the other two streams each
        // feed one, so the order in which they arrive does not matter.
        viewModel.getSocialGroups().observe(lifecycleOwner()) { showMyGroups(it) }
        viewModel.getRecommendations().observe(lifecycleOwner()) { showRecommendedGroups(it) }
        viewModel.getSocialGroupSnippets().observe(lifecycleOwner()) { showAllGroups(it) }

        if (!isNested()) {
            AnalyticsTracker.trackImpression(AnalyticsTracker.FeatureImpression.GROUPS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            ViewBinderFactory.create(AppR.layout.fragment_social_groups, inflater, container)

        val toolbar = rootView.findViewById<Toolbar>(AppR.id.toolbar)
        setupToolbar(toolbar)

        // The menu for creating a group is only offered to logged-in users
        ifAuthenticated(this) { loggedIn ->
            if (loggedIn) {
                toolbar.inflateMenu(AppR.menu.create_social_group_menu)
            }
        }

        swipeRefreshLayout = rootView.findViewById(AppR.id.swipe_refresh_layout)
        swipeRefreshLayout?.setDistanceToTriggerSync(
            DimensionUtils.dpToPx(
                requireContext(),
                180f
            )
        )
        // The spinner is not stopped here; it keeps running until a show method clears it when
        // data arrives.
        swipeRefreshLayout?.setOnRefreshListener { viewModel.refresh() }

        setupRootView(rootView.root)

        return rootView.root
    }

    /**
     * Null input only clears the spinner and leaves the current carousel in place. Otherwise limit
     * and page size are 25 and More appears only above 25 entries, so 30 groups show More and
     * exactly 25 do not.
     */
    private fun showAllGroups(oois: List<OoiSnippet>?) {
        if (oois == null) {
            swipeRefreshLayout?.setRefreshing(false)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val builder = CarouselFragment.builder()
            .title(getString(R.string.groups_allgroups_title))
            .showHeader(true)
            .showMoreButton(oois.size > 25)
            .limit(25)

        val fragment: CarouselFragment = builder.listArguments(
            ListConfig
                .builder()
                .setPageSize(25)
                .setIds(oois.map { it.id })
        ).build()

        // This section always uses replace, with no add-or-replace check, and a replace into an
        // empty container behaves like an add.
        childFragmentManager.beginTransaction()
            .replace(AppR.id.all_groups_list_container, fragment, FRAGMENT_ALL_GROUPS)
            .commit()

        swipeRefreshLayout?.setRefreshing(false)
    }

    /**
     * Splits one list: groups for which isManagedGroup is true go to the managed carousel and the
     * rest go to my groups. For example, 5 groups with 2 managed give a my-groups carousel of 3
     * with no More button. Null input returns without clearing the spinner.
     */
    private fun showMyGroups(groups: List<SocialGroup>?) {
        if (groups == null) {
            return
        }

        val myGroups = mutableListOf<SocialGroup>()
        val managedGroups = mutableListOf<SocialGroup>()

        for (group in groups) {
            if (SocialGroupMembership.isManagedGroup(group, context)) {
                managedGroups.add(group)
            } else {
                myGroups.add(group)
            }
        }

        @Suppress("UNCHECKED_CAST")
        val builder = CarouselFragment.builder()
            .title(getString(R.string.groups_mygroups_title))
            .showHeader(true)
            .showMoreButton(myGroups.size > 3)
            .limit(3)

        val fragment: CarouselFragment = builder.listArguments(
            ListConfig
                .builder()
                .setPageSize(3)
                .setIds(myGroups.map { it.id })
        ).build()

        // The first emission adds the carousel and later ones replace it, so a repeated emission
        // swaps the carousel instead of stacking a second fragment under the same tag.
        if (childFragmentManager.findFragmentByTag(FRAGMENT_MY_GROUPS) == null) {
            childFragmentManager.beginTransaction()
                .add(AppR.id.my_groups_list_container, fragment, FRAGMENT_MY_GROUPS)
                .commit()
        } else {
            childFragmentManager.beginTransaction()
                .replace(AppR.id.my_groups_list_container, fragment, FRAGMENT_MY_GROUPS)
                .commit()
        }

        // Groups the user manages

        @Suppress("UNCHECKED_CAST")
        val managedGroupsBuilder = CarouselFragment.builder()
            .title(getString(R.string.groups_groupsImanage_title))
            .showHeader(true)
            .showMoreButton(managedGroups.size > 3)
            .limit(3)

        val managedGroupsFragment: CarouselFragment = managedGroupsBuilder.listArguments(
            ListConfig
                .builder()
                .setPageSize(3)
                .setIds(managedGroups.map { it.id })
        ).build()

        // This uses the same add-then-replace rule as my groups, but with its own container and
        // tag.
        if (childFragmentManager.findFragmentByTag(FRAGMENT_MANAGED_GROUPS) == null) {
            childFragmentManager.beginTransaction()
                .add(AppR.id.managed_groups_list_container, managedGroupsFragment, FRAGMENT_MANAGED_GROUPS)
                .commit()
        } else {
            childFragmentManager.beginTransaction()
                .replace(AppR.id.managed_groups_list_container, managedGroupsFragment, FRAGMENT_MANAGED_GROUPS)
                .commit()
        }

        swipeRefreshLayout?.setRefreshing(false)
    }

    /**
     * Unlike the other sections, the recommendations carousel hides its header. Null input returns
     * without clearing the spinner.
     */
    private fun showRecommendedGroups(oois: List<OoiSnippet>?) {
        if (oois == null) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        val builder = CarouselFragment.builder()
            .title(getString(R.string.groups_recommended_title))
            .showHeader(false)
            .showMoreButton(oois.size > 3)
            .limit(3)

        val fragment: CarouselFragment = builder.listArguments(
            ListConfig
                .builder()
                .setPageSize(3)
                .setIds(oois.map { it.id })
        ).build()

        if (childFragmentManager.findFragmentByTag(FRAGMENT_RECOMMENDED_GROUPS) == null) {
            childFragmentManager.beginTransaction()
                .add(AppR.id.recommended_groups_list_container, fragment, FRAGMENT_RECOMMENDED_GROUPS)
                .commit()
        } else {
            childFragmentManager.beginTransaction()
                .replace(AppR.id.recommended_groups_list_container, fragment, FRAGMENT_RECOMMENDED_GROUPS)
                .commit()
        }

        swipeRefreshLayout?.setRefreshing(false)
    }

    override fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet) {
        OoiNavigator.openSnippetFromFragment(fragment, snippet)
    }

    /**
     * More opens a full navigation list limited to the LIST view mode.
     */
    override fun onMoreRequested(fragment: CarouselFragment) {
        OoiNavigator.showNavigationList(this, fragment, arrayOf(ResultsFragment.ListViewMode.LIST))
    }

    companion object {

        /**
         * Each section's carousel is found by these tags in childFragmentManager, and the
         * add-or-replace checks depend on the tags staying distinct.
         */
        private const val FRAGMENT_ALL_GROUPS = "all_groups_fragment"
        private const val FRAGMENT_MY_GROUPS = "my_groups_fragment"
        private const val FRAGMENT_MANAGED_GROUPS = "managed_fragment"
        private const val FRAGMENT_RECOMMENDED_GROUPS = "recommended_groups_fragment"

        /**
         * Only the title resource id is stored in the arguments.
         */
        @JvmStatic
        fun newInstance(): SocialGroupsFragment {
            val args = Bundle()
            args.putInt("module_title_id", R.string.socialgroups)
            val fragment = SocialGroupsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
