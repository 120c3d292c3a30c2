/*
 * Shows the user's challenges as one carousel, grouped and ordered in this fragment.
 * ChallengesViewModel publishes the challenges; the observer in onActivityCreated splits them into
 * running, completed and finished groups, sorts each group, and puts their ids, in that group
 * order, into a new CarouselFragment inside a child transaction. Pull to refresh calls refresh(),
 * and the reload button calls loadCached(). The loading indicators go back to idle only once that
 * transaction commits. A second observer shows a terms dialog when sign-up needs it, and
 * onDialogResult matches that dialog by its tag and sends the user's answer back.
 */
package app.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.challenges.ChallengeUtils
import dialogs.AlertDialogFragment
import ec.DimensionUtils
import formatting.OoiFormatter
import binding.ViewBinding as LayoutHolder
import utils.FragmentUtils
import fe.CarouselFragment
import fe.ListConfig
import app.menu.OoiNavigator
import app.pagewidget.EmptyState
import app.viewmodel.ChallengeSignupViewModel
import app.viewmodel.ChallengesViewModel
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R

/**
 * Displays "My Challenges" page
 */
class MyChallengesFragment : ModuleFragment(), ListConfig.SnippetSelectionListener, AlertDialogFragment.DialogClickListener {

    private lateinit var challengeRepository: OoiFormatter

    /**
     * Supplies the progress and completion checks used to group challenges; it is built in
     * onCreate because it needs a Context.
     */
    private lateinit var challengesUtils: ChallengeUtils

    /**
     * Both views are nullable because they are looked up in onCreateView, so every use goes
     * through a safe call.
     */
    private var loadingStateView: LoadingStateView? = null
    private var refreshLayout: SwipeRefreshLayout? = null

    private lateinit var viewModel: ChallengesViewModel

    /**
     * Scoped to this fragment through ViewModelProvider(this), the same as viewModel.
     */
    private lateinit var sharedChallengeSignUpViewModel: ChallengeSignupViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[ChallengesViewModel::class.java]
        sharedChallengeSignUpViewModel = ViewModelProvider(this)[ChallengeSignupViewModel::class.java]
        challengeRepository = OoiFormatter.create(requireContext())
        challengesUtils = ChallengeUtils(requireContext())

        // The impression is tracked only when hasModuleTitle() returns false.
        if (!hasModuleTitle()) {
            //analytics impression
            AnalyticsTracker.trackImpression(AnalyticsTracker.FeatureImpression.MY_CHALLENGES)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = LayoutHolder.inflate(R.layout.fragment_my_challenges_module, inflater, container)

        (layout.findView(R.id.toolbar) as Toolbar?).also {
            // setupToolbar may receive null here, because the toolbar lookup is only cast and
            // never checked.
            setupToolbar(it)
            it?.inflateMenu(R.menu.challenges_menu)
            // The my_challenge_menu entry is hidden, so all_challenge_menu is the only item
            // onToolbarMenuItemClick handles.
            it?.menu?.findItem(R.id.my_challenge_menu)?.isVisible = false
            it?.setOnMenuItemClickListener { item -> onToolbarMenuItemClick(item) }
        }

        // initialize pull to refresh
        refreshLayout = (layout.findView(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.apply {
            // The pull must travel 180 dp, converted to pixels for the current screen density,
            // before a refresh fires.
            setDistanceToTriggerSync(DimensionUtils.dpToPx(requireContext(), 180f))
            setOnRefreshListener { refreshChallenges() }
        }

        loadingStateView = (layout.findView(R.id.loading_state) as LoadingStateView?)?.apply {
            // The reload button asks for cached data, while pull to refresh calls refresh().
            setOnReloadClickListener { reloadChallenges(it) }
            //show activity indicator "busy" on start
            setState(LoadingStateView.State.BUSY)
        }

        val view = layout.rootView()
        setupRootView(view)

        return view
    }

    /**
     * Sets the busy state again; it returns to idle only through the runOnCommit callback in
     * showChallenges.
     */
    private fun reloadChallenges(view: View) {
        viewModel.loadCached()
        loadingStateView?.setState(LoadingStateView.State.BUSY)
    }

    /**
     * Disables pull to refresh and activity indicator
     */
    private fun resetLoadingState() {
        //reset to idle state after loading
        loadingStateView?.setState(LoadingStateView.State.IDLE)
        refreshLayout?.isRefreshing = false
    }

    /**
     * Returns true only for all_challenge_menu, which tells the toolbar the click was handled; any
     * other item falls through to false.
     */
    private fun onToolbarMenuItemClick(it: MenuItem): Boolean {
        when (it.itemId) {
            R.id.all_challenge_menu -> {
                AnalyticsTracker.trackNavigationStart()
                navigator()?.showFragment(ChallengesFragment.newInstance(), null)
                return true
            }
        }
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // even if the fragment itself lives on.
        viewModel.challengesLiveData.observe(viewLifecycleOwner) { myChallenges ->
            showChallenges(myChallenges)
        }

        sharedChallengeSignUpViewModel.state.observe(viewLifecycleOwner) { state ->
            if (state?.requiresTerms() == true) {
                // The dialog is shown only when requiresTerms() is true and buildTermsDialog
                // returns a dialog.
                state.buildTermsDialog(requireContext())?.let {
                    // This tag must match the one checked in onDialogResult.
                    showDialog(it, "terms_conditions_dialog")
                }
            }
        }
    }

    //pull to refresh
    private fun refreshChallenges() {
        viewModel.refresh()
    }

    /**
     * Sorts by endDateTime, newest first, because o2 is compared before o1; for example, end dates
     * on day 5 and day 9 give day 9 first. A null end date sorts last.
     */
    private class EndDateComparator : Comparator<OoiDetailed> {
        override fun compare(o1: OoiDetailed, o2: OoiDetailed): Int =
            compareValues((o2 as Challenge).endDateTime, (o1 as Challenge).endDateTime)
    }

    /**
     * Sorts by completedDateTime, newest first. Challenges with no participant or no completion
     * date go to the end.
     */
    private class CompletedDateComparator : Comparator<OoiDetailed> {
        override fun compare(o1: OoiDetailed, o2: OoiDetailed): Int =
            compareValues((o2 as Challenge).challengeParticipant?.completedDateTime,
                (o1 as Challenge).challengeParticipant?.completedDateTime)
    }

    private fun showChallenges(myChallenges: List<OoiDetailed>?) {
        // Returns before childFragmentManager is touched if the fragment is no longer alive.
        if (!FragmentUtils.isAlive(this)) {
            return
        }
        childFragmentManager.beginTransaction().apply {
            // Keeps running challenges whose progress is known and below 100, then sorts by
            // progress, highest first: progress values of 20, 80 and 50 give 80, 50, 20. Null
            // progress is filtered out before the sort.
            val runningList = myChallenges?.filter {
                // show only running challenges with progress less than 100%
                (it as Challenge).isRunning && challengesUtils.getProgress(it.challengeParticipant).let { challengeProgress ->
                    challengeProgress != null && challengeProgress < 100
                }
            }?.sortedWith(Comparator { c1, c2 ->
                compareValues(challengesUtils.getProgress((c2 as Challenge).challengeParticipant),
                    challengesUtils.getProgress((c1 as Challenge).challengeParticipant))
            })?.mapNotNull { it.id }

            // show completed challenges
            val completedList = myChallenges?.filter {
                // Every element is cast to Challenge, so any other OoiDetailed subtype throws
                // ClassCastException here.
                challengesUtils.isCompleted(it as Challenge)
            }?.sortedWith(CompletedDateComparator())?.mapNotNull { it.id }

            val finishedList = myChallenges?.filter {
                (it as Challenge).isFinished
            }?.sortedWith(EndDateComparator())?.mapNotNull { it.id }

            // Each group's ids are added in the order running, completed, finished, and a null
            // list counts as empty. Ids are not de-duplicated, so a challenge that passes more
            // than one filter appears once per group.
            val challengesIdList = runningList.orEmpty() + completedList.orEmpty() + finishedList.orEmpty()

            // Replacing under a fixed tag means each new emission swaps out the previous carousel
            // instead of stacking another one.
            replace(R.id.my_challenges_container, CarouselFragment.builder()
                .showHeader(true)
                .listArguments(createChallengeList(challengesIdList))
                .build(),
                "my_challenges_fragment"
            )

            // Runs only if the commit below happens; if it is skipped, the indicators keep their
            // current state.
            runOnCommit(Runnable {
                resetLoadingState()
            })
            if (FragmentUtils.isAlive(this@MyChallengesFragment)) {
                commit()
            }
        }
    }

    /**
     * Passes the ids on in the order given and attaches an empty state with an image and a title
     * but no button.
     */
    private fun createChallengeList(it: List<String>): ListConfig.OoiListArguments {
        return ListConfig.builder().apply {
            setIds(it)
            setEmptyState(
                EmptyState.builder()
                    .image(R.drawable.ic_challenges_empty)
                    .showButton(false)
                    .title(requireContext().getString(com.zendelix.navigation.R.string.challenges_empty_title))
                    .build()
            )
        }
    }

    companion object {
        /**
         * The challenges list, as the challenges' introduction opens it after its last page.
         */
        @JvmStatic
        fun create(): MyChallengesFragment = newInstance()

        /**
         * Every instance carries the module_title_id argument; create() only calls this.
         */
        @JvmStatic
        fun newInstance(): MyChallengesFragment = MyChallengesFragment().apply {
            arguments = Bundle().apply {
                putInt("module_title_id", com.zendelix.navigation.R.string.challenges_title_mychallenges)
            }
        }
    }

    override fun onDialogResult(fragment: AlertDialogFragment, which: Int) {
        // The tag must equal the one given to showDialog. Only BUTTON_POSITIVE counts as accepting
        // the terms, and every other button counts as declining.
        if ("terms_conditions_dialog" == fragment.tag) {
            sharedChallengeSignUpViewModel.onTermsAccepted(which == DialogInterface.BUTTON_POSITIVE)
        }
    }

    /**
     * Opening a selected snippet is left to OoiNavigator, with the list fragment that raised the
     * selection.
     */
    override fun onSnippetSelected(fragment: ListConfig, ooi: OoiSnippet) {
        OoiNavigator.openSnippetFromFragment(fragment, ooi)
    }
}

/**
 * The challenges list under the name the challenges' introduction gives it.
 */
typealias ChallengeKnowledgeFragment = MyChallengesFragment
