/*
 * Edits one POI through the shared item editor, adding a description field and a point chosen on a
 * map picker. When a loaded POI has no point and cannot be saved yet, the editor opens the picker
 * once on its own; a flag, saved in the instance state, keeps this from happening again after a
 * reload or recreation. The picker's chosen point returns through onPointSelected and is written
 * into the view model's builder.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.ui.BaseEditOoiFragment
import app.ui.MapPickerFragment
import app.viewmodel.OoiEditViewModel
import app.viewmodel.PoiViewModel
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R
import pe.TextViewUtils

/**
 * The editor of one of the user's points of interest: its title, description and point. A new one
 * is placed on the map picker first, as the gastronomy editor does.
 */
class PoiEditFragment : BaseEditOoiFragment<Poi, Poi.Builder>(), MapPickerFragment.MapPickerListener {

    /**
     * Bound in onCreateView; stays null if the base view could not be built, which setTextSafely
     * then has to tolerate.
     */
    private var descriptionEdit: EditText? = null

    /** Stays true until the map picker has been opened once for a new POI (kept over recreation). */
    private var forwardToGeometryPicker = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored from the saved state; a fresh fragment starts with true, so a new POI goes to
        // the picker.
        forwardToGeometryPicker = savedInstanceState?.getBoolean(FORWARD_TO_GEOMETRY_PICKER) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        // The preview button of the base editor is hidden on this screen.
        previewButton?.visibility = View.GONE
        descriptionEdit = bindDescriptionEdit(root)
        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so the flag is in the bundle along with the base class's state.
        outState.putBoolean(FORWARD_TO_GEOMETRY_PICKER, forwardToGeometryPicker)
        super.onSaveInstanceState(outState)
    }

    override fun onDetailedLoaded(detailed: Poi?) {
        detailed ?: return
        TextViewUtils.setTextSafely(descriptionEdit, detailed.description)
        // All three must hold: no point yet, not already savable, and the picker not opened
        // before. A POI loaded with a point never triggers the picker.
        if (detailed.point == null && !viewModel.isValidForSave && forwardToGeometryPicker) {
            showLoadingState(LoadingStateView.State.BUSY)
            // Cleared before navigating, so a later onDetailedLoaded (for example after the point
            // is set) does not open the picker a second time.
            forwardToGeometryPicker = false
            onEditGeometry()
        }
    }

    override fun onEditGeometry() {
        // Does nothing until the view model holds a loaded POI.
        val ooi = viewModel.detailed.value ?: return
        // The current point, possibly null, is handed over so the picker can start from it.
        val fragment = MapPickerFragment.newInstance(MapPickerFragment.PickerType.POINT, ooi.point)
        // This fragment becomes the picker's target; it implements MapPickerListener, whose
        // onPointSelected takes the result.
        fragment.setTargetFragment(this, 0)
        navigator()?.showFragment(fragment, null)
    }

    override fun onPointSelected(fragment: MapPickerFragment, geoJson: GeoJson) {
        // Only the point changes; the builder's other fields keep what was loaded or typed.
        viewModel.editDetailed { builder, _ -> builder.point(geoJson.point) }
    }

    /**
     * ViewModelProvider(this) ties the view model to this fragment, so it survives a configuration
     * change.
     */
    override fun createViewModel(): OoiEditViewModel<Poi, Poi.Builder> = ViewModelProvider(this).get(PoiViewModel::class.java)

    override fun getCustomLayoutRes(): Int = R.layout.layout_edit_description

    companion object {
        private const val FORWARD_TO_GEOMETRY_PICKER = "forward_to_geometry_picker"

        @JvmStatic
        fun newInstance(ooiId: String?): PoiEditFragment = PoiEditFragment().apply {
            arguments = Bundle().apply {
                // Without an id no "ooi_id" is stored, which makes the editor start a new POI.
                ooiId?.let { putString("ooi_id", it) }
                putInt("module_title_id", R.string.p3_menu_create_poi)
            }
        }

        /**
         * Opens the editor for a new POI.
         */
        @JvmStatic
        fun create(): PoiEditFragment = newInstance(null)
    }
}
