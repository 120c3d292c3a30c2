package app.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.viewmodel.GeoJsonEditorViewModel
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.Point
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.map.MapBoxFragment

/**
 * Picks a geometry on the map: for a point, the user moves the map under the cross-hair in its
 * middle and confirms. The result goes to the target fragment (or another host) that is a
 * [MapPickerListener], and the picker closes.
 */
class MapPickerFragment : ModuleFragment() {

    /** The kinds of geometry the picker edits. */
    enum class PickerType { POINT }

    interface MapPickerListener {
        fun onPointSelected(fragment: MapPickerFragment, geoJson: GeoJson)
    }

    private val viewModel: GeoJsonEditorViewModel by viewModels()
    private var mapInteraction: MapBoxFragment.MapInteraction? = null

    private val pickerType: PickerType
        get() = PickerType.valueOf(requireArguments().getString(ARG_TYPE, PickerType.POINT.name))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadPicker(pickerType, arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val frame = FrameLayout(context)

        val crossHair = TextView(context)
        crossHair.text = "+"
        crossHair.textSize = 32f
        frame.addView(crossHair, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        val confirm = Button(context)
        confirm.setText(android.R.string.ok)
        confirm.setOnClickListener { confirm() }
        frame.addView(confirm, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setMapInteractionListener { mapInteraction = it }
    }

    override fun onDestroyView() {
        mapInteraction = null
        super.onDestroyView()
    }

    /**
     * Takes the point under the cross-hair, hands it to the listener and closes the picker.
     */
    private fun confirm() {
        val target = mapInteraction?.cameraPosition?.target
        if (target != null) {
            viewModel.setGeoJson(Point.builder().location(ApiLocation(target.latitude, target.longitude, null)).build())
        }
        val geoJson = viewModel.loadPicker(pickerType, arguments).value?.takeIf { it.isValid } ?: return
        BaseFragment.findListener(this, MapPickerListener::class.java)?.onPointSelected(this, geoJson)
        parentFragmentManager.popBackStack()
    }

    companion object {
        private const val ARG_TYPE = "picker_type"
        private const val ARG_LOCATION = "location"
        private const val ARG_OOI_ID = "ooi_id"

        /**
         * A picker of a [type] geometry that starts at [point]; [ooiId] names the item whose
         * geometry is edited (null: a new one).
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(type: PickerType, point: ApiLocation?, ooiId: String? = null): MapPickerFragment {
            val arguments = Bundle()
            arguments.putString(ARG_TYPE, type.name)
            BundleUtils.put(arguments, ARG_LOCATION, point)
            ooiId?.let { arguments.putString(ARG_OOI_ID, it) }
            return MapPickerFragment().apply { this.arguments = arguments }
        }
    }
}
