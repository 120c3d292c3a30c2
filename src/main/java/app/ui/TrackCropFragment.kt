/*
 * Lets the user trim a track between two thumbs of a range bar while seeing its elevation profile,
 * distance, start and end times and the track on a map that can't be interacted with. onCreate
 * reads the track id and initializes CropViewModel, and onCreateView binds the views and sizes the
 * range bar from getMaxProgress. onActivityCreated then observes the track, the crop result and
 * navigation events. Thumb moves become fractions that are pushed to both the elevation profile
 * and the view model. Cropping starts from the button or the exit dialog, and closing with unsaved
 * changes is held back by checkDiscard until onDialogResult decides.
 */
package app.ui

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.framework.views.rangebar.RangeBar
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.map.MapOptions
import com.zendelix.showcase.settings.PreferenceStore
import com.zendelix.zugspitzregion.R
import com.zendelix.navigation.R as NavigationR
import formatting.OoiFormatter
import ec.dpToPx as dpToPxFloat
import binding.ViewBinding as ViewBinder
import device.hideKeyboard
import device.isNightModeEnabled
import dialogs.AlertDialogFragment
import graphics.BitmapUtils
import mapdata.GeoJsonConverter
import mapdata.TrackingFormat
import app.viewmodel.CropViewModel
import app.viewmodel.OoiEditViewModel
import widgets.OnRangeBarChangeListener

/**
 * Edit a track
 */
class TrackCropFragment : BaseNavigationFragment(), Observer<Track>, OnRangeBarChangeListener, Toolbar.OnMenuItemClickListener {

    companion object {

        /**
         * The id goes under "ooi_id", which onCreate requires, so a fragment built without this
         * factory fails on creation.
         */
        fun newInstance(tourId: String) = TrackCropFragment().apply {
            arguments = Bundle().apply {
                putInt("module_title_id", NavigationR.string.track_crop)
                putString("ooi_id", tourId)
            }
        }
    }

    // region GENERAL
    private lateinit var viewModel: CropViewModel

    /**
     * Assigned in onCreate; reading it earlier throws because it is lateinit.
     */
    private lateinit var trackId: String

    private lateinit var formatter: OoiFormatter

    /**
     * Created in onCreateView, so it is null before then; the first-launch check treats null as
     * "don't show".
     */
    private var settings: PreferenceStore? = null
    // endregion

    // region UI COMPONENTS

    private var toolbar: Toolbar? = null

    private var distanceView: TextView? = null

    private var startTimeView: TextView? = null

    private var endTimeView: TextView? = null

    private var elevationProfileView: OoiElevationProfileView? = null

    private var rangeBar: RangeBar? = null

    /**
     * Its measured height is added to the map's bottom padding, and touches on it are swallowed by
     * onTouchBlocked.
     */
    private var distanceLayout: LinearLayout? = null

    private var loadingStateView: LoadingStateView? = null

    private var distanceContainer: RelativeLayout? = null

    private var timeRangeContainer: RelativeLayout? = null

    /**
     * Disabled at creation and enabled by onRangeChanged only while the selected range is narrower
     * than the whole track.
     */
    private var cropButton: StandardButton? = null
    // endregion

    private fun handleViewModelResult(result: CropViewModel.Result?) {
        // A null crop result switches to the error state, which hides the controls; any non-null
        // result switches to idle and shows them.
        if (result == null) {
            setLoadingState(LoadingStateView.State.ERRONEOUS)
        } else {
            setLoadingState(LoadingStateView.State.IDLE)
        }
    }

    private fun handleNavigationEvent(navigationEvent: OoiEditViewModel.NavigationEvent?) {
        // A null event returns at once. Only CLOSE_SAVED closes the screen, and it goes through
        // onCloseRequested, so the discard dialog still appears if the view model reports
        // isModified at that moment.
        when (navigationEvent ?: return) {
            OoiEditViewModel.NavigationEvent.CLOSE_SAVED -> {
                onCloseRequested()
            }
            else -> {
                OA.getSharedConfiguration()?.logger?.d(javaClass.name, "Skip navigation event $navigationEvent")
            }
        }
    }

    fun onReloadClicked(view: View) {
        // BUSY hides the crop controls; they stay hidden until another loading state is set.
        setLoadingState(LoadingStateView.State.BUSY)
        viewModel.reload()
    }

    /**
     * The map tab's key matches getMapTabKey; the tab callbacks deliberately do nothing.
     */
    override fun createNavigationTabs() = object : NavigationTabs(
        arrayListOf(
            NavigationTab(NavigationR.string.list, R.drawable.ic_menu_list_group_b_24dp, "item_list"),
            NavigationTab(NavigationR.string.map, R.drawable.ic_menu_map_group_b, "navigation_item_map")
        )
    ) {
        override fun onItemSelected(navigationTab: NavigationTab) {}
        override fun onEnabledChanged(enabled: Boolean) {}
        override fun onReselected() {}
        override fun onDestroyed() {}
    }

    override fun getMapTabKey() = "navigation_item_map"

    /**
     * Back is consumed when the superclass handles it or when checkDiscard has opened the discard
     * dialog.
     */
    override fun interceptBackPress(): Boolean = super.interceptBackPress() ||
            checkDiscard()

    override fun isMapInteractive() = false

    /**
     * Returning true consumes every map click, matching the non-interactive map.
     */
    override fun onMapClick(mapFragment: MapFragment, latLng: LatLng): Boolean = true

    /**
     * The distance layout's height is added to the inherited bottom padding so the track isn't
     * drawn under it. For example, 120 px of layout plus 16 px of base padding gives 136; an
     * unmeasured or missing layout adds 0.
     */
    override fun buildMapOptions(): MapOptions {
        val builder = super.buildMapOptions().newBuilder()
        hideKeyboard(activity, elevationProfileView)
        builder.userZoomControlEnabled(false)
                .setPaddingLeft(8)
                .visibleOnEmpty(false)
                .setPaddingBottom((distanceLayout?.height ?: 0) + builder.getPaddingBottom())
        return builder.build()
    }

    /**
     * A null track shows the error state and stops. Otherwise the texts and profile are bound, and
     * GeoJSON items for the track plus the view model's kept track are shown on the map under the
     * single track key.
     */
    override fun onChanged(track: Track?) {
        if (track == null) {
            setLoadingState(LoadingStateView.State.ERRONEOUS)
            return
        }

        elevationProfileView?.bindTrack(oax(), OAGlide.with(this), formatter, viewModel.getKeptTrack())

        distanceView?.text = formatter.distanceFormatter().formatDistance(track.length)
        startTimeView?.text = formatter.timeFormatter().format(viewModel.getTimeStarted()).asText()
        endTimeView?.text = formatter.timeFormatter().format(viewModel.getTimeEnded()).asText()

        // A null conversion becomes an empty mutable list so the kept-track items can still be
        // appended.
        val collection = GeoJsonConverter.trackItems(requireContext(), track, TrackingFormat.GEOJSON_TRACKING)
                ?.toMutableList()
                ?: mutableListOf()
        // extra geo json data from the view model's track path
        viewModel.getKeptTrack()?.let {
            collection.addAll(GeoJsonConverter.trackItems(requireContext(), it, TrackingFormat.GEOJSON_TRACKING).orEmpty())
        }

        mapViewModel().showTracks(mapOf(track to collection.toList()))

        // prevent (re-)adding of menu items
        if (toolbar?.menu?.size() == 0) {
            toolbar?.inflateMenu(R.menu.crop_track_menu)
            toolbar?.setOnMenuItemClickListener(this)
        }

        bottomSheetController()?.update()
    }

    /**
     * When checkDiscard has shown its dialog, closing waits for onDialogResult.
     */
    override fun onCloseRequested() {
        if (checkDiscard()) {
            return
        }
        super.onCloseRequested()
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // Only the reset item is handled here. It shows a confirmation, and the actual reset runs
        // in onDialogResult when the positive button is pressed.
        menuItem ?: return false

        return when (menuItem.itemId) {
            R.id.crop_track_reset -> {
                AlertDialogFragment.builder()
                    .message(getString(NavigationR.string.undo_crop_alert))
                    .positiveButton(getString(NavigationR.string.yes))
                    .negativeButton(getString(NavigationR.string.no))
                    .build().also {
                        showDialog(it, "TAG_ALERT_DIALOG_RESET")
                    }
                true
            }
            else -> false
        }
    }

    fun resetCrop() {
        // Moves both thumbs to the ends of the bar, e.g. indices 0 and 99 when getMaxProgress is
        // 100, before the view model resets its own crop.
        rangeBar?.setRangeIndices(0, viewModel.getMaxProgress() - 1)
        viewModel.resetCrop()
    }

    fun onTouchBlocked(view: View?, motionEvent: MotionEvent?): Boolean {
        // Returning true consumes every touch so it never reaches the views beneath the distance
        // layout.
        return true
    }

    // sets the visibility of the crop controls; the loading indicator is left untouched
    fun setControlsVisibility(visibility: Int) {
        // INVISIBLE rather than GONE keeps the layout's space, so nothing shifts when the controls
        // reappear.
        cropButton?.visibility = visibility
        distanceContainer?.visibility = visibility
        timeRangeContainer?.visibility = visibility
        rangeBar?.visibility = visibility
    }

    /**
     * Each thumb index is divided by the last index (getMaxProgress - 1). With getMaxProgress 101,
     * thumbs 25 and 75 give 0.25 and 0.75. Thumbs at 0 and 100 mean nothing is trimmed, so the
     * button is disabled and the reset action is removed.
     */
    override fun onRangeChanged(rangeBar: RangeBar?, startThumb: Int, endThumb: Int) {
        // update crop button
        val startFraction = startThumb / (viewModel.getMaxProgress().toDouble() - 1)
        val endFraction = endThumb.toDouble() / (viewModel.getMaxProgress() - 1)
        if (startThumb <= 0 && endThumb >= viewModel.getMaxProgress() - 1) {
            cropButton?.isEnabled = false
            // remove the reset action from the app bar
            toolbar?.menu?.clear()
        } else {
            cropButton?.isEnabled = true
        }

        // update elevation profile
        elevationProfileView?.setFilteredRange(startFraction, endFraction)

        viewModel.updateTrimFraction(startFraction, endFraction)
    }

    /**
     * The indicator state and the control visibility change together; states not listed leave the
     * visibility as it is.
     */
    private fun setLoadingState(state: LoadingStateView.State) {
        loadingStateView?.setState(state)

        when (state) {
            LoadingStateView.State.IDLE, LoadingStateView.State.IDLE_MESSAGE -> setControlsVisibility(View.VISIBLE)
            LoadingStateView.State.BUSY, LoadingStateView.State.BUSY_MESSAGE, LoadingStateView.State.ERRONEOUS, LoadingStateView.State.ERRONEOUS_MESSAGE, LoadingStateView.State.ERRONEOUS_ICON -> setControlsVisibility(View.INVISIBLE)
            else -> {
            }
        }
    }

    /**
     * Returns true only when there are changes and the yes/no/cancel dialog was shown; callers
     * then stop the close, and the answer is handled by the dialog tag in onDialogResult.
     */
    private fun checkDiscard(): Boolean {
        var closeRequested = false
        if (viewModel.isModified) {
            AlertDialogFragment.builder()
                .message(getString(NavigationR.string.alert_discard_changes))
                .positiveButton(getString(NavigationR.string.yes))
                .negativeButton(getString(NavigationR.string.no))
                .neutralButton(getString(NavigationR.string.cancel))
                .build().also {
                    showDialog(it, "TAG_ALERT_DIALOG_EXIT")
                }
            closeRequested = true
        }
        return closeRequested
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // BUSY is set before the observers attach, so the controls are hidden until the first
        // track or crop result arrives.
        setLoadingState(LoadingStateView.State.BUSY)
        viewModel.getOoi().observe(lifecycleOwner(), this)

        viewModel.getCropResult().observe(lifecycleOwner()) {
            handleViewModelResult(it)
        }

        viewModel.navigationEvents.observe(lifecycleOwner()) {
            handleNavigationEvent(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireNotNull throws IllegalArgumentException with this message when the argument is
        // missing.
        trackId = requireNotNull(arguments?.getString("ooi_id")) { "Must not be started without OOI_ID parameter" }

        formatter = OoiFormatter.create(requireContext())

        // Scoped to this fragment, so the same view model is returned across recreation, and
        // initialize receives the id and all arguments each time.
        viewModel = ViewModelProvider(this).get(CropViewModel::class.java)
        viewModel.initialize(trackId, arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = ViewBinder.create(R.layout.fragment_track_cropping_module, inflater, container)

        val zoomSideViewLeft = binding.findView<View?>(R.id.app_bar_start)
        // The toolbar is nested inside the app_bar_start container, not found directly in the
        // binding.
        toolbar = zoomSideViewLeft?.findViewById(R.id.toolbar)
        setupToolbar(toolbar)

        distanceView = binding.findView(R.id.crop_distance) as TextView?
        distanceLayout = binding.findView(R.id.llDistance) as LinearLayout?
        startTimeView = binding.findView(R.id.crop_time_start) as TextView?
        endTimeView = binding.findView(R.id.crop_time_end) as TextView?
        loadingStateView = binding.findView(R.id.loading_state) as LoadingStateView?

        elevationProfileView = binding.findView(R.id.elevation_profile_view) as OoiElevationProfileView?
        elevationProfileView?.setSimplificationEnabled(false)
        elevationProfileView?.setActionListener(OoiElevationProfileView.createActionListener(this))

        cropButton = binding.findView(R.id.crop_track_button) as StandardButton?
        distanceContainer = binding.findView(R.id.container_distance) as RelativeLayout?
        timeRangeContainer = binding.findView(R.id.container_timerange) as RelativeLayout?
        rangeBar = binding.findView(R.id.crop_track_range) as RangeBar?

        // android 10+: exclude the range bar from force dark
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Turning off force dark keeps the system from recolouring the bar, whose colours are
            // chosen below.
            rangeBar?.let {
                it.isForceDarkAllowed = false
            }
        }

        rangeBar?.apply {
            setOnRangeBarChangeListener(this@TrackCropFragment)
            setConnectingLineColor(ContextCompat.getColor(context, R.color.oa_map_position_color))
            setBarColor(ContextCompat.getColor(context, R.color.oa_gray_6f))

            // One tick per progress step gives thumb indices 0 to getMaxProgress - 1, the range
            // that onRangeChanged and resetCrop assume.
            setTickCount(viewModel.getMaxProgress())
            setTickHeight(0f)

            setConnectingLineWeight(context.dpToPxFloat(1f))
            setBarWeight(context.dpToPxFloat(1.5f))

            // Thumbs are light gray in night mode and dark gray otherwise. colorEnd, used for the
            // start label and the finish icon, is black in night mode and light gray otherwise, so
            // it contrasts with the thumb.
            val thumbColor = when (requireContext().isNightModeEnabled()) {
                true -> ContextCompat.getColor(context, R.color.oa_gray_e7)
                else -> ContextCompat.getColor(context, R.color.oa_gray_27)
            }
            val colorEnd = when {
                requireContext().isNightModeEnabled() -> ContextCompat.getColor(context, NavigationR.color.oa_black)
                else -> ContextCompat.getColor(context, R.color.oa_gray_e7)
            }
            setThumbColorNormal(thumbColor)
            setThumbColorPressed(thumbColor)
            setThumbRadius(context.dpToPxFloat(4f))
            setLeftThumbLabel("S", colorEnd)
            setRightThumb(BitmapUtils.tint(BitmapFactory.decodeResource(resources, R.drawable.ic_sign_finish), colorEnd))
            setPinsEnabled(false)
        }

        val application = requireActivity().applicationContext
        settings = PreferenceStore(application)

        loadingStateView?.setOnReloadClickListener {
            onReloadClicked(it)
        }

        // Starts disabled because the bar starts at the full range, where cropping would change
        // nothing.
        cropButton?.isEnabled = false
        cropButton?.setOnClickListener {
            cropTrack()
        }

        distanceLayout?.setOnTouchListener { v, event ->
            onTouchBlocked(v, event)
        }

        // The first-launch hint is offered only on a fresh creation and only while the preference
        // still allows it, so it isn't shown again on recreation.
        if (savedInstanceState == null) {
            val showFirstLaunchAlert = settings?.shouldShow("crop_track_first_launch_dialog") ?: false
            if (showFirstLaunchAlert) {
                AlertDialogFragment
                    .builder()
                    .title(resources.getString(NavigationR.string.track_crop))
                    .message(resources.getString(NavigationR.string.alert_cropping_firstlaunch_text))
                    .positiveButton(getString(NavigationR.string.ok))
                    .showCheckbox(true)
                    .checkboxText(resources.getString(NavigationR.string.notShowAnymore))
                    .cancelable(true)
                    .cancelOnTouchOutside(true)
                    .build()
                    .also {
                        showDialog(it, "TAG_ALERT_DIALOG_CROP_TRACK")
                    }
            }
        }

        attachContentView(binding.findView(R.id.fragment_container_list))
        return binding.rootView()
    }

    /**
     * Every dialog is dismissed first and then dispatched by tag. The first-launch checkbox stores
     * "don't show again", reset acts only on the positive button, and the exit dialog crops on
     * yes, closes on no, and stays open on cancel.
     */
    override fun onDialogResult(fragment: AlertDialogFragment, button: Int) {
        fragment.dismiss()
        if (fragment.tag == "TAG_ALERT_DIALOG_CROP_TRACK") {
            if (fragment.isChecked()) {
                settings?.setDontShowAgain("crop_track_first_launch_dialog")
            }
        } else if (fragment.tag == "TAG_ALERT_DIALOG_RESET") {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                resetCrop()
            }
        } else if (fragment.tag == "TAG_ALERT_DIALOG_EXIT") {
            when (button) {
                DialogInterface.BUTTON_POSITIVE -> cropTrack()
                // This calls the superclass directly, skipping this fragment's onCloseRequested,
                // so the discard check doesn't reopen the dialog.
                DialogInterface.BUTTON_NEGATIVE -> super.onCloseRequested()
                else -> {
                }
            }
        }
    }

    /**
     * The outcome comes back through the crop-result and navigation-event observers registered in
     * onActivityCreated.
     */
    fun cropTrack() {
        viewModel.cropTrack()
    }
}
