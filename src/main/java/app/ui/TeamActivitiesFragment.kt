/*
 * Shows team activities in three sections (created, joined and invited), plus a recommended
 * section, each drawn as a child carousel fragment. The view model is created in onCreate, and the
 * toolbar, swipe-refresh and loading views are wired in onCreateView. The view model's two
 * LiveData streams are observed in onActivityCreated, and each emission rebuilds the matching
 * child fragments under fixed tags. Swipe and reload actions go back to the view model, while taps
 * on carousel items are passed to OoiNavigator through the listener callback.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R
import com.zendelix.navigation.R as NavigationR
import app.menu.OoiNavigator
import app.viewmodel.TeamActivitiesViewModel
import binding.ViewBinding as LayoutBinding
import fe.CarouselFragment
import lists.ListSectionFragment
import teamactivities.TeamActivityUtils
import ec.DimensionUtils

class TeamActivitiesFragment : ModuleFragment(),
        CarouselFragment.OoiListListener {

    /**
     * These view references stay null until onCreateView assigns them, and every use goes through
     * ?., so calls made before then do nothing.
     */
    private var toolbar: Toolbar? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var loadingStateView: LoadingStateView? = null

    /**
     * Assigned in onCreate; reading it before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: TeamActivitiesViewModel

    companion object {
        fun newInstance(): TeamActivitiesFragment {
            val fragment = TeamActivitiesFragment()
            // An empty Bundle is set, so arguments is non-null from the start even though nothing
            // is put in it.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Observers are tied to viewLifecycleOwner, which exists only once onCreateView has run;
     * LiveData redelivers its latest value when the view becomes active, so a recreated view
     * repopulates without a new load.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.getRecommendations().observe(viewLifecycleOwner, Observer { ooiSnippets ->
            showRecommended(ooiSnippets)
        })

        viewModel.getActivities().observe(viewLifecycleOwner, Observer { list ->
            showTeamActivities(list)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so it and its loaded
        // lists outlive configuration changes.
        viewModel = ViewModelProvider(this).get(TeamActivitiesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val viewBinding = LayoutBinding.inflate(R.layout.fragment_team_activities_list_module, inflater, container)

        toolbar = viewBinding.findView(R.id.toolbar) as Toolbar
        setupToolbar(toolbar)
        toolbar?.title = getString(NavigationR.string.teamactivity)

        swipeRefreshLayout = viewBinding.findView(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        // The pull distance is computed from 180f and the context by DimensionUtils.dpToPx.
        swipeRefreshLayout?.setDistanceToTriggerSync(
                DimensionUtils.dpToPx(requireContext(), 180f))
        // The indicator this starts is cleared only when showTeamActivities or showRecommended
        // receives a list; a non-null recommendation list also clears it.
        swipeRefreshLayout?.setOnRefreshListener { viewModel.refresh() }

        loadingStateView = viewBinding.findView(R.id.loading_state) as LoadingStateView
        // After a reload the view goes back to BUSY and stays there until showTeamActivities
        // receives a non-null list and sets IDLE.
        loadingStateView?.setOnReloadClickListener { v ->
            viewModel.reload()
            loadingStateView?.setState(LoadingStateView.State.BUSY)
        }
        // The screen starts busy; only the activities stream ends this state, not the
        // recommendations.
        loadingStateView?.setState(LoadingStateView.State.BUSY)

        setupRootView(viewBinding.getView())
        return viewBinding.getView()
    }

    fun showTeamActivities(teamActivities: List<TeamActivity>?) {
        // A null list leaves the existing sections and stops the refresh indicator.
        if (teamActivities == null) {
            swipeRefreshLayout?.isRefreshing = false
            return
        }

        // Sort the activities into created, joined and invited ones
        val createdList = ArrayList<TeamActivity>()
        val joinedList = ArrayList<TeamActivity>()
        val requestedJoinList = ArrayList<TeamActivity>()
        // The branch order decides the section: being the creator wins over everything, so a
        // creator who is also a member lands only in created. Invited non-members go to invited,
        // and remaining members go to joined. An activity matching no branch is shown in no
        // section.
        for (teamActivity in teamActivities) {
            when {
                TeamActivityUtils.isCreator(teamActivity, requireContext()) -> createdList.add(teamActivity)
                (TeamActivityUtils.isInvited(teamActivity, requireContext())
                        && !TeamActivityUtils.isMember(teamActivity, requireContext())) ->
                    requestedJoinList.add(teamActivity)
                TeamActivityUtils.isMember(teamActivity, requireContext()) -> joinedList.add(teamActivity)
            }
        }
        // Each section gets only the ids of its activities and is hidden by hideIfEmpty(true) when
        // its list is empty, for example when the user has created nothing.
        val carouselFragmentCreatedView = ListSectionFragment.builder()
                .title(getString(NavigationR.string.teamActivityCreatedSection))
                .hideIfEmpty(true).listBuilder(CarouselFragment.builder()
                        .displayType(2)
                        .backgroundColor(NavigationR.color.oa_white)
                        .rowCount(1)
                        .compact()
                        .lazyLoading(true, false)
                        .swipeRefreshEnabled(false)
                        .showEmptyState(false)
                        .ooiIds(createdList.map(TeamActivity::getId)))
                .build()
        // Despite its name, this single transaction carries all three sections and is committed
        // once below, so the created, joined and invited carousels change together.
        val fragmentCreatedListView = childFragmentManager.beginTransaction()
        // Add is used when no fragment has the tag yet, and replace is used otherwise. Repeated
        // emissions therefore swap the carousel in the container instead of stacking another one
        // under the same tag.
        if (childFragmentManager.findFragmentByTag("created_fragment")
                        == null) {
            fragmentCreatedListView.add(R.id.created_list_container, carouselFragmentCreatedView, "created_fragment")
        } else {
            fragmentCreatedListView.replace(R.id.created_list_container, carouselFragmentCreatedView, "created_fragment")
        }


        val carouselFragmentJoinedView = ListSectionFragment.builder()
                .title(getString(NavigationR.string.teamActivityJoined))
                .hideIfEmpty(true).listBuilder(CarouselFragment.builder()
                        .displayType(2)
                        .backgroundColor(NavigationR.color.oa_white)
                        .rowCount(1)
                        .compact()
                        .lazyLoading(true, false)
                        .swipeRefreshEnabled(false)
                        .showEmptyState(false)
                        .ooiIds(joinedList.map(TeamActivity::getId)))
                .build()
        // Same add-or-replace choice as the created section, on the shared transaction.
        if (childFragmentManager.findFragmentByTag("joined_fragment")
                        == null) {
            fragmentCreatedListView.add(R.id.joined_list_container, carouselFragmentJoinedView, "joined_fragment")
        } else {
            fragmentCreatedListView.replace(R.id.joined_list_container, carouselFragmentJoinedView, "joined_fragment")
        }

        val carouselFragmentRequestedView = ListSectionFragment.builder()
                .title(getString(NavigationR.string.teamActivityInvited))
                .hideIfEmpty(true).listBuilder(CarouselFragment.builder()
                        .displayType(2)
                        .backgroundColor(NavigationR.color.oa_white)
                        .rowCount(1)
                        .compact()
                        .lazyLoading(true, false)
                        .swipeRefreshEnabled(false)
                        .showEmptyState(false)
                        .ooiIds(requestedJoinList.map(TeamActivity::getId)))
                .build()
        // Same add-or-replace choice, for the invited section.
        if (childFragmentManager.findFragmentByTag("invited_fragment")
                        == null) {
            fragmentCreatedListView.add(R.id.invited_list_container, carouselFragmentRequestedView, "invited_fragment")
        } else {
            fragmentCreatedListView.replace(R.id.invited_list_container, carouselFragmentRequestedView, "invited_fragment")
        }
        // commit schedules the transaction to run asynchronously on the main thread rather than
        // executing it immediately.
        fragmentCreatedListView.commit()
        swipeRefreshLayout?.isRefreshing = false
        // A delivered list ends the loading state.
        loadingStateView?.setState(LoadingStateView.State.IDLE)
    }

    /**
     * Unlike the activity sections, this one uses its own transaction and hideIfEmpty(false), so
     * the recommended title stays visible even with an empty list.
     */
    fun showRecommended(teamActivities: List<OoiSnippet>?) {

        // A null list returns early, leaving both the current section and the refresh indicator
        // untouched.
        if (teamActivities == null) return

        val carouselFragmentVideo = ListSectionFragment.builder()
                .title(getString(NavigationR.string.teamActivity_recommended_title))
                .hideIfEmpty(false).listBuilder(CarouselFragment.builder()
                        .displayType(2)
                        .backgroundColor(NavigationR.color.oa_white)
                        .rowCount(1)
                        .compact()
                        .lazyLoading(true, false)
                        .swipeRefreshEnabled(false)
                        .showEmptyState(false)
                        .ooiIds(teamActivities.map(OoiSnippet::getId)))
                .build()
        if (childFragmentManager.findFragmentByTag("recommended_fragment")
                        == null) {

            childFragmentManager.beginTransaction()
                    .add(R.id.recommended_list_container, carouselFragmentVideo, "recommended_fragment")
                    .commit()
        } else {

            childFragmentManager.beginTransaction()
                    .replace(R.id.recommended_list_container, carouselFragmentVideo, "recommended_fragment")
                    .commit()
        }
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun onSnippetSelected(fragment: CarouselFragment, snippet: OoiSnippet) {
        // Called for taps in any of the four carousels; the snippet is forwarded with null as the
        // third argument.
        OoiNavigator.openSnippet(fragment, snippet, null)
    }
}
