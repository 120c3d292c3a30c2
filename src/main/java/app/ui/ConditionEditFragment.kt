/*
 * Provides a screen for editing a Condition and writes every user change into a
 * ConditionsViewModel through editDetailed. Each loaded or edited condition comes back through
 * onDetailedLoaded, which refreshes the fields and resolves activity and category titles from
 * their trees. Date, map and category pickers open as separate fragments and return results
 * through the listener callbacks, which edit the view model again. A condition with no point that
 * is not yet savable is forwarded once to the map picker. When a parent id was passed, that
 * forward waits until the parent details load, and both objects are drawn on the map before the
 * picker opens.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.category.CategoryTreeLiveData
import app.viewmodel.ConditionsViewModel
import app.viewmodel.OoiEditViewModel
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zendelix.framework.views.SelectionButton
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.utils.extensions.findCategory
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.zugspitzregion.R
import dialogs.DatePickerFragment
import formatting.DateFormatter
import formatting.OoiFormatter
import app.geo.BoundingBoxUtils
import mapdata.GeoJsonConverter
import utils.TextsUtils
import te.observeOnce
import app.picker.CategoryPickerFragment
import util.ColorUtils
import app.text.SimpleTextWatcher as TextChangeListener
import pe.TextViewUtils
import binding.ViewBinding as ViewFinder
import java.util.concurrent.TimeUnit

/**
 * Edits a Condition through the base edit flow. It implements the three picker listener interfaces
 * so that the date, map and category pickers report their results back here.
 */
class ConditionEditFragment :
    BaseEditOoiFragment<Condition, Condition.Builder>(),
    DatePickerFragment.DatePickerListener,
    MapPickerFragment.MapPickerListener,
    CategoryPickerFragment.CategoryPickerListener {

    /**
     * Assigned in onCreate. It turns picked millis into the API string for dayOfInspection and
     * parses that string back for display, so both directions share one format.
     */
    private lateinit var dateFormatter: DateFormatter

    /**
     * These view references are only assigned in onCreateView, and every use goes through safe
     * calls, so callbacks that run without bound views skip them.
     */
    private var longTextField: EditText? = null
    private var riskDescriptionField: EditText? = null
    private var weatherDescriptionField: EditText? = null
    private var dayOfInspectionButton: SelectionButton? = null
    private var activityButton: SelectionButton? = null
    private var categoryButton: SelectionButton? = null
    private var conditionTypeHelpText: TextView? = null

    /**
     * Holds the parent object loaded from the parentIds argument. It stays null until that load
     * delivers, and its id is passed to MapPickerFragment.newInstance.
     */
    private var ooiDetailed: OoiDetailed? = null
    /**
     * Keeps the automatic jump to the map picker to a single time. Each path that triggers
     * onEditGeometry sets it to false first, and it is saved across recreation.
     */
    private var forwardToGeometryPicker = true

    override fun getCustomLayoutRes(): Int {
        return R.layout.layout_edit_condition
    }

    override fun getResetTextRes(): Int {
        return com.zendelix.navigation.R.string.alert_discard_condition
    }

    override fun getDeleteDialogTextRes(): Int {
        return com.zendelix.navigation.R.string.alert_delete_condition_text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both missing state and a saved true give true, since null != false is true. Only an
        // explicitly saved false keeps forwarding off after recreation.
        forwardToGeometryPicker =
            savedInstanceState?.getBoolean(STATE_FORWARD_TO_GEOMETRY_PICKER) != false

        val context = requireContext()

        dateFormatter = OoiFormatter.create(context).getFormatter()

    }

    /**
     * Casts the base viewModel to ConditionsViewModel. The cast succeeds as long as viewModel is
     * the instance returned by createViewModel below.
     */
    @JvmName("conditionsViewModel")
    private fun getViewModel(): ConditionsViewModel = viewModel as ConditionsViewModel

    override fun createViewModel(): OoiEditViewModel<Condition, Condition.Builder> {

        // Scoped to this fragment, so the same ConditionsViewModel instance is returned after a
        // configuration change.
        return ViewModelProvider(this).get(ConditionsViewModel::class.java)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The base class inflates the common edit frame; if it returns no view, no field is bound.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val layout = ViewFinder(view)

        previewButton?.visibility = View.GONE

        longTextField = layout.findView(R.id.edit_text_condition_text)
        // Each change rebuilds the current texts with only the long text replaced, keeping the
        // risk and weather descriptions from currentData.
        registerTextWatcher(longTextField, object : TextChangeListener() {
            override fun onAfterTextChanged(editable: Editable) {
                getViewModel().editDetailed { currentData ->
                    texts(
                        TextsUtils.newBuilder(currentData.texts)
                            .longText(editable.toString())
                            .build()
                    )
                    // The teaser text always mirrors the long text; the layout has no separate
                    // teaser field.
                    teaserText(editable.toString())
                }
            }
        })

        riskDescriptionField = layout.findView(R.id.edit_text_condition_risk_description)
        // Uses the same copy-and-replace pattern as the long text: only riskDescription changes.
        registerTextWatcher(riskDescriptionField, object : TextChangeListener() {
            override fun onAfterTextChanged(editable: Editable) {
                getViewModel().editDetailed { currentData ->
                    texts(
                        TextsUtils.newBuilder(currentData.texts)
                            .riskDescription(editable.toString())
                            .build()
                    )
                }
            }
        })

        weatherDescriptionField =
            layout.findView(R.id.edit_text_condition_weather_description)
        registerTextWatcher(weatherDescriptionField, object : TextChangeListener() {
            override fun onAfterTextChanged(editable: Editable) {
                getViewModel().editDetailed { currentData ->
                    texts(
                        TextsUtils.newBuilder(currentData.texts)
                            .weatherDescription(editable.toString())
                            .build()
                    )
                }
            }
        })

        dayOfInspectionButton = layout.findView(R.id.btn_day_of_inspection)
        // The click only opens the picker; the chosen date arrives later in onDateSet.
        dayOfInspectionButton?.setOnClickListener { button ->
            openDatePicker(button)
        }

        activityButton = layout.findView(R.id.button_condition_activity)
        activityButton?.setOnClickListener { button ->
            openActivityPicker(button)
        }

        categoryButton = layout.findView(R.id.button_condition_type)
        conditionTypeHelpText = layout.findView(R.id.condition_type_help_text)

        // The condition type button and its help text are made visible and wired only when this
        // resource flag is true. Otherwise they keep their layout visibility and get no listener.
        val dmsEnabled = resources.getBoolean(com.zendelix.navigation.R.bool.dms__enabled)
        if (dmsEnabled) {
            conditionTypeHelpText?.visibility = View.VISIBLE
            categoryButton?.visibility = View.VISIBLE
            categoryButton?.setOnClickListener { categoryButton ->
                openCategoryPicker(categoryButton)
            }
        }

        return layout.rootView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves whether the automatic map forward is still pending, so a recreated fragment does
        // not open the map picker a second time.
        outState.putBoolean(STATE_FORWARD_TO_GEOMETRY_PICKER, forwardToGeometryPicker)

        super.onSaveInstanceState(outState)
    }

    private fun openActivityPicker(button: View) {
        // The picker result comes back through onCategoriesSelected, which tells an activity from
        // a category by the OoiType of the selected tree.
        val categoryPickerBuilder = CategoryPickerFragment.builder()
            .source(CategoryTreeLiveData.TreeSource.ROUTING_TOUR_TREE)
            .title(resources.getString(com.zendelix.navigation.R.string.activities))
            .singleSelection(true)
            .selectableLevels(true, true)

        // Preselects the current activity, if any, so reopening the picker shows the existing
        // choice.
        val condition: Condition? = getViewModel().detailed.value

        val activity = condition?.activity
        if (activity != null) {
            categoryPickerBuilder.selectedIds(CollectionUtils.wrapInSet(activity.id))
        }

        val fragmentToShow = categoryPickerBuilder.build()

        showSubmodule(fragmentToShow)
    }

    private fun openCategoryPicker(button: View) {
        // Same setup as openActivityPicker but uses the condition tree; both pickers share
        // onCategoriesSelected for their result.
        val categoryPickerBuilder = CategoryPickerFragment.builder()
            .source(CategoryTreeLiveData.TreeSource.CONDITION_TREE)
            .title(resources.getString(com.zendelix.navigation.R.string.category))
            .singleSelection(true)
            .selectableLevels(true, true)

        val condition: Condition? = getViewModel().detailed.value

        val category = condition?.category
        if (category != null) {
            categoryPickerBuilder.selectedIds(CollectionUtils.wrapInSet(category.id))
        }

        val fragmentToShow = categoryPickerBuilder.build()

        showSubmodule(fragmentToShow)
    }


    private fun openDatePicker(button: View) {

        // Selectable range: the last 365 days up to now
        val minDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365)
        // The picker opens at the current time, which is also the upper bound of the range.
        val maxDate = System.currentTimeMillis()
        val datePicker = DatePickerFragment.newInstance(
            System.currentTimeMillis(),
            minDate,
            maxDate
        )

        showDialog(datePicker, DatePickerFragment::class.java.name)
    }

    override fun onDateSet(fragment: DatePickerFragment, date: Long) {
        // Converts the picked millis with the same dateFormatter that onDetailedLoaded uses to
        // parse dayOfInspection back into the button subtext.
        getViewModel().editDetailed {
            dayOfInspection(dateFormatter.fromMillis(date).toApiString())
        }
    }

    override fun onEditGeometry() {
        // Does nothing until the view model holds a condition. The picker is seeded with the
        // current point, which is null for a new condition, and with the parent id once a parent
        // has loaded.
        val condition: Condition = getViewModel().detailed.value ?: return
        val mapPickerFragment = MapPickerFragment.newInstance(
            MapPickerFragment.PickerType.POINT,
            condition.point,
            ooiDetailed?.id
        )
        // The target is this fragment, which implements MapPickerListener and receives
        // onPointSelected.
        mapPickerFragment.setTargetFragment(this, 0)
        navigator()?.showFragment(mapPickerFragment, null)
    }

    override fun onPointSelected(fragment: MapPickerFragment, geoJson: GeoJson) {
        getViewModel().editDetailed {
            // Only the point of the returned GeoJson is stored on the condition.
            point(geoJson.point)
        }
    }

    /**
     * Refreshes all fields from the given condition and decides whether to forward to the map; a
     * null condition leaves everything untouched.
     */
    override fun onDetailedLoaded(ooi: Condition?) {
        ooi ?: return

        // For example, a new condition without a point on first load gives true. The same
        // condition after recreation, with the flag saved as false, gives false, so the picker is
        // not reopened.
        val forwardToMap =
            ooi.point == null && getViewModel().isValidForSave.not() && forwardToGeometryPicker

        if (forwardToMap) {
            // The busy state covers the wait until the map picker opens; each path that then calls
            // onEditGeometry resets it to IDLE first.
            showLoadingState(LoadingStateView.State.BUSY)
        }

        TextViewUtils.updateText(longTextField, ooi.texts?.long)
        TextViewUtils.updateText(riskDescriptionField, ooi.texts?.riskDescription)
        TextViewUtils.updateText(weatherDescriptionField, ooi.texts?.weatherDescription)

        // Parses the stored API string back with dateFormatter; without a date the subtext is
        // cleared.
        if (ooi.dayOfInspection != null) {
            val date = dateFormatter.parse(ooi.dayOfInspection)
            val dateString = date.toDisplayString(131092)
            dayOfInspectionButton?.setSubText(dateString)
        } else {
            dayOfInspectionButton?.setSubText(null)
        }

        // The condition carries only the activity id, so its title is looked up in the routing
        // tour tree once that tree is delivered.
        val tourId = ooi.activity?.id
        if (tourId != null) {
            val viewModel = getViewModel() as? ConditionsViewModel
            val streamTreesLiveData = viewModel?.getRoutingTourTree()
            streamTreesLiveData?.observeOnce(
                {
                    onStreamTreesLoaded(tourId, it)
                }
            )
        } else {
            activityButton?.setSubText(null)
        }

        // Does the same lookup for the category, using the condition tree.
        val categoryId = ooi.category?.id
        if (categoryId != null) {
            val viewModel = getViewModel() as? ConditionsViewModel
            val treesLiveData = viewModel?.getConditionTree()
            treesLiveData?.observeOnce(
                {
                    onCategoryTreesLoaded(categoryId, it)
                }
            )
        } else {
            categoryButton?.setSubText(null)
        }

        val icon = ooi.category?.icon
        val defaultColor = ColorUtils.parseColor(icon?.color)

        if (icon?.id != null) {
            OAGlide.with(this)
                .load(OAImage.builder(icon.id).build())
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        activityButton?.setIcon(resource, defaultColor)
                    }
                })
        }

        // With a parent, forwarding waits for the parent details so the map can show both objects
        // first; without one, the forward happens here at once.
        val parentIds = arguments?.getString("parentIds")
        if (parentIds != null) {
            val ooiDetailsLiveData =
                (getViewModel() as? ConditionsViewModel)?.getOoiDetails(parentIds)
            // Every load (each edit) comes here: the observer of the load before is replaced, so
            // the parent's overlay is added once per change.
            ooiDetailsLiveData?.removeObservers(lifecycleOwner())
            ooiDetailsLiveData?.observe(
                lifecycleOwner(),
                Observer {
                    onDetailedLoaded(ooi, forwardToMap, it)
                }
            )
        } else if (forwardToMap) {
            // Cleared before opening the picker so later loads do not open it again.
            forwardToGeometryPicker = false
            showLoadingState(LoadingStateView.State.IDLE)
            onEditGeometry()
        }

    }

    /**
     * A null tree, or an id that is not found in it, clears the subtext.
     */
    private fun onStreamTreesLoaded(streamCategoryId: String, trees: CategoryTree?) {
        val streamCategory = trees?.findCategory(streamCategoryId)
        activityButton?.setSubText(streamCategory?.title)
    }

    private fun onCategoryTreesLoaded(categoryId: String, trees: CategoryTree?) {
        val treeCategory = trees?.findCategory(categoryId)
        categoryButton?.setSubText(treeCategory?.title)
    }

    /**
     * Handles each delivery of the parent details. A null parent with forwarding still pending
     * opens the map picker directly; a non-null parent is drawn on the map together with the
     * condition.
     */
    private fun onDetailedLoaded(ooi: Condition, forwardToMap: Boolean, ooiDetailed: OoiDetailed?) {
        this.ooiDetailed = ooiDetailed
        // Rechecks forwardToGeometryPicker because it may already have been cleared by an earlier
        // delivery.
        if (ooiDetailed == null && forwardToMap && forwardToGeometryPicker) {
            forwardToGeometryPicker = false
            showLoadingState(LoadingStateView.State.IDLE)
            onEditGeometry()
        }
        ooiDetailed?.let { detailed ->
            mapFragment?.requestInteraction { interaction ->
                interaction ?: return@requestInteraction
                interaction.setMapItems(interaction.mapItemsBuilder()
                    .addDetailed(ooi, GeoJsonConverter.toGeoJson(requireContext(), ooi))
                    .addDetailed(detailed, GeoJsonConverter.toGeoJson(requireContext(), detailed)))

                // Frames the condition when fromOoi yields a box for it; otherwise, for example
                // for a new condition without a point, it falls back to the parent's box, and with
                // neither no zoom happens.
                val bbox = BoundingBoxUtils.fromOoi(ooi) ?: BoundingBoxUtils.fromOoi(detailed)

                bbox?.let { box ->
                    interaction.zoomToBbox(box, false, 13.0)
                }

                // While forwarding, the default map is zoomed to the same box before the picker
                // opens.
                if (forwardToMap) {
                    requestDefaultMap { defaultMap ->
                        showDefaultMap(bbox, defaultMap)
                    }
                }
            }
        }
    }

    /**
     * Zooms when a box exists, then performs the one-time forward: it clears the flag, drops the
     * busy state and opens the map picker.
     */
    private fun showDefaultMap(bbox: BoundingBox?, it: MapBoxFragment.MapInteraction) {
        bbox?.let { bbox ->
            it.zoomToBbox(bbox, false, 13.0)
        }

        forwardToGeometryPicker = false
        showLoadingState(LoadingStateView.State.IDLE)
        onEditGeometry()
    }

    override fun onCategoriesSelected(selectedCategories: List<CategoryTree>) {
        // Only a single selection is applied, so an empty or multi-entry list is ignored. A tree
        // of OoiType CONDITION sets the category, and any other type sets the activity.
        if (selectedCategories.size == 1) {
            getViewModel().editDetailed {
                val tree = selectedCategories[0]
                if (tree.getOoiType() == OoiType.CONDITION) {
                    category(tree.toCategory())
                } else {
                    activity(tree.toCategory())
                }
            }
        }
    }

    companion object {
        private const val STATE_FORWARD_TO_GEOMETRY_PICKER = "forward_to_geometry_picker"

        /**
         * Java callers see this as newInstance. Pass an ooi id to edit an existing condition or a
         * parent id to create one for that parent, but not both; passing neither returns a
         * fragment without arguments.
         */
        @JvmStatic
        @JvmName("newInstance")
        fun create(ooiId: String? = null, parentId: String? = null): ConditionEditFragment {
            if (ooiId != null && parentId != null) {
                throw IllegalArgumentException("ooiId and parentId are exclusive")
            }

            val fragment = ConditionEditFragment()
            ooiId?.let {
                val args = Bundle()
                args.putInt("module_title_id", com.zendelix.navigation.R.string.condition)
                args.putString("ooi_id", it)
                fragment.arguments = args
            }
            parentId?.let {
                val args = Bundle()
                args.putInt("module_title_id", com.zendelix.navigation.R.string.new_condition)
                // parentIds is stored both at the top level, where onDetailedLoaded reads it, and
                // inside initial_args.
                args.putString("parentIds", it)

                val initialArguments = Bundle()
                initialArguments.putString("parentIds", it)
                args.putBundle("initial_args", initialArguments)

                fragment.arguments = args
            }
            return fragment
        }
    }

}
