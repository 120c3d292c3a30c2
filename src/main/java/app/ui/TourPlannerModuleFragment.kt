package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import app.planner.ChallengeViewModel
import app.planner.WayPointsFragment
import app.utils.BuilderUtils.textsBuilder
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.zugspitzregion.R
import extensions.calculateMetrics
import ui.TitleTextEditFragment

/**
 * The route planner: a plan (a tour labelled PLAN) is named and described and saved to the user's
 * tours, starting at the start point it was opened with, and then opened in the plan editor. Opened
 * for a tour (copy route), the new plan starts with that tour's way; the tour stays as it is. Below the form, the way points ([WayPointsFragment], sharing this fragment's
 * [ChallengeViewModel]) build its way, which the plan is saved with. Their map opens the map picker,
 * whose point becomes the next way point.
 */
class TourPlannerModuleFragment : TitleTextEditFragment<Tour>(), WayPointsFragment.SegmentActionListener,
    MapPickerFragment.MapPickerListener {

    /** The plan being built, shared with the way points. */
    private val plan: ChallengeViewModel
        get() = ViewModelProvider(this)[ChallengeViewModel::class.java]

    /** The way built in the way points, once they loaded the tour. */
    private val way
        get() = plan.load(arguments?.getString(ARG_ROUTE)).value?.path

    /** The plan's category: the first of the routing tree's, until the plan editor picks another. */
    private var category: Category? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        (super.onCreateView(inflater, container, savedInstanceState) as ViewGroup).apply {
            addView(FrameLayout(inflater.context).apply { id = R.id.fragment_container_sub_module },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        oax().routing().loadTree(OoiType.TOUR).async { category = it?.categories?.firstOrNull()?.toCategory() }
        // Once: the view comes back after the map picker with the way points still there.
        if (childFragmentManager.findFragmentById(R.id.fragment_container_sub_module) == null) {
            // Opened with points ("Start here" on the map), the way starts with them.
            listOfNotNull(BundleUtils.getApiLocation(arguments, ARG_START_POINT), BundleUtils.getApiLocation(arguments, ARG_END_POINT))
                .takeIf { it.isNotEmpty() }?.let { plan.startWith(it) }
            childFragmentManager.beginTransaction().add(R.id.fragment_container_sub_module,
                WayPointsFragment.newInstance(arguments?.getString(ARG_ROUTE), false)).commit()
        }
    }

    override fun repository(manager: RepositoryManager): Repository<Tour> = manager.tours

    override fun newItem(title: String, description: String): Tour =
        Tour.builder()
            .type(OoiType.TOUR)
            .title(title)
            .description(description)
            .texts(textsBuilder(null).shortText(description).build())
            .category(category)
            .point(BundleUtils.getApiLocation(arguments, ARG_START_POINT))
            .path(way)
            .metrics(way?.calculateMetrics())
            .addLabel(Label.PLAN)
            .build()

    override fun changedItem(item: Tour, title: String, description: String): Tour =
        item.newBuilder().title(title).description(description).texts(textsBuilder(item.texts).shortText(description).build())
            .addLabel(Label.PLAN).apply { way?.let { path(it).metrics(it.calculateMetrics()) } }.build()

    /** A way point tapped in the list is shown in the middle of the map. */
    override fun onSegmentSelected(wayPointsFragment: WayPointsFragment, index: Int, segment: OoiSnippet?) {
        val point = segment?.point ?: return
        wayPointsFragment.runWhenMapReady { it.moveCamera(CameraPosition.Builder().target(LatLng(point.latitude, point.longitude)).build(), true, null) }
    }

    override fun onOpenMapRequested(wayPointsFragment: WayPointsFragment) {
        val picker = MapPickerFragment.newInstance(MapPickerFragment.PickerType.POINT, null)
        picker.setTargetFragment(this, 0)
        navigator()?.showFragment(picker, null)
    }

    override fun onPointSelected(fragment: MapPickerFragment, geoJson: GeoJson) {
        geoJson.point?.let { plan.addWayPoint(it) }
    }

    /** The plan made here opens in the plan editor, which offers to save it offline. */
    override fun onSaved(saved: Tour) {
        navigator()?.showFragment(TourEditFragment.newInstance(saved.id ?: return, TourEditFragment.Origin.TOUR_PLANNER, saved.title), null)
    }

    companion object {
        private const val ARG_START_POINT = "start_point"
        private const val ARG_END_POINT = "end_point"
        private const val ARG_REFERENCE = "ref"
        private const val ARG_ROUTE = "route"

        @JvmStatic
        fun newInstance(): TourPlannerModuleFragment = newInstance(null, null)

        /**
         * A new plan with the way of the tour [tourId]; [ref] names where it was opened from.
         */
        @JvmStatic
        fun newInstance(tourId: String?, ref: String?): TourPlannerModuleFragment =
            TourPlannerModuleFragment().apply {
                arguments = TitleTextEditFragment.formArguments(null, R.string.p3_route_planner).apply {
                    putString(ARG_ROUTE, tourId)
                    putString(ARG_REFERENCE, ref)
                }
            }

        /**
         * A new plan from [startPoint] to [endPoint].
         */
        @JvmStatic
        fun newInstanceWithPoints(startPoint: ApiLocation?, endPoint: ApiLocation?): TourPlannerModuleFragment =
            newInstance().apply {
                requireArguments().also {
                    BundleUtils.put(it, ARG_START_POINT, startPoint)
                    BundleUtils.put(it, ARG_END_POINT, endPoint)
                }
            }
    }
}
