package app.ui

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import app.menu.NavItemType as AppModule
import app.ProFeatures
import com.google.android.material.appbar.AppBarLayout
import com.zendelix.framework.views.SelectionButton
import com.zendelix.navigation.R as NavigationR
import com.zendelix.sdk.OAGlide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.geojson.edit.InputType
import com.zendelix.sdk.objects.ooi.Exposition
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.Season
import com.zendelix.sdk.objects.ooi.Tag
import com.zendelix.sdk.objects.ooi.TourClientEdit
import com.zendelix.sdk.objects.ooi.WinterInfo
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.platformdata.ResolvableView
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView
import com.zendelix.showcase.framework.TagOptions
import com.zendelix.showcase.offline.OfflineRemoval
import com.zendelix.showcase.offline.SaveOfflineService
import com.zendelix.zugspitzregion.R
import ec.dpToPxInt as dpToPx
import content.ProFeatureDialog
import app.edit.TourDescriptionFragment as DescriptionFragment
import app.edit.EditGettingThereFragment as GettingThereFragment
import app.edit.ExpositionFragment as SpecificDetailsFragment
import app.edit.TextSection as TextField
import details.TourDetailsFragment
import dialogs.SimpleDialogFragment
import extensions.applyCategory
import extensions.calculateMetrics
import extensions.clientEditBuilder
import utils.isFragmentAlive
import extensions.ratingInfoBuilder
import extensions.syncRepository
import app.utils.BuilderUtils.textsBuilder
import features.OfflineAvailability
import helpers.ActivityHelper
import app.picker.CategoryPickerFragment
import planner.TourPlannerViewModel
import app.category.CategoryTreeLiveData
import users.CurrentUserLiveData
import storage.OfflineContent
import users.UserUtils
import app.viewmodel.OoiEditViewModel as AbstractEditOoiFragmentViewModel
import app.viewmodel.OoiEditViewModel.NavigationEvent
import viewmodels.EditDetailsViewModel
import app.viewmodel.TourEditViewModel
import binding.ViewBinding as ViewFinder
import app.text.SimpleTextWatcher
import widgets.colorFromString
import widgets.registerElevationProfile
import widgets.setTextIfChanged

/**
 * Edit screen for a single tour. It implements the listener interfaces of its sub-module screens,
 * and each callback turns a change into a viewModel.editDetailed call that copies the current data
 * into the builder. Saving, syncing and the offline copy are driven by the Origin read from the
 * arguments.
 */
class TourEditFragment : BaseEditOoiFragment<Tour, Tour.Builder>(), CategoryPickerFragment.CategoryPickerListener,
    GettingThereFragment.GettingThereListener, DescriptionFragment.TextChangeListener,
    TourDetailsFragment.TourRatingListener, SpecificDetailsFragment.ExpositionListener {

    /**
     * Origin is read from the "arg_origin" argument and chooses the flow after saving.
     * TOUR_PLANNER resets the planner view model, CONVERT_TRACK opens the detail page after a
     * sync, and IMPORT always saves with CLOSE_SAVED.
     */
    enum class Origin {
        CONVERT_TRACK,
        EDIT_TOUR,
        IMPORT,
        TOUR_PLANNER
    }

    /**
     * Layout that the base class inflates into its edit frame.
     */
    override fun getCustomLayoutRes() = R.layout.layout_edit_tour

    /**
     * The view model is scoped to this fragment, not to the activity, so each edit screen gets its
     * own instance.
     */
    override fun createViewModel(): AbstractEditOoiFragmentViewModel<Tour, Tour.Builder> {
        return ViewModelProvider(this).get(TourEditViewModel::class.java)
    }

    //
    // Fields
    //

    private var origin: Origin? = null
    /**
     * Like the other view references below, this stays null if the root isn't a CoordinatorLayout
     * or onCreateView returned early, so every use is null-safe.
     */
    private var scrollContainer: NestedScrollView? = null
    private var elevationProfileView: OoiElevationProfileView? = null
    private var shortDescriptionEdit: EditText? = null
    private var categoryButton: SelectionButton? = null
    /**
     * Holds the route-specific controls and is hidden until a loaded tour turns out not to be a
     * plan. It is also the scroll and blink target after a plan becomes a route.
     */
    private var routeDataLayout: ViewGroup? = null
    private var gettingThereButton: SelectionButton? = null
    private var detailsButton: SelectionButton? = null
    /**
     * Shown only when the category's resolvable views allow exposition or belay editing.
     */
    private var specificDetailsButton: SelectionButton? = null
    private var descriptionButton: SelectionButton? = null
    private var publishSwitch: Switch? = null

    private var showOnMapSwitch: SwitchCompat? = null

    /**
     * Offline row for plans opened from the tour planner; in every other case it stays hidden.
     */
    private var saveOfflineLayout: ViewGroup? = null
    private var saveOfflineSwitch: Switch? = null
    private var savePlanOfflineText: TextView? = null

    /**
     * Assigned in onCreate, so it must not be read before onCreate has run.
     */
    private lateinit var editDetailsViewModel: EditDetailsViewModel

    /**
     * The tour from the previous onDetailedLoaded call. It is compared with the next load to spot
     * a plan that became a route, and it picks the delete dialog texts.
     */
    private var currentTour: Tour? = null

    //
    // Lifecycle
    //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The id argument is required. newInstance always writes it from a non-null tourId, so
        // this only fails when the fragment is built another way.
        if (arguments?.getString("ooi_id") == null) {
            throw RuntimeException("Cant be started without id argument")
        }
        // A missing origin falls back to EDIT_TOUR.
        origin = arguments?.getSerializable("arg_origin") as Origin? ?: Origin.EDIT_TOUR

        ViewModelProvider(this).get(EditDetailsViewModel::class.java).also {
            editDetailsViewModel = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the base class builds no view, setup stops here and every view field stays null.
        val v = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val finder = ViewFinder(v)

        // Hidden at first; onDetailedLoaded shows it again only for tours without the PLAN label.
        previewButton?.visibility = View.GONE

        val rootView = finder.root() as? CoordinatorLayout

        // Runs only when the root is a CoordinatorLayout. Otherwise the scroll margin and the
        // elevation profile are skipped.
        rootView?.run {
            val scrollContainer = findViewById<NestedScrollView>(R.id.scroll_container)
            // The local name hides the field, so the field is set explicitly for later use by
            // scrollAndBlinkBackground.
            this@TourEditFragment.scrollContainer = scrollContainer

            (scrollContainer?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { container ->
                scrollContainer?.let { scroll ->
                    container.topMargin = requireContext().dpToPx(22f)
                    // Assigning the params again makes the 22dp top margin (converted to pixels)
                    // take effect.
                    scroll.layoutParams = container
                }
            }
            elevationProfileView = OoiElevationProfileView(requireContext())
            // The profile is created in code and registered with the activity before it is added
            // to the hierarchy.
            registerElevationProfile(activity, elevationProfileView)

            // Inserting at the sub-module container's index places the profile before that
            // container in child order, so the container draws above it. If the container is
            // missing the index is -1, and addView then appends at the end.
            val l = indexOfChild(findViewById<View>(R.id.fragment_container_sub_module))
            val p = CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
            )
            // ScrollingViewBehavior lays the profile out below the AppBarLayout and moves it with
            // the bar's scrolling.
            p.behavior = AppBarLayout.ScrollingViewBehavior()
            addView(elevationProfileView, l, p)
        }

        shortDescriptionEdit = finder.findEditText(R.id.edit_tour_short_description)
        // Every text change writes the short text back, rebuilding the texts from data.texts so
        // the other text fields keep their values.
        registerTextWatcher(shortDescriptionEdit, object : SimpleTextWatcher() {
            override fun onAfterTextChanged(text: Editable) {
                viewModel.editDetailed { builder, data ->
                    builder.texts(
                        textsBuilder(data.texts)
                            .shortText(text.toString())
                            .build()
                    )
                }
            }
        })

        // Starts hidden; onDetailedLoaded shows it for non-plan tours.
        routeDataLayout = finder.find(R.id.layout_edit_route_data) as ViewGroup?
        routeDataLayout?.visibility = View.GONE

        categoryButton = finder.find(R.id.selection_button_category) as SelectionButton?
        categoryButton?.setOnClickListener { onCategoryButtonClick(it) }

        gettingThereButton = finder.find(R.id.selection_button_getting_there) as SelectionButton?
        gettingThereButton?.setOnClickListener { onGettingThereClick(it) }

        // Starts hidden; the resolvable-views observer in onDetailedLoaded decides whether it
        // shows and sets its click handler.
        specificDetailsButton =
            finder.find(R.id.selection_button_specific_details) as SelectionButton?
        specificDetailsButton?.visibility = View.GONE

        detailsButton = finder.find(R.id.selection_button_details) as SelectionButton?
        detailsButton?.setOnClickListener { onDetailsClick(it) }

        descriptionButton = finder.find(R.id.selection_button_description) as SelectionButton?
        descriptionButton?.setOnClickListener { onDescriptionClick(it) }

        showOnMapSwitch = finder.find(R.id.switch_show_on_map) as SwitchCompat?
        showOnMapSwitch?.isChecked = viewModel.wantsMyMap
        showOnMapSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            onShowOnMapChanged(buttonView, isChecked)
        }

        // The publish listener comes from the base class factory. The callback provides the alert
        // text used when the description is still empty.
        publishSwitch = finder.find(R.id.switch_publish) as Switch?
        registerCompoundListener(publishSwitch, createPublishSwitchListener(::makePublicMessageIfEmptyDescription))

        // Starts hidden; only the PLAN branch of onDetailedLoaded can show it.
        saveOfflineLayout = finder.find(R.id.layout_save_plan_offline) as ViewGroup?
        saveOfflineLayout?.visibility = View.GONE
        savePlanOfflineText = finder.find(R.id.save_plan_offline) as TextView?
        saveOfflineSwitch = finder.find(R.id.switch_save_plan_offline) as Switch?

        editButton?.setOnClickListener { onSaveClick(it) }
        return finder.root()
    }

    /**
     * Returns the alert text only for a tour that is not PUBLISHED and whose short text is null or
     * blank. For example, an unpublished tour with whitespace-only short text gets the alert,
     * while any published tour gets null.
     */
    private fun makePublicMessageIfEmptyDescription(): String? {
        return if (viewModel.detailed.value?.meta?.workflow != Meta.WorkflowState.PUBLISHED &&
            viewModel.detailed.value?.texts?.short.isNullOrBlank()
        ) {
            getString(NavigationR.string.make_public_alert_text)
        } else {
            null
        }
    }

    /**
     * A null tour skips every UI update, but currentTour is still overwritten with null at the
     * end.
     */
    override fun onDetailedLoaded(detailed: Tour?) {
        detailed?.also {
            when {
                // Plans hide the route data and the preview and use the save-draft wording. The
                // toolbar title changes only when the plan came from the tour planner.
                it.hasLabel(Label.PLAN) -> {
                    routeDataLayout?.visibility = View.GONE
                    if (origin == Origin.TOUR_PLANNER) {
                        toolbar?.setTitle(getString(NavigationR.string.save_draft))
                    }
                    editButton?.setText(NavigationR.string.save_draft)
                    previewButton?.visibility = View.GONE

                    // Reset to hidden on every load; the checks below show it again only for
                    // planner plans while SaveOfflineService is not running.
                    saveOfflineLayout?.visibility = View.GONE

                    if (origin == Origin.TOUR_PLANNER && !SaveOfflineService.isRunning()) {
                        val user = CurrentUserLiveData.getInstance(
                            requireContext().applicationContext as Application
                        ).value
                        // Users without pro access get the gated row when either the
                        // destination-app flag or the offline flag is off. All other users,
                        // including those without pro access when both flags are on, get the fully
                        // active row.
                        if (!UserUtils.hasProAccess(user) && (!resources.getBoolean(NavigationR.bool.destination_app__enabled) || !resources.getBoolean(
                                NavigationR.bool.offline__enabled
                            ))
                        ) {
                            // The gated row appears only on devices that support offline use;
                            // otherwise it stays hidden.
                            if (OfflineAvailability.isSupported(requireContext())) {
                                saveOfflineLayout?.visibility = View.VISIBLE
                                // The 0.3 alpha makes the row look disabled. The switch can still
                                // be clicked, but its click handler unchecks it and shows the pro
                                // info instead.
                                saveOfflineLayout?.alpha = 0.3f
                                savePlanOfflineText?.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_pro_24dp),
                                    null
                                )
                                saveOfflineSwitch?.setOnClickListener { onSaveOfflineSwitchClick(it) }
                            }
                        } else {
                            saveOfflineLayout?.visibility = View.VISIBLE
                            saveOfflineLayout?.alpha = 1f
                            // Pro users get a checked pro icon next to the text. Other users in
                            // this branch get no icon change.
                            if (UserUtils.isPro(user)) {
                                savePlanOfflineText?.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_pro_checked),
                                    null
                                )
                            }
                        }
                    }
                }

                else -> {
                    // Non-plan tours hide the offline switch and its text, so updateOfflineState
                    // never removes an existing offline copy for them.
                    saveOfflineSwitch?.visibility = View.GONE
                    savePlanOfflineText?.visibility = View.GONE

                    routeDataLayout?.visibility = View.VISIBLE
                    editButton?.setText(NavigationR.string.save)
                    previewButton?.visibility = View.VISIBLE
                    previewButton?.setText(NavigationR.string.preview)
                    // The preview click handler is only attached in this branch, so plans never
                    // get a working preview button.
                    previewButton?.setOnClickListener { onPreviewClick(it) }

                }
            }

            setTextIfChanged(shortDescriptionEdit, detailed.texts?.short)

            categoryButton?.setSubText(detailed.category?.title)
            // The category icon is loaded asynchronously and set on the button when ready. If the
            // icon id is null, no icon is loaded and the tint is unused.
            val icon = detailed.category.icon
            val tint = colorFromString(icon?.color)
            icon?.id?.let { iconId ->
                OAGlide.with(this).load(OAImage.builder(iconId).build())
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            categoryButton?.setIcon(resource, tint)
                        }
                    })
            }

            // Rebinds the elevation profile with each loaded tour.
            elevationProfileView?.bind(oax(), OAGlide.with(this), formatter, detailed)

            // Checked exactly when the workflow is PUBLISHED; a missing meta leaves it unchecked.
            publishSwitch?.isChecked = detailed.meta?.workflow == Meta.WorkflowState.PUBLISHED

            // With the DMS flag on, content the user does not own can be published only if its
            // permissions include PUBLISH. A missing meta or permission set disables the switch,
            // and owned content keeps its current enabled state.
            if (resources.getBoolean(NavigationR.bool.dms__enabled)) {
                val isOwned =
                    RepositoryManager.instance(requireContext()).utils().isOwnedContent(detailed)
                if (!isOwned) {
                    publishSwitch?.isEnabled = detailed.meta?.permissions?.contains(
                        Permission.PUBLISH
                    ) ?: false
                }
            }

            val categoryId = detailed.category.id
            // The button appears if the category's resolvable views include either exposition/risk
            // editing or belay editing. The click opens the sub-module with the tour captured at
            // this load and the resolved views.
            editDetailsViewModel.resolvableViews(categoryId).observe(lifecycleOwner(), { resolvableViews ->
                if (resolvableViews != null && (resolvableViews.contains(ResolvableView.EXPOSITION_AND_RISK_POTENTIAL_EDIT)
                        || resolvableViews.contains(ResolvableView.BELAY_BLOCK_EDIT))
                ) {
                    specificDetailsButton?.visibility = View.VISIBLE
                    specificDetailsButton?.setOnClickListener {
                        val fragment = SpecificDetailsFragment.newInstance(detailed, resolvableViews)
                        showSubmodule(fragment)
                    }
                } else {
                    specificDetailsButton?.visibility = View.GONE
                }
            })

            // The previous load had PLAN and this one does not, meaning the plan was just turned
            // into a route. The 200 ms delay lets the now-visible route data be laid out before it
            // is scrolled to and highlighted.
            if (currentTour?.hasLabel(Label.PLAN) == true && !detailed.hasLabel(Label.PLAN)) {
                Handler(Looper.getMainLooper()).postDelayed({ scrollAndBlinkBackground() }, 200L)
            }
        }
        // Updated after the comparison above, so that comparison always sees the previous tour.
        currentTour = detailed
    }

    private fun scrollAndBlinkBackground() {
        // The call arrives 200 ms later, so it is skipped if the fragment has meanwhile been
        // detached, removed or has saved its state.
        if (isDetached || !isAdded || isStateSaved) return
        // Scrolls to the route data's top edge, or to the top when the layout is missing.
        scrollContainer?.smoothScrollTo(0, routeDataLayout?.top ?: 0)
        val backgroundBlink =
            ContextCompat.getDrawable(requireContext(), R.drawable.background_blink_transition) as TransitionDrawable
        routeDataLayout?.background = backgroundBlink
        // Runs the highlight transition over 1000 ms on the route data's new background.
        backgroundBlink.startTransition(1000)
    }

    // EVENT HANDLER

    private fun onCategoryButtonClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Preselect the current category
        val categoryIds = HashSet<String>()
        // The set stays empty when no tour or category is loaded, so the picker opens with nothing
        // preselected.
        viewModel.detailed.value?.category?.id?.also {
            categoryIds.add(it)
        }

        val treePickerFragment = CategoryPickerFragment.builder()
            .source(CategoryTreeLiveData.TreeSource.ROUTING_TOUR_TREE)
            .title(resources.getString(NavigationR.string.category))
            .selectedIds(categoryIds)
            .selectableLevels(true, true)
            .build()

        // The picker's choice comes back through onCategoriesSelected.
        showSubmodule(treePickerFragment)
    }

    private fun onGettingThereClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Does nothing until a tour is loaded. The sub-module gets the transit texts and the
        // current PUBLIC_TRANSPORT_FRIENDLY flag and reports through onTextChanged and
        // onPublicTransportChanged.
        viewModel.detailed.value?.let { detailed ->
            val fragment = GettingThereFragment.newInstance(
                GettingThereFragment.extractTexts(detailed.texts), detailed.hasLabel(Label.PUBLIC_TRANSPORT_FRIENDLY))
            showSubmodule(fragment)
        }
    }

    private fun onDetailsClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Results come back through the TourRatingListener callbacks further down.
        viewModel.detailed.value?.let { detailed ->
            val fragment = TourDetailsFragment.newInstance(detailed)
            showSubmodule(fragment)
        }
    }

    private fun onDescriptionClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // The texts are passed as a map, and edits return through onTextChanged with a TextField
        // key.
        viewModel.detailed.value?.let { detailed ->
            val fragment = DescriptionFragment.newInstance(DescriptionFragment.toTextMap(detailed.texts))
            showSubmodule(fragment)
        }
    }

    /**
     * prepareForNavigation runs before the save is requested. Non-plan tours not opened from an
     * import use CUSTOM_ACTION, which syncs in handleNavigationEvent. Plans, and anything opened
     * with IMPORT, close with CLOSE_SAVED. For example, an EDIT_TOUR route syncs, while a
     * TOUR_PLANNER plan closes right away.
     */
    private fun onSaveClick(@Suppress("UNUSED_PARAMETER") view: View) {
        prepareForNavigation()
        val isPlannedTour = viewModel.detailed.value?.hasLabel(Label.PLAN) ?: false
        if ((origin != Origin.IMPORT) && !isPlannedTour) {
            viewModel.saveAndNavigate(NavigationEvent.CUSTOM_ACTION)  // Continues in handleNavigationEvent
        } else {
            viewModel.saveAndNavigate(NavigationEvent.CLOSE_SAVED)
        }
    }

    private fun onSaveOfflineSwitchClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // The gated switch is turned straight back off, so a non-pro user never leaves it checked.
        saveOfflineSwitch?.isChecked = false
        ProFeatures.showInfo(
            this,
            ProFeatureDialog.Config(ProFeatures.Feature.SAVE_OFFLINE)
        )
    }

    private fun onPreviewClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Preview also saves first, then navigates with the PREVIEW event.
        prepareForNavigation()
        viewModel.saveAndNavigate(NavigationEvent.PREVIEW)
    }

    //
    // Offline state
    //

    private fun updateOfflineState() {
        // Does nothing before a tour is loaded.
        val detailed = viewModel.detailed.value ?: return
        val offlineStore = OfflineContent
        val wasSaved = offlineStore.isSavedOffline(
            requireContext(),
            detailed.id
        )
        // The service starts only when the switch is on and the tour is not yet stored offline.
        // Both the tour id and the request to save media are passed along.
        if (saveOfflineSwitch?.isChecked == true && !wasSaved) {
            requireActivity().startService(
                Intent(
                    requireActivity(),
                    SaveOfflineService::class.java
                )
                    .putExtra("ooi_id", detailed.id)
                    .putExtra("should_save_media", true)
            )
        } else if ((saveOfflineSwitch?.isChecked == false) && wasSaved &&
            saveOfflineLayout?.visibility == View.VISIBLE && saveOfflineSwitch?.visibility == View.VISIBLE
        ) {
            // If no offline id is found, nothing is removed.
            offlineStore.getOfflineId(requireContext(), detailed.id)
                ?.also { OfflineRemoval.remove(context, CollectionUtils.wrap(it)) }
        }
    }


    override fun applyPermissions(permissions: Set<Permission>) {
        super.applyPermissions(permissions)
        // After the base class applies the permissions, the publish switch is enabled strictly by
        // the PUBLISH permission.
        publishSwitch?.isEnabled = permissions.contains(Permission.PUBLISH)
    }

    override fun handleNavigationEvent(navigationEvent: NavigationEvent) {
        // The base class handles the event first; only CUSTOM_ACTION adds work here.
        super.handleNavigationEvent(navigationEvent)

        when (navigationEvent) {
            NavigationEvent.CUSTOM_ACTION -> {
                if (origin == Origin.TOUR_PLANNER) {
                    // The planner state is reset before syncing, whether or not the sync succeeds.
                    ViewModelProvider(requireActivity()).get(TourPlannerViewModel::class.java).reset()
                }
                // The progress dialog cannot be cancelled. Planner saves show the save-draft text;
                // the rest show the generic wait text.
                val progressDialog = SimpleDialogFragment.builder()
                    .progress(true)
                    .message(getString(if (origin == Origin.TOUR_PLANNER) NavigationR.string.save_draft else R.string.pleaseWait))
                    .cancelable(false)
                    .cancelOnTouchOutside(false)
                    .build()
                showDialog(progressDialog, null)

                val manager = RepositoryManager.instance(requireContext())
                // The tours repository is synced, and the callback returns early if the fragment
                // is no longer alive by then.
                manager.syncRepository(type = Repository.Type.TOURS) { syncError ->
                    if (!isFragmentAlive(this)) {
                        return@syncRepository
                    }
                    val tour = viewModel.detailed.value
                    // If the view model has no tour loaded, the id falls back to the "ooi_id"
                    // argument.
                    val tourId = tour?.id ?: arguments?.getString("ooi_id")
                    // Success requires both no sync error and some tour id. Otherwise the error
                    // branch runs even when the sync itself succeeded.
                    if (syncError == null && tourId != null) {
                        progressDialog.dismissAllowingStateLoss()
                        updateOfflineState()
                        // Only tracks converted into tours move on to the new tour's detail page
                        // after syncing.
                        if (origin == Origin.CONVERT_TRACK) {
                            navigator()
                                ?.showFragment(
                                    OoiDetailFragment.newInstance(
                                        tourId,
                                        null,
                                        OoiType.TOUR,
                                        null,
                                        null,
                                        null,
                                        true
                                    ),
                                    null
                                )
                        }
                    } else {
                        // dismissAllowingStateLoss is used because the callback can arrive after
                        // the fragment has saved its state.
                        progressDialog.dismissAllowingStateLoss()
                        Toast.makeText(
                            requireContext(),
                            getString(
                                NavigationR.string.minimap_export_general_error
                            ), Toast.LENGTH_SHORT
                        ).show()

                        // After a failed sync, planner and converted-track flows fall back to
                        // MyPageFragment unless the community nav item is already active.
                        if ((origin == Origin.TOUR_PLANNER || origin == Origin.CONVERT_TRACK) && navigator()?.isNavItemActive(
                                AppModule.COMMUNITY
                            ) != true
                        )
                            navigator()?.showFragment(
                                MyPageFragment(),
                                null
                            )

                        // The offline choice is still applied after a failed sync.
                        updateOfflineState()
                    }
                }
            }
            else -> {}
        }
    }

    override fun finishAfterSave() {
        // SaveOfflineService is only started when the selected offline state differs from
        // the state already stored offline.
        updateOfflineState()
        // The offline state is applied before the base class finishes the save.
        super.finishAfterSave()

        // Only planner and converted-track saves do the follow-up: reset the planner (planner
        // only), show MyPageFragment unless community is active, and notify ActivityHelper.
        if (origin == Origin.TOUR_PLANNER || origin == Origin.CONVERT_TRACK) {

            if (origin == Origin.TOUR_PLANNER) {
                ViewModelProvider(requireActivity()).get(TourPlannerViewModel::class.java).reset()
            }

            if (navigator()?.isNavItemActive(AppModule.COMMUNITY) != true) {
                navigator()?.showFragment(
                    MyPageFragment(),
                    null
                )
            }

            ActivityHelper.afterTourSaved(activity)
        }
    }

    override fun finishAfterDelete() {
        super.finishAfterDelete()
        // Deleting a planner plan also clears the planner state.
        if (origin == Origin.TOUR_PLANNER) {
            ViewModelProvider(requireActivity()).get(TourPlannerViewModel::class.java).reset()
        }
    }

    override fun getSaveMessageRes(): Int {
        // The save prompt uses the plan wording when the current data carries the PLAN label.
        return if (viewModel.detailed.value?.hasLabel(Label.PLAN) == true) {
            NavigationR.string.tourplanner_saveDialog_title_plan
        } else {
            NavigationR.string.alert_save_tour_text
        }
    }

    override fun getDeleteTitleRes(): Int {
        // Uses the last tour passed to onDetailedLoaded rather than the view model's current
        // value.
        return if (currentTour?.labels?.contains(Label.PLAN) == true) {
            NavigationR.string.alert_delete_plan_head
        } else {
            NavigationR.string.alert_delete_tour_head
        }
    }

    override fun getDeleteDialogTextRes(): Int {
        return if (currentTour?.labels?.contains(Label.PLAN) == true) {
            NavigationR.string.alert_delete_plan_text
        } else {
            NavigationR.string.alert_delete_tour_text
        }
    }

    override fun getResetTextRes(): Int {
        return NavigationR.string.alert_reset_tour
    }

    override fun onDialogResult(fragment: SimpleDialogFragment, which: Int) {
        super.onDialogResult(fragment, which)
        // Only the dialog tagged "convert_to_route_dialog" is handled here; other dialogs are left
        // to the base class.
        if ("convert_to_route_dialog" == fragment.tag) {
            fragment.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Remove Label Plan
                val tour = viewModel.detailed.value
                // Works on a copy of the labels with PLAN removed. For example, {PLAN,
                // PUBLIC_TRANSPORT_FRIENDLY} becomes {PUBLIC_TRANSPORT_FRIENDLY}; with no tour
                // loaded, the labels are set to an empty set.
                val updatedLabels: MutableSet<Label> = tour?.labels?.toMutableSet() ?: mutableSetOf()
                updatedLabels.remove(Label.PLAN)
                viewModel.editDetailed { builder, data ->
                    builder.labels(updatedLabels)
                }
            }
        }
    }

    //
    // CategoryPickerListener
    //
    override fun onCategoriesSelected(selectedCategories: List<CategoryTree>) {
        // Only the first selection counts; an empty list changes nothing.
        selectedCategories.firstOrNull()?.toCategory()?.let { category ->
            viewModel.editDetailed { builder, data ->
                builder.category(category)
                // Recorded and GPX paths keep their geometry. Other paths are rebuilt for the new
                // category, and the recalculated metrics go to both the tour and its client edit
                // so the two stay in step.
                if (data.path.meta.inputType != InputType.RECORDED && data.path.meta.inputType != InputType.GPX) {
                    val updatedPath = data.path.applyCategory(category)
                    val metrics = updatedPath.calculateMetrics()
                    builder
                        .path(updatedPath)
                        .metrics(metrics)
                        .clientEdit(
                            clientEditBuilder(data.clientEdit)
                                .metrics(metrics)
                                .build()
                        )
                }
            }
        }
    }

    //
    // GettingThereListener
    //

    override fun onEditGeometry() {
        // The geometry editor is opened through the navigator, not as a sub-module. It is told
        // whether the tour came from the planner.
        viewModel.detailed.value?.also {
            val tourId = it.id
            val fragment =
                EditGeometryFragment.newInstance(tourId, origin == Origin.TOUR_PLANNER)
            navigator()?.showFragment(
                fragment,
                null
            )
        }
    }

    override fun onTextChanged(key: GettingThereFragment.GettingThereField, text: String) {
        // Each field key rewrites only its own text, copying all other texts from data.texts.
        viewModel.editDetailed { builder, data ->
            when (key) {
                GettingThereFragment.GettingThereField.PUBLIC_TRANSIT -> builder.texts(
                    textsBuilder(data.texts)
                        .publicTransit(text)
                        .build()
                )
                GettingThereFragment.GettingThereField.GETTING_THERE -> builder.texts(
                    textsBuilder(data.texts)
                        .gettingThere(text)
                        .build()
                )
                GettingThereFragment.GettingThereField.PARKING -> builder.texts(
                    textsBuilder(data.texts)
                        .parking(text)
                        .build()
                )
            }
        }
    }

    override fun onPublicTransportChanged(publicTransportFriendly: Boolean) {
        // Toggles the single label; the other labels are untouched.
        viewModel.editDetailed { builder, data ->
            if (publicTransportFriendly) {
                builder.addLabel(Label.PUBLIC_TRANSPORT_FRIENDLY)
            } else {
                builder.removeLabel(Label.PUBLIC_TRANSPORT_FRIENDLY)
            }
        }
    }

    //
    // TextChangeListener
    //

    override fun onTextChanged(key: TextField, text: String) {
        // All ten text fields follow the same pattern, copying the existing texts and replacing
        // the one named by the key.
        viewModel.editDetailed { builder, data ->
            when (key) {
                TextField.SHORT -> builder.texts(
                    textsBuilder(data.texts)
                        .shortText(text)
                        .build()
                )
                TextField.LONG -> builder.texts(
                    textsBuilder(data.texts)
                        .longText(text)
                        .build()
                )
                TextField.DIRECTIONS -> builder.texts(
                    textsBuilder(data.texts)
                        .directions(text)
                        .build()
                )
                TextField.STARTING_POINT -> builder.texts(
                    textsBuilder(data.texts)
                        .startingPoint(text)
                        .build()
                )
                TextField.DESTINATION -> builder.texts(
                    textsBuilder(data.texts)
                        .destination(text)
                        .build()
                )
                TextField.TERMS -> builder.texts(
                    textsBuilder(data.texts)
                        .terms(text)
                        .build()
                )
                TextField.TIP -> builder.texts(
                    textsBuilder(data.texts)
                        .tip(text)
                        .build()
                )
                TextField.SAFETY_GUIDELINES -> {
                    builder.texts(
                        textsBuilder(data.texts)
                            .safetyGuidelines(text)
                            .build()
                    )
                }
                TextField.EQUIPMENT -> builder.texts(
                    textsBuilder(data.texts)
                        .equipment(text)
                        .build()
                )
                TextField.ADDITIONAL_INFO -> builder.texts(
                    textsBuilder(data.texts)
                        .additionalInformation(text)
                        .build()
                )
            }
        }
    }

    //
    // TourRatingListener
    //

    override fun onRatingChanged(key: TourDetailsFragment.RatingType, value: Int) {
        // Only stamina, technique, experience and landscape are written; any other rating type is
        // ignored.
        viewModel.editDetailed { builder, data ->
            when (key) {
                TourDetailsFragment.RatingType.STAMINA -> {
                    builder.ratingInfo(
                        ratingInfoBuilder(data.ratingInfo)
                            .stamina(value)
                            .build()
                    )
                }
                TourDetailsFragment.RatingType.TECHNIQUE -> {
                    builder.ratingInfo(
                        ratingInfoBuilder(data.ratingInfo)
                            .technique(value)
                            .build()
                    )
                }
                TourDetailsFragment.RatingType.EXPERIENCE -> {
                    builder.ratingInfo(
                        ratingInfoBuilder(data.ratingInfo)
                            .experience(value)
                            .build()
                    )
                }
                TourDetailsFragment.RatingType.LANDSCAPE -> {
                    builder.ratingInfo(
                        ratingInfoBuilder(data.ratingInfo)
                            .landscape(value)
                            .build()
                    )
                }
                else -> {}
            }
        }
    }

    override fun onSeasonChanged(season: Season) {
        // Season, client edit and winter info below each replace the whole value, not merge it.
        viewModel.editDetailed { builder, data ->
            builder.season(season)
        }
    }

    override fun onClientEditChanged(tourClientEdit: TourClientEdit) {
        viewModel.editDetailed { builder, data ->
            builder.clientEdit(tourClientEdit)
        }
    }

    override fun onWinterInfoChanged(winterInfo: WinterInfo) {
        viewModel.editDetailed { builder, data ->
            builder.winterInfo(winterInfo)
        }
    }

    //
    // ExpositionListener
    //

    override fun onExpositionsUpdated(expositions: Set<Exposition>) {
        // The whole exposition set is replaced with the one the sub-module sends.
        viewModel.editDetailed { builder, data ->
            builder.exposition(expositions)
        }
    }

    // EVENTS

    private fun onShowOnMapChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // This only stores the choice in the view model and does not edit the tour.
        viewModel.wantsMyMap = isChecked
    }

    //
    // Options
    //

    override fun onPropertyToggled(item: TagOptions.Option?, selected: Boolean) {
        // Selecting adds a tag built from the option's name and title. Deselecting removes every
        // tag with that name, so duplicates go too.
        viewModel.editDetailed { builder, data ->
            var properties = data.properties
            if (selected) {
                // Add to properties
                properties.add(
                    Tag.builder()
                        .name(item?.tagName())
                        .title(item?.tagTitle())
                        .build()
                )
            } else {
                // Remove from properties
                properties = properties.filter { it.name != item?.tagName() }
            }
            builder.properties(properties)
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(tourId: String, origin: Origin, tourTitle: String? = null): TourEditFragment {
            // Writes the three argument keys read by onCreate and the sync fallback: the id, the
            // origin and an optional title.
            val args = Bundle().apply {
                putString("ooi_id", tourId)
                putSerializable("arg_origin", origin)
                putString("ooi_title", tourTitle)
            }
            return TourEditFragment().apply { arguments = args }
        }

        /**
         * The tour overload uses only the tour's id and no title.
         */
        @JvmStatic
        fun newInstance(tour: Tour, origin: Origin) =
            newInstance(tour.id, origin)

        /**
         * The same as newInstance with no title.
         */
        @JvmStatic
        fun createInstance(tourId: String, origin: Origin) = newInstance(tourId, origin)
    }
}
