/*
 * Loads the tour named by the tour id through a repository that lives from onCreate to onDestroy,
 * copies its points once into a working list, and redraws that list after every change. New points
 * come from a map picker that answers through onPointSelected. Saving builds a new path from the
 * working list, puts it into the repository and closes the screen only once the store reports
 * back.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.category.TourEditRepository
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.edit.InputType
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.framework.ModuleFragment
import extensions.calculateMetrics

/**
 * Edits a tour's way as a list of its points: points are added by picking them on the map, the
 * last one can be taken back, and saving writes the way (one drawn segment) with its new measures
 * to the tour on the device; measures the user had set no longer fit the new way and are dropped.
 */
class EditGeometryFragment : ModuleFragment(), MapPickerFragment.MapPickerListener {

    /**
     * Outlives the view, so the tour and its observers stay alive across view recreation; its
     * value is the tour being edited.
     */
    private lateinit var repository: TourEditRepository

    /**
     * The working copy of the way, in order; it is kept across view recreation and is the only
     * source for the list shown and the path saved.
     */
    private val points = mutableListOf<ApiLocation>()

    /**
     * Guards against later tour emissions, such as the one after update in save or on a
     * re-registered observer, overwriting the user's edits.
     */
    private var loaded = false

    /**
     * Null between onDestroyView and the next onCreateView; showPoints skips drawing then, and the
     * next first observation does not redraw either because loaded is already set.
     */
    private var list: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        repository = TourEditRepository(requireActivity().application, requireArguments().getString(ARG_TOUR_ID), null)
        repository.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        this.list = list
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(Button(context).apply {
                setText(R.string.geometry_add_point)
                setOnClickListener { pickPoint() }
            })
            addView(Button(context).apply {
                setText(R.string.geometry_remove_last_point)
                setOnClickListener { removeLastPoint() }
            })
            addView(Button(context).apply {
                setText(R.string.save)
                setOnClickListener { save() }
            })
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // A clickable root takes taps itself, so they don't reach views drawn beneath it.
            isClickable = true
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(buttons)
            addView(ScrollView(context).apply { addView(list) })
        }.also { setupRootView(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        repository.observe(viewLifecycleOwner) { tour ->
            if (tour != null && !loaded) {
                loaded = true
                points.clear()
                points.addAll(tour.path.points)
                showPoints()
            }
        }
    }

    override fun onDestroyView() {
        list = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        repository.stop()
        super.onDestroy()
    }

    override fun onPointSelected(fragment: MapPickerFragment, geoJson: GeoJson) {
        // A result without a point adds nothing, but the list is still redrawn.
        geoJson.point?.let { points.add(it) }
        showPoints()
    }

    private fun pickPoint() {
        // The picker opens at the last point, or with none for an empty way; setting the target
        // fragment is what routes its answer back to onPointSelected.
        val picker = MapPickerFragment.newInstance(MapPickerFragment.PickerType.POINT, points.lastOrNull())
        picker.setTargetFragment(this, 0)
        navigator()?.showFragment(picker, null)
    }

    private fun removeLastPoint() {
        if (points.isNotEmpty()) points.removeAt(points.size - 1)
        showPoints()
    }

    private fun showPoints() {
        val list = list ?: return
        list.removeAllViews()
        points.forEachIndexed { index, point ->
            list.addView(TextView(list.context).apply {
                // Rows count from 1, so the first point shows as point 1 with its latitude and
                // longitude.
                text = getString(R.string.geometry_point, index + 1, point.latitude, point.longitude)
                setPadding(32, 16, 32, 16)
            })
        }
    }

    /**
     * Writes the way and its measures to the tour and closes once it is stored.
     */
    private fun save() {
        // With no tour loaded yet, nothing is saved and the screen stays open.
        val tour: Tour = repository.value ?: return
        // Keeps the path's other fields but replaces all segments with one segment holding every
        // point; toList copies the list so later edits can't change the built path.
        val path = tour.path.newBuilder()
            .meta(tour.path.meta.newBuilder().inputType(InputType.DRAWN).build())
            .segments(listOf(Segment.builder().points(points.toList()).build()))
            .build()
        // The measures are computed from the new path rather than kept from the old tour.
        repository.update(tour.newBuilder().path(path).metrics(path.calculateMetrics()).clientEdit(null).build())
        // Closing waits for this callback, so the screen stays open until the write completes.
        repository.saveChanges(false) { closeFragment() }
    }

    companion object {
        private const val ARG_TOUR_ID = "tour_id"

        @JvmStatic
        fun newInstance(tourId: String?, fromPlanner: Boolean): EditGeometryFragment = EditGeometryFragment().apply {
            arguments = Bundle().apply {
                // A plan's way is still being planned; any other tour's way is being corrected.
                putInt("module_title_id", if (fromPlanner) R.string.edit_plan_geometry else R.string.edit_geometry)
                putString(ARG_TOUR_ID, tourId)
            }
        }
    }
}
