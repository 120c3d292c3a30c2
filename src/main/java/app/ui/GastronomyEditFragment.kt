/*
 * Edit screen for a gastronomy item that binds a long-text field, a category button and a publish
 * switch to the view model's detailed item. Each user change becomes an update action
 * (TextUpdateAction, CategoryUpdateAction or PointUpdateAction) passed to viewModel.editDetailed,
 * and onDetailedLoaded fills the views back from the loaded item. When a new item without a point
 * is loaded, the fragment opens the map picker once, and the flag guarding that survives
 * recreation through the saved instance state. The category and map pickers report back through
 * the listener interfaces this fragment implements.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import app.category.CategoryTreeLiveData
import app.picker.CategoryPickerFragment
import app.text.TextChangedListener
import pe.TextViewUtils
import binding.ViewBinding as ViewFinder
import app.viewmodel.GastronomyViewModel
import app.viewmodel.OoiEditViewModel
import com.zendelix.framework.views.SelectionButton
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R
import com.zendelix.navigation.R as NavigationR

/**
 * Gastronomy implementation
 */
class GastronomyEditFragment : BaseEditOoiFragment<Gastronomy, Gastronomy.Builder>(), MapPickerFragment.MapPickerListener,
    CategoryPickerFragment.CategoryPickerListener {

    private var editText: EditText? = null
    private var publishSwitch: Switch? = null

    private var categoryButton: SelectionButton? = null

    /**
     * True until the map picker has been opened automatically for a new item. onCreate restores it
     * and onSaveInstanceState saves it, so a recreated fragment does not open the picker a second
     * time.
     */
    private var forwardToGeometryPicker = true

    private fun openCategoryPicker(view: View) {
        // Builds a category picker over the gastronomy tree, with search and both levels
        // selectable; the choice comes back through onCategoriesSelected.
        val builder = CategoryPickerFragment.builder()
            .source(CategoryTreeLiveData.TreeSource.GASTRONOMY_TREE)
            .title(resources.getString(NavigationR.string.choose_category))
            .searchable(true)
            .selectableLevels(true, true)

        // Preselects the current category, if there is one, as a one-element set holding its id.
        viewModel.detailed.value?.category?.let { builder.selectedIds(CollectionUtils.wrapInSet(it.id)) }
        showSubmodule(builder.build())
    }

    /**
     * Gets called after an Ooi has been loaded and initializes all views
     */
    override fun onDetailedLoaded(data: Gastronomy?) {
        // A null item leaves the views untouched.
        data ?: return

        // Treated as a new item only when it has no point, the view model does not rate it as
        // saveable, and the automatic forward is still pending. For example, a fresh item with a
        // null point on its first load gives true, but the same item loaded after the forward
        // gives false.
        val isCreation = (data.point == null && !viewModel.isValidForSave && forwardToGeometryPicker)
        if (isCreation) {
            showLoadingState(LoadingStateView.State.BUSY)
        }

        TextViewUtils.setTextSafely(editText, data.texts?.long)

        categoryButton?.setSubText(data.category?.title)
        // Checked only when the workflow state is PUBLISHED; a missing meta or workflow gives
        // false.
        publishSwitch?.isChecked = data.meta?.workflow == Meta.WorkflowState.PUBLISHED

        if (resources.getBoolean(NavigationR.bool.dms__enabled)) {
            // For content the user does not own, the switch is enabled only with the PUBLISH
            // permission, and a null permissions set disables it. For owned content the switch
            // keeps its current enabled state.
            if (!RepositoryManager.instance(requireContext()).utils().isOwnedContent(data)) {
                publishSwitch?.isEnabled = data.meta?.permissions?.contains(Permission.PUBLISH) == true
            }
        }

        // Clearing the flag before calling onEditGeometry stops a later reload of the same new
        // item from opening the picker again.
        if (isCreation) {
            // Forward to the location picker only once
            forwardToGeometryPicker = false
            onEditGeometry()
        }
    }

    override fun onEditGeometry() {
        // Without a loaded item there is no point to start the picker from, so nothing opens.
        val ooi = viewModel.detailed.value ?: return
        val fragment = MapPickerFragment.newInstance(
            MapPickerFragment.PickerType.POINT, ooi.point
        )
        // The picker's result comes back through onPointSelected, which this fragment implements
        // as MapPickerListener.
        fragment.setTargetFragment(this, 0)
        navigator()?.showFragment(fragment, null)
    }

    override fun applyPermissions(permissions: Set<Permission>) {
        super.applyPermissions(permissions)
        // The switch is enabled exactly when the given set contains PUBLISH.
        publishSwitch?.isEnabled = permissions.contains(Permission.PUBLISH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no saved state, as on first creation, the automatic forward is still pending.
        forwardToGeometryPicker = savedInstanceState?.getBoolean(FORWARD_TO_GEOMETRY_PICKER) ?: true
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val finder = ViewFinder(root)

        previewButton?.visibility = View.GONE

        editText = finder.find(R.id.edit_text_gastronomy) as EditText?
        registerTextWatcher(editText, TextChangedListener {
            viewModel.editDetailed(TextUpdateAction(it))
        })

        categoryButton = finder.find(R.id.button_gastronomy_category) as SelectionButton?
        categoryButton?.setOnClickListener {
            openCategoryPicker(it)
        }

        // Show/hide public workflow switch
        publishSwitch = finder.find(R.id.switch_publish) as Switch?
        registerCompoundListener(publishSwitch, createPublishSwitchListener())
        // When the DMS flag is off, the publish switch and the community header are hidden, and
        // onDetailedLoaded also skips its ownership check.
        if (!resources.getBoolean(NavigationR.bool.dms__enabled)) {
            publishSwitch?.visibility = View.GONE
            finder.find<View>(R.id.header_community)?.visibility = View.GONE
        }

        return finder.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Persists the flag so the one-time forward to the map picker is not repeated after
        // recreation.
        outState.putBoolean(FORWARD_TO_GEOMETRY_PICKER, forwardToGeometryPicker)
        super.onSaveInstanceState(outState)
    }

    override fun createViewModel(): OoiEditViewModel<Gastronomy, Gastronomy.Builder> =
        ViewModelProvider(this).get(GastronomyViewModel::class.java)

    override fun getCustomLayoutRes(): Int = R.layout.layout_edit_gastronomy

    override fun onCategoriesSelected(selectedCategories: List<CategoryTree>) {
        // Only a single selection is applied, and empty or multiple selections are ignored. This
        // also keeps CategoryUpdateAction from reading index 0 of an empty list.
        if (selectedCategories.size == 1) {
            viewModel.editDetailed(CategoryUpdateAction(selectedCategories))
        }
    }

    override fun getDeleteDialogTextRes(): Int = NavigationR.string.alert_delete_text

    override fun getResetTextRes(): Int = NavigationR.string.alert_reset_generic

    override fun onPointSelected(fragment: MapPickerFragment, geoJson: GeoJson) {
        // The GeoJson from the map picker becomes the item's point.
        viewModel.editDetailed(PointUpdateAction(geoJson))
    }

    companion object {

        private const val FORWARD_TO_GEOMETRY_PICKER = "forward_to_geometry_picker"

        @JvmStatic
        @JvmOverloads
        @JvmName("newInstance")
        fun create(
            ooiId: String? = null,
            point: ApiLocation? = null
        ) = GastronomyEditFragment().apply {
            // module_title_id holds the edit title when an ooiId is given and the create title
            // otherwise; any location is nested in its own bundle under initial_args.
            arguments = Bundle().apply {
                putInt(
                    "module_title_id",
                    if (ooiId != null) NavigationR.string.poi else NavigationR.string.poi_create
                )
                ooiId?.let { putString("ooi_id", it) }
                point?.let {
                    BundleUtils.put(Bundle(), "location", it)
                        .also { b -> putBundle("initial_args", b) }
                }
            }
        }
    }
}
