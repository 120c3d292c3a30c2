/*
 * Shows the challenges overview, with a carousel of featured challenges above a filterable list of
 * all challenges, both held as child fragments. The ChallengesViewModel sends each ProjectPage
 * through LiveData to showChallengePage. That method rebuilds the child fragments only when the
 * page's hashCode() differs from the last one, and this hash is kept across recreation in the
 * saved state. When the list reports paged data, a filter panel is attached. Panel clicks, the
 * filter module and map interactions each write a new data source or query into the list
 * fragment's argument bundle, reload the list and ask MapController to update. The terms dialog is
 * driven by the signup view model's state and answered in onDialogResult through its tag.
 */
package app.ui

import app.discover.DiscoverAction
import app.discover.DiscoverActionListener
import android.os.Bundle
import android.transition.Fade
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import binding.ViewBinding
import com.zendelix.sdk.api.filter.FilterQuery
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.objects.filter.FilterSuggestion
import com.zendelix.sdk.objects.filter.Parameter
import com.zendelix.sdk.objects.ooi.TranslationPreference
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.project.ProjectPage
import com.zendelix.sdk.objects.search.SearchType
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.modules.FilterModuleFragment
import com.zendelix.zugspitzregion.R
import datasource.DataSource
import datasource.FilterQueryDataSource as FilterDataSource
import dialogs.AlertDialogFragment
import app.filter.FilterItem
import filter.FilterPanelFragment
import app.filter.FilterSuggestionItem as SuggestionFilterItem
import formatting.OoiFormatter
import utils.FragmentUtils
import gallery.ImageGalleryFragment
import errors.FragmentErrorUtils
import app.menu.OoiNavigator
import overlayfilter.PagedResult as PagerData
import fe.ListConfig
import app.category.MapController
import app.viewmodel.UserViewModel
import fe.CarouselFragment
import ec.DimensionUtils
import app.viewmodel.ChallengesViewModel
import app.viewmodel.ChallengeSignupViewModel as SharedChallengeSignUpViewModel

/**
 * A fragment representing the current challenges overview
 */
class ChallengesFragment : ModuleFragment(),
    ListConfig.SnippetSelectionListener,
    ListConfig.OoiListListener,
    AlertDialogFragment.OnButtonClickListener,
    ImageGalleryFragment.OnImageClickListener,
    DiscoverActionListener,
    FilterPanelFragment.Listener,
    FilterModuleFragment.OnFilterUpdatedListener {
    /**
     * Set in onCreateView; it starts BUSY and is switched to IDLE or to the error icon only when a
     * showChallengePage transaction commits.
     */
    private var loadingStateView: LoadingStateView? = null

    /**
     * Set in onCreateView; it may be absent from the layout, so every use goes through a safe
     * call.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var toolbar: Toolbar? = null

    /**
     * Stored in onCreateView but never read here; the filter panel is added to
     * R.id.filter_panel_container by id instead.
     */
    private var filterPanelContainer: View? = null

    /**
     * Both view models are created in onCreate, so they are ready before onActivityCreated starts
     * observing them.
     */
    private lateinit var viewModel: ChallengesViewModel
    private lateinit var sharedChallengeSignUpViewModel: SharedChallengeSignUpViewModel
    /**
     * Created in onCreate from the fragment's context.
     */
    private var contentHelper: OoiFormatter? = null
    /**
     * The page last passed to showChallengePage, which may be null. onSnippetSelected and
     * onDiscoverAction read it.
     */
    private var challengePage: ProjectPage? = null

    // Caches the hashCode() of the last loaded ProjectPage
    private var lastLoadedPageHash = 0

    /**
     * Returns false; the fragment inflates its own toolbar menu in onCreateView instead.
     */
    fun usesDefaultMenu(): Boolean {
        return false
    }

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so it survives
        // configuration changes together with the fragment.
        viewModel = ViewModelProvider(this).get(ChallengesViewModel::class.java)
        sharedChallengeSignUpViewModel = ViewModelProvider(this).get(SharedChallengeSignUpViewModel::class.java)
        contentHelper = OoiFormatter.create(requireContext())

        // Ensures that a Bundle exists, so later code that reads or writes the fragment arguments
        // finds one even without newInstance.
        if (arguments == null) {
            arguments = Bundle()
        }

        // After recreation the saved hash comes back, so an unchanged page does not rebuild the
        // child fragments that the FragmentManager has already restored. On a fresh start 0 makes
        // the first page count as new.
        lastLoadedPageHash = if (savedInstanceState != null) {
            savedInstanceState.getInt(STATE_LAST_LOADED_PROJECT_PAGE_HASH_CODE, 0)
        } else {
            0
        }

        // The impression is tracked only when the fragment is not nested inside another.
        if (!isNested()) {
            AnalyticsTracker.trackImpression(AnalyticsTracker.FeatureImpression.ALL_CHALLENGES)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val viewBinding = ViewBinding.inflate(R.layout.fragment_challenges_recommended_module, inflater, container)

        toolbar = viewBinding.findView(R.id.toolbar) as Toolbar?
        setupToolbar(toolbar)
        // The menu is inflated on the fragment's own toolbar; its "all challenges" entry is hidden
        // because this screen already is that list.
        toolbar?.inflateMenu(R.menu.challenges_menu)
        toolbar?.menu?.findItem(R.id.all_challenge_menu)?.isVisible = false
        toolbar?.setOnMenuItemClickListener { item: MenuItem ->
            if (item.itemId == R.id.my_challenge_menu) {
                // The login check runs asynchronously. Logged-in users go to MyChallengesFragment;
                // anyone else gets the login or registration page.
                FragmentErrorUtils.checkLogin(this@ChallengesFragment) { loggedIn ->
                    if (loggedIn) {
                        AnalyticsTracker.trackEventName("my_challenges_click")
                        navigator()?.showFragment(
                            MyChallengesFragment.newInstance(),
                            null
                        )
                    } else {
                        OoiNavigator.showLoginOrRegistrationPage(this@ChallengesFragment)
                    }
                }
                // Returning true consumes the "my challenges" click; any other item returns false
                // and is left to other handlers.
                return@setOnMenuItemClickListener true
            }
            false
        }
        swipeRefreshLayout = viewBinding.findView(R.id.swipe_refresh_layout) as SwipeRefreshLayout?
        if (swipeRefreshLayout != null) {
            // Sets the pull distance that triggers a refresh to 180 dp, converted to pixels for
            // the current display.
            swipeRefreshLayout!!.setDistanceToTriggerSync(
                DimensionUtils.dpToPx(
                    requireContext(),
                    180f
                )
            )
        }
        // A pull refresh asks the view model to reload. The spinner is stopped only by the commit
        // callback in showChallengePage.
        swipeRefreshLayout?.setOnRefreshListener { viewModel.refresh() }
        loadingStateView = viewBinding.findView(R.id.loading_state) as LoadingStateView?
        loadingStateView?.setOnReloadClickListener { v: View? ->
            viewModel.loadCached()
            // After a reload tap from the error state, the view shows BUSY again until the next
            // page arrives.
            loadingStateView?.setState(LoadingStateView.State.BUSY)
        }
        loadingStateView?.setState(LoadingStateView.State.BUSY)
        filterPanelContainer = viewBinding.findView(R.id.filter_panel_container)
        // The root view is passed to setupRootView before it is returned to the framework.
        setupRootView(viewBinding.rootView())
        return viewBinding.rootView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each LiveData emission, null included, goes to showChallengePage while the view
        // lifecycle owner is active.
        viewModel.projectPageLiveData.observe(
            lifecycleOwner(),
            this::showChallengePage
        )
        sharedChallengeSignUpViewModel.getState().observe(
            lifecycleOwner()
        ) { values: SharedChallengeSignUpViewModel.SignupUiState? ->
            if (values != null && values.requiresTerms()) {
                // A dialog is shown only when the state asks for terms and buildTermsDialog
                // returns one. Its tag is the one that onDialogResult matches.
                val dialog = values.buildTermsDialog(requireContext())
                if (dialog != null) {
                    showDialog(dialog, "terms_conditions_dialog")
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the hash before calling super so it is part of the saved Bundle that onCreate
        // reads back.
        outState.putInt(STATE_LAST_LOADED_PROJECT_PAGE_HASH_CODE, lastLoadedPageHash)
        super.onSaveInstanceState(outState)
    }

    // endregion Lifecycle

    fun showChallengePage(challengePage: ProjectPage?) {
        // Returns at once when the fragment is not alive, because the child FragmentManager and
        // views cannot be used then.
        if (!FragmentUtils.isAlive(this)) {
            return
        }
        val fragmentManager = childFragmentManager
        // All fragment changes for this page go into this one transaction, so removal, the
        // carousel and the list change together.
        val transaction = fragmentManager.beginTransaction()

        // Cleanup existing fragments
        val needsUpdate = challengePage == null || challengePage.hashCode() != lastLoadedPageHash
        // Example: the stored hash is 0 and a page with hashCode() 12345 arrives, so needsUpdate
        // is true and 12345 is stored. A refresh that returns an equal page gives the same hash,
        // so needsUpdate is false and only the loading state is reset. A null page always counts
        // as an update and stores 0.
        lastLoadedPageHash = challengePage?.hashCode() ?: 0
        this.challengePage = challengePage
        if (needsUpdate) {
            // Every child fragment is removed, including the filter panel and the filter module.
            // onPagerDataChanged adds the panel again once the new list reports data.
            val fragments = fragmentManager.fragments
            for (f in fragments.filterNotNull()) {
                transaction.remove(f)
            }
        }
        if (challengePage != null) {
            // The carousel is built only when the page has featured challenges. It lists their ids
            // horizontally.
            if (!challengePage.featured.isEmpty()) {
                // Create the module
                val fragment = CarouselFragment.builder()
                    .listArguments(
                        ListConfig.builder()
                            .setIds(CollectionUtils.asIdList(challengePage.featured))
                            .setOrientation(RecyclerView.HORIZONTAL)
                    )
                    .backgroundColor(R.color.oa_gray_background)
                    .build()
                // The replace is queued after the removals in the same transaction, so the
                // container ends up holding only the new carousel.
                if (needsUpdate) {
                    transaction.replace(
                        R.id.featured_content_header_container,
                        fragment,
                        "featured_challenges_fragment"
                    )
                }
            }
            // Deferred until the transaction commits, so loading ends together with the fragment
            // changes.
            transaction.runOnCommit {
                loadingStateView?.setState(
                    LoadingStateView.State.IDLE
                )
                swipeRefreshLayout?.isRefreshing = false
            }
        } else {
            // A null page shows the error icon and resets the swipe refresh indicator.
            transaction.runOnCommit {
                loadingStateView?.setState(
                    LoadingStateView.State.ERRONEOUS_ICON
                )
                swipeRefreshLayout?.isRefreshing = false
            }
        }
        // The all-challenges list is rebuilt for a changed page, and also when the page is null.
        if (needsUpdate) {
            val fragment = childFragmentManager
                .findFragmentById(R.id.all_challenges_content_container)
            val config =
                if (fragment is ListConfig) fragment else null
            val source =
                config?.arguments?.let { ListConfig.builder(it).getDataSource() }
            val repoQuerySource =
                if (source is FilterDataSource) source else null
            // The filter query is reused from the current list's FilterQueryDataSource, if there
            // is one, so active filters survive a page change. Otherwise a fresh challenge-type
            // query is built.
            var filterQueryX = repoQuerySource?.getFilterQuery()
            if (filterQueryX == null) {
                filterQueryX = FilterQueryX.builder()
                    .type(SearchType.CHALLENGE)
                    .build()
            }

            // Apply translation preference
            val translationPreference: TranslationPreference? =
                UserViewModel[this].value?.accountSettings
                    ?.translationPreference
            // When the user's account hides untranslated content, the query is limited to fully
            // translated content in the app's system language code.
            if (translationPreference == TranslationPreference.HIDE_UNTRANSLATED) {
                filterQueryX = filterQueryX!!
                    .newBuilder()
                    .fullyTranslatedLanguage(
                        requireContext().getResources()
                            .getString(R.string.app__system_language_code)
                    )
                    .build()
            } else {
                // Any other preference, or no account settings, takes this branch and rebuilds the
                // query with an empty language value.
                filterQueryX = filterQueryX!!
                    .newBuilder()
                    .fullyTranslatedLanguage("")
                    .build()
            }
            val allGeneralFragment = ListConfig.builder()
                .setFilterQuery(filterQueryX)
                .build()
            // The new list is tagged "all_challenges_fragment", which is how
            // getAllChallengesFragment finds it later.
            transaction.replace(
                R.id.all_challenges_content_container,
                allGeneralFragment,
                "all_challenges_fragment"
            )
        }
        // The alive check runs again right before the commit. commitAllowingStateLoss lets the
        // commit go through even after the state has been saved.
        if (FragmentUtils.isAlive(this)) {
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Returns the list fragment with all challenges, or null if `this` is
     * not attached correctly.
     *
     * @return The module fragment
     */
    fun getAllChallengesFragment(): ListConfig? {
        // The lookup uses the tag set in showChallengePage, not the container id, and the cast
        // yields null if no such fragment exists.
        return if (FragmentUtils.isAlive(this)) {
            childFragmentManager
                .findFragmentByTag("all_challenges_fragment") as ListConfig?
        } else null
    }

    /**
     * Finds the panel by the tag used in onPagerDataChanged. Returns null when the fragment is not
     * alive or no panel has been added yet.
     */
    fun getFilterPanelFragment(): FilterPanelFragment? {
        return if (FragmentUtils.isAlive(this)) {
            childFragmentManager
                .findFragmentByTag("filter_panel_fragment") as FilterPanelFragment?
        } else null
    }

    // region ListConfig.OoiListListener
    override fun onPagerDataChanged(
        listFragment: ListConfig,
        data: PagerData<OoiSnippet>
    ) {
        // Each time the list delivers paged data, the panel is updated with the list's current
        // data source and that data.
        var filterPanelFragment =
            getFilterPanelFragment()
        // A panel is created only when none is found by tag, so repeated data callbacks reuse one
        // panel.
        if (filterPanelFragment == null) {
            filterPanelFragment = FilterPanelFragment.newInstance(
                false,
                "",
                true
            )
            // The panel fades in and is added only while this fragment is alive.
            if (filterPanelFragment != null && FragmentUtils.isAlive(this)) {
                filterPanelFragment.setEnterTransition(Fade())
                childFragmentManager.beginTransaction()
                    .add(
                        R.id.filter_panel_container,
                        filterPanelFragment,
                        "filter_panel_fragment"
                    )
                    .commit()
            }
        }
        // The new panel is updated at once, before its add transaction has run.
        if (filterPanelFragment != null) {
            filterPanelFragment.update(
                ListConfig.builder(listFragment.arguments).getDataSource(),
                data
            )
        }
        // MapController.getInstance may return null, so the update is a safe call; the same holds
        // wherever the map is updated below.
        val map = MapController.getInstance(requireActivity().application)
        map?.update()
    }

    // endregion
    // region FilterPanelFragment.Listener
    override fun onFilterItemClick(clickedDataEntry: FilterItem) {
        // Use the ListConfig for the base FilterQuery
        val listFragment = getAllChallengesFragment() ?: return
        // Works on a builder made from the list fragment's current arguments, so the clicked item
        // is applied to the data source now in use.
        val arguments = listFragment.arguments
        val filterSourceBuilder = arguments?.let { ListConfig.builder(it) }
        if (filterSourceBuilder == null) {
            return
        }
        // The clicked filter item gives back a new data source; the builder is changed only later,
        // when the source is written back.
        val activePathSource =
            clickedDataEntry.apply(filterSourceBuilder.getDataSource())
        // Only an inactive suggestion item on a FILTER-type FilterQueryDataSource can start the
        // map-bounds path. All other clicks fall through to a plain reload.
        if (activePathSource.getType() === DataSource.DataSourceType.FILTER && activePathSource is FilterDataSource && !clickedDataEntry.isActive() && clickedDataEntry is SuggestionFilterItem) {
            val challengesFilterQuery = activePathSource.getFilterQuery()
            val backendFilterSuggestion: FilterSuggestion? =
                clickedDataEntry.getSuggestion()
            if (challengesFilterQuery != null && backendFilterSuggestion != null && backendFilterSuggestion.isActive() && backendFilterSuggestion.getParameters().size == 1) {
                val parameter: Parameter =
                    backendFilterSuggestion.getParameters().first()
                // The map path needs a non-null query and an active suggestion with exactly one
                // parameter, and that parameter must be the regions parameter.
                if (parameter.getName() == FilterQuery.ParameterName.REGIONS.mRawValue) {
                    // Filter the list by the bounds of the map
                    (activity as? BaseFragment.MapDelegate)?.setInteractionListener { interaction: MapBoxFragment.MapInteraction ->
                        applyMapBoundsFilter(
                            listFragment,
                            filterSourceBuilder,
                            challengesFilterQuery,
                            this,
                            interaction
                        )
                    }
                    // The list is not reloaded here; each later map interaction reloads it with
                    // that interaction's bounding box. If the activity is not a MapDelegate,
                    // nothing is registered and the list stays unchanged.
                    return
                }
            }
        }
        // putAll overwrites the keys that the builder writes, so the list fragment picks up the
        // new data source when reload runs.
        listFragment.getArguments()
            ?.putAll(
                filterSourceBuilder.setDataSource(activePathSource)
                    .toBundle()
            )
        listFragment.reload()
        val map = MapController.getInstance(requireActivity().application)
        map?.update()
    }

    /**
     * Opens the filter module for the list's current data source.
     */
    override fun onFilterButtonClick() {
        if (!FragmentUtils.isAlive(this)) {
            return
        }
        val listFragment = getAllChallengesFragment()
        // A missing list fragment gives a null data source, which ends the method at the check
        // below.
        val activePathSource =
            if (listFragment != null) ListConfig.builder(listFragment.arguments)
                .getDataSource() else null
        if (activePathSource == null) {
            // The list fragment or its data source isn't there yet
            return
        }
        // The filter module opens only for FILTER or REPOSITORY_QUERY sources; any other type does
        // nothing.
        if (activePathSource.getType() === DataSource.DataSourceType.FILTER || activePathSource.getType() === DataSource.DataSourceType.REPOSITORY_QUERY) {
            val moduleFragment = FilterModuleFragment.newInstance(
                activePathSource,
                false
            )
            // The module is added to the back stack under its tag, so Back or the pop in
            // onFilterUpdated removes it.
            childFragmentManager.beginTransaction()
                .add(R.id.filter_module_container, moduleFragment, "filter_module_fragment")
                .addToBackStack("filter_module_fragment")
                .commit()
        }
    }
    // endregion FilterPanelFragment.Listener

    override fun onFilterUpdated(
        fragment: FilterModuleFragment?,
        updatedDataSource: DataSource?
    ) {
        // The module is closed first; POP_BACK_STACK_INCLUSIVE also pops the named entry itself.
        childFragmentManager.popBackStack("filter_module_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val listFragment = getAllChallengesFragment() ?: return
        val arguments = listFragment.arguments
        val filterSourceBuilder = arguments?.let { ListConfig.builder(it) }
        if (filterSourceBuilder == null) {
            return
        }
        // The panel's adapter items are reset, because the panel's earlier filter items came from
        // the data source that is being replaced.
        val filterPanel = getFilterPanelFragment()
        if (filterPanel != null) {
            val interactionOwner = filterPanel.getAdapter()
            if (interactionOwner != null) {
                interactionOwner.resetItems()
            }
        }
        // The updated data source is written into the list's arguments and then reloaded, as in
        // onFilterItemClick.
        listFragment.getArguments()?.putAll(
            filterSourceBuilder.setDataSource(updatedDataSource).toBundle()
        )
        listFragment.reload()
        val map = MapController.getInstance(requireActivity().application)
        map?.update()
    }

    // region ListConfig.SnippetSelectionListener
    override fun onSnippetSelected(
        fragment: ListConfig,
        item: OoiSnippet
    ) {
        // The click counts as featured when the snippet's id matches the id of one of the current
        // page's featured challenges.
        var selectedFeaturedItem = false
        val challengePage = challengePage
        if (challengePage != null) {
            val featured = challengePage.featured
            if (featured != null) {
                // Null ids are skipped, so a snippet whose id is null never counts as featured.
                val list = ArrayList<String>()
                for (featuredItem in featured) {
                    val id = featuredItem.id
                    if (id != null) {
                        list.add(id)
                    }
                }
                if (list.contains(item.id)) {
                    selectedFeaturedItem = true
                }
            }
        }
        if (selectedFeaturedItem) {
            AnalyticsTracker.trackEventName("featured_challenge_click")
        }
        // Navigation happens for every selected snippet; only the analytics event depends on the
        // featured check.
        OoiNavigator.openSnippetFromFragment(fragment, item)
    }

    // endregion ListConfig.SnippetSelectionListener

    override fun onDialogResult(fragment: AlertDialogFragment, which: Int) {
        // Only the terms dialog shown in onActivityCreated is handled; results from other dialogs
        // are ignored.
        if ("terms_conditions_dialog" == fragment.tag) {
            // -1 is the positive button
            sharedChallengeSignUpViewModel.onTermsAccepted(which == -1)
        }
    }

    override fun onImageClick(fragment: ImageGalleryFragment, images: List<Image>, image: Image) {
        // Image opening is passed straight to ImageGalleryFragment with this fragment as host.
        ImageGalleryFragment.openImage(this, fragment, images, image)
    }

    override fun onDiscoverAction(action: DiscoverAction) {
        // Actions run only once a page has loaded; before that they are dropped.
        val challengePage = challengePage
        if (challengePage != null) {
            action.perform(this, challengePage)
        }
    }

    /**
     * Applies the bounding box filter from the map data source.
     *
     * @param listFragment          The list fragment to update
     * @param updatedSourceBuilder  A ListConfig data source builder
     * @param challengesFilterQuery The updated basic FilterQuery
     * @param fragment              The fragment whose map gets updated
     * @param interaction           A MapInteraction with a valid bounding box
     */
    private fun applyMapBoundsFilter(
        listFragment: ListConfig,
        updatedSourceBuilder: ListConfig.OoiListArguments,
        challengesFilterQuery: FilterQueryX,
        fragment: ChallengesFragment,
        interaction: MapBoxFragment.MapInteraction
    ) {
        // The bounding box of the interaction goes into a copy of the base query, so each
        // interaction replaces the previous box and does not add to it.
        val arguments = listFragment.arguments
        arguments?.putAll(
            updatedSourceBuilder.setFilterQuery(
                challengesFilterQuery
                    .newBuilder()
                    .boundingBox(interaction.boundingBox())
                    .build()
            ).toBundle()
        )
        listFragment.reload()
        // The fragment parameter is used only to reach the activity's application for
        // MapController.
        val map = MapController.getInstance(fragment.requireActivity().application)
        map?.update()
    }

    companion object {
        /**
         * Used internally to retrieve the `hashCode()` of the last loaded
         * [ProjectPage].
         */
        private const val STATE_LAST_LOADED_PROJECT_PAGE_HASH_CODE =
            "state_last_loaded-project_page_hash_code"

        /**
         * Factory method.
         *
         * @return A new ChallengesFragment instance
         */
        @JvmStatic
        fun newInstance(): ChallengesFragment {
            // The title resource id is stored under "module_title_id"; onCreate keeps these
            // arguments because they are not null.
            val arguments = Bundle()
            arguments.putInt(
                "module_title_id",
                com.zendelix.navigation.R.string.challenges_allChallenges
            )
            val fragment = ChallengesFragment()
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
