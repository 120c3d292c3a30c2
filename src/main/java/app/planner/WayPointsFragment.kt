/*
 * Edits the way points of a tour: it shows the tour's segments in a reorderable list, with buttons
 * to reverse, reset, go back the same way, close the loop and import a GPX file. It observes a
 * Tour from a ChallengeViewModel and passes every button press, drag and delete to that view
 * model, and each new tour then reaches onChanged, which stores it, recomputes which buttons show
 * and refreshes the list. GPX import asks for confirmation when segments already exist, then opens
 * a file picker under request code 1. The result is imported only if the picked file's name ends
 * in "gpx". On phones, becoming visible saves the map camera and fits the map to the tour, and
 * becoming hidden restores that camera; on tablets the camera is not touched and the map
 * placeholder is hidden.
 */
package app.planner

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import formatting.OoiFormatter
import bh.Exported
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.UriIntentFactory
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.MapBaseFragment
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.zugspitzregion.R
import com.zendelix.navigation.R as NavigationR
import com.zendelix.skyline.R as SkylineR
import ec.DimensionUtils
import binding.ViewBinding
import util.DeviceUtils
import dialogs.AlertDialogFragment
import utils.FragmentUtils
import app.geo.BoundingBoxUtils

/**
 * Fragment for managing way points of a tour.
 */
class WayPointsFragment : MapBaseFragment(), Observer<Tour>, AlertDialogFragment.DialogClickListener {
    /**
     * Implemented by the host to react to taps on a segment row and on the map placeholder; calls
     * are skipped when no listener is set.
     */
    interface SegmentActionListener {
        /**
         * Called when a segment was selected.
         */
        fun onSegmentSelected(wayPointsFragment: WayPointsFragment, index: Int, segment: OoiSnippet?)

        /**
         * Called when the user wants to open the map view.
         */
        fun onOpenMapRequested(wayPointsFragment: WayPointsFragment)
    }

    /**
     * View references stay null until onCreateView finds them, so every use goes through a safe
     * call.
     */
    private var scrollView: NestedScrollView? = null
    private var mapDummyView: View? = null
    private var resetTrackButton: StandardButton? = null
    private var importGpxButton: StandardButton? = null
    private var reverseTrackButton: StandardButton? = null
    private var sameWayBackButton: StandardButton? = null
    private var closeLoopButton: StandardButton? = null
    private var segmentsRecyclerView: RecyclerView? = null
    /**
     * Created in onCreate, which runs before onCreateView attaches it to the list.
     */
    private lateinit var segmentsRecyclerViewAdapter: SegmentsRecyclerViewAdapter
    /**
     * Camera target and zoom captured just before fitting the tour bounds, so the map can return
     * to them when this fragment is hidden.
     */
    private var savedCamera: Pair<LatLng, Double>? = null

    @BaseFragment.Retained
    private var listener: SegmentActionListener? = null
    /**
     * Last non-null tour delivered by the view model; button visibility and the map bounds are
     * computed from it.
     */
    private var tour: Tour? = null

    /**
     * Assigned in onCreate from an owner picked by the "use_shared_view_model_owner" argument, so
     * that owner decides which screens share this view model.
     */
    private lateinit var viewModel: ChallengeViewModel
    private lateinit var geoHelper: OoiFormatter
    /**
     * Needs viewModel from onCreate; the tour loaded for the "ooi_id" argument, or for null when
     * it is absent, is then delivered to onChanged.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.load(arguments?.getString("ooi_id")).observe(lifecycleOwner(), this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the one used in openFilePicker, so only that picker's result is
        // handled here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            if (uri != null) {
                val cursor = context?.contentResolver?.query(uri, null, null, null, null)
                cursor?.use {
                    // Without a first row, or without a display-name column, the name stays null
                    // and the error toast is shown.
                    val hasRow = cursor.moveToFirst()

                    val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val nameString: String? = if (hasRow && nameIndex >= 0) it.getString(nameIndex) else null

                    // Compares the text after the last dot, case-sensitively: "route.gpx" imports,
                    // "route.GPX" shows the toast, and a bare "gpx" with no dot also imports.
                    if (nameString?.split(".")?.lastOrNull() == "gpx") {
                        viewModel.importGpx(uri)
                    } else {
                        Toast.makeText(requireContext(), NavigationR.string.error_file_not_loaded, Toast.LENGTH_LONG)
                                .show()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity scope when the argument is true; otherwise the parent fragment, and only
        // without a parent does the view model belong to this fragment alone.
        viewModel = ViewModelProvider(if (arguments?.getBoolean(
                        "use_shared_view_model_owner",
                        false) == true) {
            requireActivity() as ViewModelStoreOwner
        } else {
            parentFragment as ViewModelStoreOwner? ?: this
        }).get(ChallengeViewModel::class.java)
        geoHelper = OoiFormatter.create(requireContext())
        segmentsRecyclerViewAdapter = SegmentsRecyclerViewAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val tabletLayout: ViewBinding = ViewBinding.create(R.layout.fragment_tour_planner_way_points, inflater, container)

        val isTabletWidth = DeviceUtils.isTablet(requireActivity())

        // The top margin clears the status bar; phones add 22dp more. It is set only when the
        // scroll view sits in a FrameLayout.
        scrollView = tabletLayout.findViewById(R.id.scroll_container) as NestedScrollView?
        scrollView?.layoutParams?.let { (it as? FrameLayout.LayoutParams)?.let { frameLayoutLp ->
            val topMargin =  if(isTabletWidth) {
                DimensionUtils.statusBarHeight(requireContext())
            } else {
                DimensionUtils.statusBarHeight(requireContext()) + DimensionUtils.dpToPx(requireContext(), 22.0f)
            }
            frameLayoutLp.topMargin = topMargin
            scrollView?.layoutParams = frameLayoutLp
        } }
        importGpxButton = tabletLayout.findViewById(R.id.button_import_gpx_track) as StandardButton?
        reverseTrackButton = tabletLayout.findViewById(R.id.button_reverse_track) as StandardButton?
        resetTrackButton = tabletLayout.findViewById(R.id.button_reset_track) as StandardButton?
        sameWayBackButton = tabletLayout.findViewById(R.id.button_same_way_back) as StandardButton?
        closeLoopButton = tabletLayout.findViewById(R.id.button_close_loop) as StandardButton?
        importGpxButton?.setOnClickListener { onImportGpxClicked(it) }
        reverseTrackButton?.setOnClickListener { onReverseTrackClicked(it) }
        resetTrackButton?.setOnClickListener { onResetTrackClicked(it) }
        sameWayBackButton?.setOnClickListener { onSameWayBackClicked(it) }
        closeLoopButton?.setOnClickListener { onCloseLoopClicked(it) }
        mapDummyView = tabletLayout.findViewById(R.id.way_point_list_map_dummy)
        mapDummyView?.setOnClickListener { onMapDummyClicked(it) }
        if (isTabletWidth) {
            mapDummyView?.visibility = View.GONE
        }

        // The list container gets a minimum height of the screen height minus the status and
        // navigation bars. This is done only when the screen height, the placeholder's layout
        // height and the container are all present.
        val recyclerViewContainer: View? = tabletLayout.findViewById(R.id.recycler_view_container)
        val displaymetrics = context?.resources?.displayMetrics
        val screenHeight = displaymetrics?.heightPixels
        val mapDummyViewHeight = mapDummyView?.layoutParams?.height
        if (screenHeight != null && mapDummyViewHeight != null && recyclerViewContainer != null) {
            recyclerViewContainer.minimumHeight =
                screenHeight - DimensionUtils.statusBarHeight(requireContext()) - DimensionUtils.navigationBarHeight(activity)
        }

        segmentsRecyclerView = tabletLayout.findViewById(SkylineR.id.recycler_view) as RecyclerView?
        segmentsRecyclerView?.isNestedScrollingEnabled = false
        segmentsRecyclerView?.adapter = segmentsRecyclerViewAdapter
        // Dragging a row reports its old and new positions to the view model, which reorders the
        // segments.
        segmentsRecyclerViewAdapter.attachReorder(segmentsRecyclerView, true) { oldIndex, newIndex -> viewModel.onSegmentsMoved(oldIndex, newIndex) }
        segmentsRecyclerViewAdapter.setOnItemClickListener { position: Int, segment: OoiSnippet? -> listener?.onSegmentSelected(this, position, segment) }
        // Deletion goes by segment id, not by row position; a row without a segment is ignored.
        segmentsRecyclerViewAdapter.setOnDeleteListener { _: Int, segment: OoiSnippet? -> segment?.let { viewModel.onSegmentRemoved(it.id) } }
        setupRootView(tabletLayout.root)
        return tabletLayout.root
    }

    /**
     * Hiding scrolls the list back to the top, and both visibility hooks hand the new state to
     * updateMapCamera.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            scrollView?.scrollTo(0, 0)
        }
        updateMapCamera(!hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            scrollView?.scrollTo(0, 0)
        }
        updateMapCamera(isVisibleToUser)
    }

    /**
     * Returns early when the fragment cannot attach or the device is a tablet. Otherwise, becoming
     * visible fits the tour bounds, and becoming hidden restores the saved camera. A restore
     * happens only after a fit has saved one.
     */
    private fun updateMapCamera(isVisible: Boolean) {
        if (!FragmentUtils.canAttach(this)) {
            return
        }
        if (DeviceUtils.isTablet(requireActivity())) {
            return
        }
        if (isVisible) {
            runWhenMapReady { mapInteraction: MapBoxFragment.MapInteraction ->
                showTourBounds(mapInteraction)
            }
        } else {
            savedCamera?.let { camera ->
                runWhenMapReady { mapInteraction: MapBoxFragment.MapInteraction ->
                    restoreCamera(camera, mapInteraction)
                }
            }
        }
    }

    private fun showTourBounds(mapInteraction: MapBoxFragment.MapInteraction) {
        // The camera is saved before any check on the tour, so it is stored even when there is no
        // tour or no bounding box to fit.
        savedCamera = Pair(mapInteraction.cameraPosition.target, mapInteraction.getZoom())
        tour?.let { nullChecked ->
            val boundingBox = BoundingBoxUtils.fromOoi(nullChecked)
            if (null != boundingBox) {
                val margin: Int = DimensionUtils.dpToPx(requireContext(), 8.0f)
                // Three 8dp margins and a fourth, much larger entry of 450dp.
                val padding = intArrayOf(
                        margin,
                        margin,
                        margin,
                        DimensionUtils.dpToPx(requireContext(), 450.0f)
                )
                mapInteraction.fitBounds(boundingBox, true, padding, null)
            }
        }
    }

    /**
     * Moves the map back to the saved target and zoom.
     */
    private fun restoreCamera(savedCamera: Pair<LatLng, Double>, mapInteraction: MapBoxFragment.MapInteraction) {
        val builder = CameraPosition.Builder()
                .target(savedCamera.first)
                .zoom(savedCamera.second)
                .build()
        mapInteraction.moveCamera(builder, true, null)
    }

    private fun updateButtonVisibility() {
        // With no segments both points are null and count as equal, but that case hides these
        // buttons anyway.
        val startPoint = tour?.path?.segments?.firstOrNull()?.point
        val endPoint = tour?.path?.segments?.lastOrNull()?.point
        val hideTrackUtilities = startPoint == endPoint
        val visibility = if (hideTrackUtilities) View.GONE else View.VISIBLE
        // Zero or one segment shows only import. Two segments add reset, reverse and
        // same-way-back. Three or more add close-loop as well. Close-loop and same-way-back stay
        // hidden when the first and last points match, so segments A, B, A hide both.
        when (tour?.path?.segments?.size ?: 0) {
            0, 1 -> {
                closeLoopButton?.visibility = View.GONE
                sameWayBackButton?.visibility = View.GONE
                resetTrackButton?.visibility = View.GONE
                reverseTrackButton?.visibility = View.GONE
                importGpxButton?.visibility = View.VISIBLE
            }
            2 -> {
                closeLoopButton?.visibility = View.GONE
                sameWayBackButton?.visibility = visibility
                resetTrackButton?.visibility = View.VISIBLE
                reverseTrackButton?.visibility = View.VISIBLE
                importGpxButton?.visibility = View.VISIBLE
            }
            else -> {
                closeLoopButton?.visibility = visibility
                sameWayBackButton?.visibility = visibility
                resetTrackButton?.visibility = View.VISIBLE
                reverseTrackButton?.visibility = View.VISIBLE
                importGpxButton?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Replacing existing segments needs a yes from the user; the dialog's tag is what
     * onDialogResult matches.
     */
    private fun confirmImportGpx() {
        val noOfSegments = tour?.path?.segments?.size ?: 0
        if (noOfSegments > 0) {
            showDialog(AlertDialogFragment.builder().message(context?.getString(NavigationR.string.routeplanner_importgpx_confirm)).positiveButton(context?.getString(NavigationR.string.button_yes)).negativeButton(context?.getString(NavigationR.string.button_no)).build(), "confirm_dialog")
        } else {
            // no segments yet -> no confirmation needed
            openFilePicker()
        }
    }

    /**
     * Only the positive button of the dialog tagged "confirm_dialog" opens the picker; any other
     * result changes nothing.
     */
    override fun onDialogResult(fragment: AlertDialogFragment, which: Int) {
        when (fragment.tag) {
            "confirm_dialog" -> if (which == DialogInterface.BUTTON_POSITIVE) {
                openFilePicker()
            }
        }
    }

    /**
     * The picker accepts several MIME types, so the name check in onActivityResult decides whether
     * a file is imported.
     */
    private fun openFilePicker() {
        startActivityForResult(UriIntentFactory.createFilePicker(this, listOf(
                "application/octet-stream",
                "application/force-download",
                "application/gpx+xml",
                "application/xml",
                "text/xml"
        ).toTypedArray()), 1)
    }

    /**
     * A null tour is ignored and the previous one is kept. The tour is stored before
     * updateButtonVisibility, which reads it. The list is filled from the view model's segment
     * snippets, not from this tour directly.
     */
    override fun onChanged(data: Tour?) {
        data?.let { nullChecked ->
            tour = nullChecked
            updateButtonVisibility()
            segmentsRecyclerViewAdapter.setItems(viewModel.segmentSnippets)
        }
    }

    /**
     * These handlers keep no local state; the buttons and list change only when the observed tour
     * changes and reaches onChanged.
     */
    private fun onReverseTrackClicked(v: View) {
        viewModel.reverseTrack()
    }

    private fun onResetTrackClicked(v: View) {
        viewModel.resetTrack()
    }

    private fun onSameWayBackClicked(v: View) {
        viewModel.sameWayBack()
    }

    private fun onCloseLoopClicked(v: View) {
        viewModel.closeLoop()
    }

    /**
     * Asks the listener to open the map.
     *
     * @param view The 'view'
     */
    private fun onMapDummyClicked(view: View) {
        listener?.onOpenMapRequested(this)
    }

    private fun onImportGpxClicked(v: View) {
        confirmImportGpx()
    }

    companion object {
        /**
         * Creates an instance of [WayPointsFragment] with a new bundle.
         *
         * @param tourId the ID of the tour to edit
         * @param useSharedViewModelOwner flag authorizing usage of the activity's shared viewModel
         * @return the new instance of WayPointsFragment
         */
        @Exported
        fun newInstance(tourId: String?, useSharedViewModelOwner: Boolean): WayPointsFragment {
            // A null tourId leaves "ooi_id" out, so onActivityCreated loads with null. The sharing
            // flag is always stored.
            val args = Bundle()
            if (null != tourId) {
                args.putString("ooi_id", tourId)
            }
            args.putBoolean("use_shared_view_model_owner", useSharedViewModelOwner)
            val segmentsFragment = WayPointsFragment()
            segmentsFragment.arguments = args
            return segmentsFragment
        }
    }

    /**
     * Holds the index text, segment text, drag handle and delete view of one segment row; the
     * adapter reads them through the getters below.
     */
    internal class SegmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val indexTextView: TextView = itemView.findViewById(R.id.text_segment_index)
        private val segmentTextView: TextView = itemView.findViewById(R.id.text_segment)
        private val dragHandleView: View = itemView.findViewById(R.id.drag_handle)
        private val deleteItemView: View = itemView.findViewById(R.id.delete_item)

        fun getIndexTextView(): TextView {
            return indexTextView
        }

        fun getSegmentTextView(): TextView {
            return segmentTextView
        }

        fun getDragHandleView(): View {
            return dragHandleView
        }

        fun getDeleteItemView(): View {
            return deleteItemView
        }

    }
}
